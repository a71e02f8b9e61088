/*
 * Selects every child of the scoped file, as children() returns them.
 */
package com.instabug.library.internal.filestore

class ListChildrenSelector : ListSelector {
    override fun invoke(input: ScopedFile): List<ManagedFile> = input.children()
}
