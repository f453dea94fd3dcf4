/*
 * Registers a class transform that gives each non-empty method a sequential id and wraps its body
 * in static calls to an assistant class. An entry call goes at the start, and an exit call goes
 * before every return or throw. In activity subclasses, the matching window-focus method also gets
 * a focus call that passes the activity and the flag. One counter is shared across every class the
 * transform sees.
 */
package com.cloud.apm.plugin.tasks.trace

import com.android.build.gradle.AppExtension
import com.cloud.apm.plugin.Const
import com.cloud.apm.plugin.utils.APMTransform
import org.gradle.api.Project
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.MethodNode

/**
 * 方法追踪: 织入 MethodAssistant 调用
 */
class TraceService {

    /**
     * Package prefixes are taken from the lines of DEFAULT_BLOCK_TRACE that start with
     * "-keeppackage ", keeping the text after the first space.
     */
    private val keepPackages = Const.DEFAULT_BLOCK_TRACE.lines().filter { it.startsWith("-keeppackage ") }.map { it.substringAfter(' ') }

    private val activityClasses = setOf(
        Const.APM_ACTIVITY_CLASS, Const.APM_V7_ACTIVITY_CLASS, Const.APM_V4_ACTIVITY_CLASS, Const.APM_ANDROIDX_ACTIVITY_CLASS
    )

    /**
     * This class never resets the counter, so ids keep rising across all classes and runs of this
     * instance.
     */
    private var methodId = 0

    fun inject(android: AppExtension, project: Project) {
        android.registerTransform(APMTransform("apmTrace", project, ::trace))
    }

    private fun trace(classNode: ClassNode, fileName: String) {
        if (Const.UN_TRACE_CLASS.any { fileName.startsWith(it) } || keepPackages.any { classNode.name.startsWith(it) }) return
        for (method in classNode.methods.filter { it.instructions.size() > 0 }) {
            // Once the next id would reach METHOD_ID_DISPATCH, the class is left unfinished. For
            // example, with a limit of 10 and methodId at 9, this and every later class return
            // here.
            if (methodId + 1 >= Const.METHOD_ID_DISPATCH) return
            val id = ++methodId
            val instructions = method.instructions
            // IRETURN through RETURN covers all six return opcodes. filter collects the matches
            // into a list before any insert, so inserted instructions are not revisited.
            instructions.filter { it.opcode in Opcodes.IRETURN..Opcodes.RETURN || it.opcode == Opcodes.ATHROW }.forEach {
                instructions.insertBefore(it, call(Const.APM_METHOD_ASSISTANT_OUT_METHOD, Const.APM_METHOD_ASSISTANT_OUT_METHOD_DESC) { visitLdcInsn(id) })
            }
            // Only direct subclasses of the listed activities match. ALOAD 0 and ILOAD 1 push this
            // and the boolean argument.
            if (classNode.superName in activityClasses && method.name == Const.APM_ON_WINDOW_FOCUS_METHOD && method.desc == Const.APM_ON_WINDOW_FOCUS_METHOD_ARGS) {
                instructions.insert(call(Const.APM_METHOD_ASSISTANT_WINDOW_FOCUS_METHOD, Const.APM_METHOD_ASSISTANT_WINDOW_FOCUS_METHOD_DESC) {
                    visitVarInsn(Opcodes.ALOAD, 0)
                    visitVarInsn(Opcodes.ILOAD, 1)
                })
            }
            // Inserted last, so it lands at the very start, ahead of the focus call.
            instructions.insert(call(Const.APM_METHOD_ASSISTANT_IN_METHOD, Const.APM_METHOD_ASSISTANT_IN_METHOD_DESC) { visitLdcInsn(id) })
        }
    }

    /**
     * Builds a standalone instruction list: the argument pushes recorded through the visitor, then
     * INVOKESTATIC on the assistant class.
     */
    private fun call(method: String, descriptor: String, arguments: MethodNode.() -> Unit) = MethodNode().apply {
        arguments()
        visitMethodInsn(Opcodes.INVOKESTATIC, Const.APM_METHOD_ASSISTANT_CLASS, method, descriptor, false)
    }.instructions
}
