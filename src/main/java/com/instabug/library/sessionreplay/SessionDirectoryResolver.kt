/*
 * A FileOperation bound to one session id that maps a root directory to that session's
 * SpanDirectory, letting callers treat null as a session with no stored files.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import java.io.File

/**
 * Returns [SpanDirectory] if its files Directory exists. otherwise, null
 */
internal class SessionDirectoryResolver(
    private val sessionId: String
) : FileOperation<File, SpanDirectory?> {

    override fun invoke(input: File): SpanDirectory? {
        return SpanDirectory(sessionId, input).let {
            if (it.filesDirectory.exists()) it
            else null
        }
    }
}
