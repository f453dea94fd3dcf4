/*
 * Copies the project's APM configuration file into each application variant's merged assets just
 * before a per-variant task runs.
 */
package com.cloud.apm.plugin.tasks.construct

import com.android.build.gradle.AppExtension
import com.cloud.apm.plugin.Const
import org.gradle.api.Project

/**
 * 注入基础任务: 将 apm-sdk-config.json 放入 assets
 */
class ConstructService {

    fun inject(android: AppExtension, project: Project) {
        val config = project.file(Const.APM_CONFIGURATION_FILE)
        android.applicationVariants.all { variant ->
            val assets = variant.mergeAssets
            // The task name is built from the flavor and build type, and getByName throws if no
            // such task exists.
            project.tasks.getByName(Const.getTaskName(variant.flavorName, variant.buildType.name)).apply {
                // 合并 assets 会先清空目录
                dependsOn(assets)
                // Declaring the file as an input reruns the task when the configuration changes,
                // rather than leaving it up to date.
                inputs.file(config)
                // Copying in doFirst, after the merge it depends on, keeps the file from being
                // wiped, and true overwrites a copy left by an earlier build.
                doFirst { config.copyTo(assets.outputDir.resolve(config.name), true) }
            }
        }
    }
}
