package com.instabug.library.internal.filestore

/**
 * A class meant to wrap [MultiSpanOperation] and provide a concise API
 */
internal class MultiSpanExecutor<T>(
    private val spansSelector: SpansSelector,
    private val operation: Operation<ManagedSpan, T>
) {

    fun createOperation(): MultiSpanOperation<T> = MultiSpanOperation(spansSelector, operation)

    /**
     * A null parent returns null without running anything. A failed run returns an empty list
     * instead.
     */
    fun execute(parent: ScopedFile?): List<T>? = parent?.let {
        createOperation().invoke(it)
    }
}
