/*
 * Gradle plugin entry point: it prints its name and version, rejects projects without the Android
 * application plugin, then passes the android extension to three services in a fixed order of
 * construct, traffic, then trace.
 */
package com.cloud.apm.plugin

import com.android.build.gradle.AppExtension
import com.cloud.apm.plugin.tasks.construct.ConstructService
import com.cloud.apm.plugin.tasks.trace.TraceService
import com.cloud.apm.plugin.tasks.traffic.TrafficService
import com.cloud.apm.plugin.utils.APMPluginErrorException
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * APM 插件
 */
class APMPlugin : Plugin<Project> {

    companion object {
        const val TAG = "APM-Plugin"
    }

    override fun apply(project: Project) {
        println("${Const.PLUGIN_NAME}-${Const.PLUGIN_VERSION_NAME}-${Const.PLUGIN_VERSION_CODE} apply start!")
        // Checked before the extension is read, so a project without the application plugin fails
        // with a clear error rather than a failed cast.
        if (!project.plugins.hasPlugin(Const.ANDROID_APP_PLUGIN_NAME)) {
            throw APMPluginErrorException("Android Application plugin is required.")
        }

        val android = project.extensions.getByName("android") as AppExtension
        // 注入基础任务
        ConstructService().inject(android, project)

        // 运行时流量监控解析
        TrafficService().inject(android, project)
        // 方法追踪解析
        TraceService().inject(android, project)
    }
}
