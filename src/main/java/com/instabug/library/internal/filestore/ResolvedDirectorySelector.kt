/*
 * Wraps another Selector and keeps its choice only when existingFile() returns non-null, otherwise
 * yields null.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.existingFile

internal class ResolvedDirectorySelector(private val directorySelector: Selector) : Selector {
    override fun invoke(input: ManagedFile): ManagedFile? =
        directorySelector.invoke(input)?.existingFile()
}
