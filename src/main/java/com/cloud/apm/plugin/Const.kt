/*
 * Holds compile-time constants shared across the plugin: its name and version, the Android plugin
 * IDs, the configuration file name, the JVM internal names and descriptors of the MethodAssistant
 * helper methods, the recognized Activity base classes and focus callback, class-name fragments to
 * skip, and a default keep-package text block.
 */
package com.cloud.apm.plugin

internal object Const {
    /**
     * APM编译插件名称
     */
    const val PLUGIN_NAME = "APMPlugin"

    /**
     * APM编译插件版本号
     */
    const val PLUGIN_VERSION_NAME = "2.1.1"

    /**
     * APM编译插件版本标识
     */
    const val PLUGIN_VERSION_CODE = "226"

    /**
     * ANDROID-APPLICATION-PLUGIN
     */
    const val ANDROID_APP_PLUGIN_NAME = "com.android.application"

    /**
     * ANDROID-LIBARAY-PLUGIN
     */
    const val ANDROID_LIB_PLUGIN_NAME = "com.android.library"

    /**
     * APM-CONFIGURATION-FILE
     */
    const val APM_CONFIGURATION_FILE = "apm-sdk-config.json"

    /**
     * Slash-separated internal class name as written in bytecode; the descriptors below use JVM
     * syntax, so "(I)V" means one int argument and a void return.
     */
    const val APM_METHOD_ASSISTANT_CLASS = "com/cloud/apm/services/performance/utils/MethodAssistant"
    const val APM_METHOD_ASSISTANT_IN_METHOD = "enter"
    const val APM_METHOD_ASSISTANT_IN_METHOD_DESC = "(I)V"
    const val APM_METHOD_ASSISTANT_OUT_METHOD = "exit"
    const val APM_METHOD_ASSISTANT_OUT_METHOD_DESC = "(I)V"
    /**
     * This descriptor takes an Activity and a boolean, the same boolean flag that
     * onWindowFocusChanged receives through its (Z)V signature.
     */
    const val APM_METHOD_ASSISTANT_WINDOW_FOCUS_METHOD = "at"
    const val APM_METHOD_ASSISTANT_WINDOW_FOCUS_METHOD_DESC = "(Landroid/app/Activity;Z)V"


    //----------------------Activity-----------------------------
    /**
     * APM支持的 onWindowFocusChanged 方法
     */
    const val APM_ON_WINDOW_FOCUS_METHOD = "onWindowFocusChanged"

    /**
     * APM支持的 onWindowFocusChanged 方法 args
     */
    const val APM_ON_WINDOW_FOCUS_METHOD_ARGS = "(Z)V"

    /**
     * APM支持的 Activity 类
     */
    const val APM_ACTIVITY_CLASS = "android/app/Activity"

    /**
     * APM支持的 v7.Activity 类
     */
    const val APM_V7_ACTIVITY_CLASS = "android/support/v7/app/AppCompatActivity"

    /**
     * APM支持的 v4.Activity 类
     */
    const val APM_V4_ACTIVITY_CLASS = "android/support/v4/app/FragmentActivity"

    /**
     * APM支持的 androidx.Activity 类
     */
    const val APM_ANDROIDX_ACTIVITY_CLASS = "androidx/appcompat/app/AppCompatActivity"

    /**
     * APM-MODULE 标示
     */
    const val APM_PROPERTY_ASM_API_KEY = "com.cloud.apm.asmApi"

    /**
     * METHOD-ID MAX VALUE
     */
    private const val METHOD_ID_MAX = 0xFFFFF

    /**
     * HASHCODE-METHOD-ID
     */
    const val METHOD_ID_DISPATCH = METHOD_ID_MAX - 1

    /**
     * 忽略 TRACE 类
     */
    val UN_TRACE_CLASS =
        arrayOf("R.class", "R$", "Manifest", "BuildConfig")

    /**
     * TASK-NAME
     */
    val getTaskName =  fun(flavorName: String, buildTypeName: String): String {
        // capitalize upper-cases only the first character, so flavor "free" and build type "debug"
        // give "processFreeDebugResources", and an empty flavor gives "processDebugResources".
        return "process${
            flavorName.capitalize()
        }${
            buildTypeName.capitalize()
        }Resources"
    }

    /**
     * A "[package]" header followed by one -keeppackage line per slash-separated package prefix,
     * with every line ending in a newline.
     */
    const val DEFAULT_BLOCK_TRACE ="[package]\n" +
            "-keeppackage android/\n" +
            "-keeppackage androidx/\n" +
            "-keeppackage kotlin/\n" +
            "-keeppackage com/cloud/apm/plugin/\n" +
            "-keeppackage com/cloud/apm/\n" +
            "-keeppackage com/cloud/lts/\n"
}
