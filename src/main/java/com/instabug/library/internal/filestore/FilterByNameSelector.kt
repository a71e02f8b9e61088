/*
 * Lists the scoped file's children whose names appear in idsList, keeping the children's order.
 */
package com.instabug.library.internal.filestore

internal class FilterByNameSelector(private val idsList: List<String>) : ListSelector {
    override fun invoke(input: ScopedFile): List<ManagedFile> =
        input.children().filter {
            idsList.contains(it.name)
        }
}
