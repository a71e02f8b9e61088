/*
 * Pairs a span selector with an operation; execute builds a fresh SpanOperation per call and
 * returns null for a null file.
 */
package com.instabug.library.internal.filestore

internal class SelectedOperation(
    private val spanSelector: SpanSelector,
    private val operation: FileOperation<ManagedFile, *>
) {
    fun build(): SpanOperation<Any?> = SpanOperation(spanSelector, operation)

    fun execute(file: ScopedFile?) = file?.let { build().invoke(it) }
}
