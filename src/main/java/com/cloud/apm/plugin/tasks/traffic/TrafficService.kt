/*
 * Registers a transform that turns every URL.openConnection() call in project classes into a
 * static call on TrafficAssistant.
 */
package com.cloud.apm.plugin.tasks.traffic

import com.android.build.gradle.AppExtension
import com.cloud.apm.plugin.utils.APMTransform
import org.gradle.api.Project
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.MethodInsnNode

/**
 * 运行时流量监控: 由 TrafficAssistant 打开 URL 连接
 */
class TrafficService {

    fun inject(android: AppExtension, project: Project) {
        android.registerTransform(APMTransform("apmTraffic", project) { classNode, _ ->
            classNode.methods.flatMap { it.instructions }.filterIsInstance<MethodInsnNode>()
                .filter { it.owner == "java/net/URL" && it.name == "openConnection" && it.desc == "()Ljava/net/URLConnection;" }
                .forEach {
                    // The URL receiver already on the stack becomes the static method's single
                    // argument, so only the opcode, owner and descriptor change while the name
                    // stays.
                    it.opcode = Opcodes.INVOKESTATIC
                    it.owner = "com/cloud/apm/services/performance/utils/TrafficAssistant"
                    it.desc = "(Ljava/net/URL;)Ljava/net/URLConnection;"
                }
        })
    }
}
