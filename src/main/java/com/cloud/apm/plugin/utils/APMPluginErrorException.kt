package com.cloud.apm.plugin.utils

/**
 * APM 插件错误
 */
class APMPluginErrorException(message: String) : RuntimeException(message)
