/*
 * Picks a ManagedDirectory from a ManagedFile parent through the selector and runs the wrapped
 * operation on it. The selector and operation both run inside runCatching, and the Result goes to
 * logResult with null as the fallback.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asErrorMessage
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult

/**
 * An [Operation] that selects a directory for operations
 * based on a [DirectorySelector] mapping from a [ManagedFile] parent.
 */
internal class DirectorySelectingOperation<T>(
    private val directorySelector: DirectorySelector,
    private val operation: Operation<ManagedDirectory, T>
) : Operation<ManagedFile, T?> {

    override fun invoke(input: ManagedFile): T? = runCatching {
        "[File Op] Operating on directory from parent $input".logDebug()
        // The elvis branch runs both when the selector gives null and when the operation returns
        // null.
        directorySelector(input)?.let {
            "[File Op] Selected directory $it for operations".logInfo()
            operation(it)
        } ?: null.also { "[File Op] Directory selector produced null or operation result is null".logDebug() }
    }.logResult(null, "[File Op] Error while operating on directory".asErrorMessage())
}
