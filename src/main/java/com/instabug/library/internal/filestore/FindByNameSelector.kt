/*
 * Returns the first child named spanId, or null when none matches.
 */
package com.instabug.library.internal.filestore

class FindByNameSelector(private val spanId: String) : SpanSelector {
    override fun invoke(input: ScopedFile): ManagedFile? =
        input.children().find { it.name == spanId }
}
