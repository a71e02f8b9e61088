/*
 * A FileOperation bound to one session id that deletes that session's files directory under the
 * given root.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import java.io.File

internal class SessionFilesDeleter(
    private val sessionId: String,
) : FileOperation<File, Unit> {
    override fun invoke(input: File) {
        val sessionDir = SpanDirectory(sessionId, input)
        sessionDir.deleteFilesDirectory()
    }
}
