/*
 * Selects the scoped file's own managed file, but only if exists() is true.
 */
package com.instabug.library.internal.filestore

internal class ExistingFileSelector : SpanSelector {
    override fun invoke(input: ScopedFile): ManagedFile? = input.self()?.takeIf { it.exists() }
}
