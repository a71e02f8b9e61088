/*
 * Picks one ManagedSpan from a ScopedFile parent and runs the wrapped operation on it. Exceptions
 * from either step are caught by runCatching and handed to logResult with null as the fallback.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asErrorMessage
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult

/**
 * An [Operation] that selects a [ManagedSpan] for operations
 * based on a [SpanSelector] mapping from a given [ScopedFile] parent.
 */
internal class SpanOperation<T>(
    private val spanSelector: SpanSelector,
    private val operation: Operation<ManagedSpan, T>
) : Operation<ScopedFile, T?> {

    override fun invoke(input: ScopedFile): T? = runCatching {
        "[File Op] Operating on a span from parent $input".logDebug()
        // Because the elvis follows the let, a null operation result reaches the same branch as a
        // null span.
        spanSelector(input)?.let {
            "[File Op] Selected span directory $it for operations".logInfo()
            operation(it)
        } ?: null.also { "[File Op] Span selector produced null or operation result is null".logDebug() }
    }.logResult(null, "[File Op] Error while operating on span".asErrorMessage())
}
