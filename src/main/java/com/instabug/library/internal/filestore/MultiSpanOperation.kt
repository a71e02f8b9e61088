package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asErrorMessage
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult

/**
 * An [Operation] meant to run on multiple [ManagedSpan] resources
 * as opposed to [DirectorySelectingOperation] that selects a single [ManagedDirectory].
 * The Spans are selected using [SpansSelector] from a given [ScopedFile] parent.
 */
internal class MultiSpanOperation<T>(
    private val spansSelector: SpansSelector,
    private val operation: Operation<ManagedSpan, T>
) : Operation<ScopedFile, List<T>> {

    /**
     * If any span operation throws, the results gathered so far are dropped and an empty list is
     * returned. An empty selection also yields an empty list.
     */
    override fun invoke(input: ScopedFile): List<T> = runCatching {
        "[File Op] Operating on multi spans from parent $input".logDebug()
        val spans = spansSelector(input).also {
            "[File Op] Selected ${it.size} spans for operations".logInfo()
        }
        // There is one result per span, in the order the selector returned the spans.
        val operationResults = mutableListOf<T>()
        for (span in spans) {
            operationResults.add(operation(span))
        }
        operationResults
    }.logResult(emptyList(), "[File Op] Error while operating on multi spans".asErrorMessage())
}
