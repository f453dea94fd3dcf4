/*
 * Android build transform that applies a given rewrite to every class file in the module's own
 * directory inputs. Each class is parsed into an ASM tree and passed, with its bare file name, to
 * the rewrite. The result is then written over the copied file. Every run is full: outputs are
 * deleted and all directories are copied again.
 */
package com.cloud.apm.plugin.utils

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.cloud.apm.plugin.Const
import org.gradle.api.Project
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.tree.ClassNode

/**
 * 以 [rewrite] 改写模块自身 class 的转换
 */
class APMTransform(private val transformName: String, private val project: Project, private val rewrite: (ClassNode, String) -> Unit) : Transform() {

    override fun getName() = transformName

    override fun getInputTypes() = setOf(QualifiedContent.DefaultContentType.CLASSES)

    /**
     * PROJECT scope limits the input to this module's classes.
     */
    override fun getScopes() = mutableSetOf(QualifiedContent.Scope.PROJECT)

    /**
     * Because the transform is non-incremental, each invocation receives all inputs.
     */
    override fun isIncremental() = false

    /**
     * The property value is shifted left 16, so 7 gives 458752, the value of Opcodes.ASM7. Without
     * the property it falls back to 5, and a non-numeric value makes toInt throw.
     */
    override fun transform(invocation: TransformInvocation) {
        // N 即 Opcodes.ASMN
        val asmApi = (project.findProperty(Const.APM_PROPERTY_ASM_API_KEY)?.toString()?.toInt() ?: 5) shl 16
        // Clears earlier output, since nothing is reused between runs.
        invocation.outputProvider.deleteAll()
        for (directory in invocation.inputs.flatMap { it.directoryInputs }) {
            val dest = invocation.outputProvider.getContentLocation(directory.name, directory.contentTypes, directory.scopes, Format.DIRECTORY)
            directory.file.copyRecursively(dest)
            // Classes are rewritten inside the copy, so the original input directory is left
            // unchanged.
            dest.walk().filter { it.name.endsWith(".class") }.forEach {
                val classNode = ClassNode(asmApi)
                // Flags of 0 keep frames and debug information as read.
                ClassReader(it.readBytes()).accept(classNode, 0)
                rewrite(classNode, it.name)
                // COMPUTE_MAXS recomputes max stack and locals, which the inserted pushes can
                // raise.
                val writer = ClassWriter(ClassWriter.COMPUTE_MAXS)
                classNode.accept(writer)
                it.writeBytes(writer.toByteArray())
            }
        }
    }
}
