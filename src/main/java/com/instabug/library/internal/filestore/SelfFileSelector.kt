/*
 * Selects the scoped file's own managed file through self(), which may be null.
 */
package com.instabug.library.internal.filestore

class SelfFileSelector : SpanSelector {
    override fun invoke(input: ScopedFile): ManagedFile? = input.self()
}
