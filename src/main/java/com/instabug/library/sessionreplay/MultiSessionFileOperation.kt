package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import java.io.File

/**
 * This class takes in a list of session ids and performs the provided operation once
 * on the directories of all those sessions
 */
internal class MultiSessionFileOperation<T>(
    private val sessionsIds: List<String>,
    private val operation: FileOperation<List<SpanDirectory>, List<T>>
) : FileOperation<File, List<T>> {

    /**
     * The operation runs once with every session's directory, in the order of the given ids; the
     * directories may not exist.
     */
    override fun invoke(input: File): List<T> {
        return operation.invoke(sessionsIds.map { SpanDirectory(it, input) })
    }
}
