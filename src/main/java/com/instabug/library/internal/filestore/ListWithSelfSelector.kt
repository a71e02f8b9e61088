/*
 * Lists the scoped file's children, then its own managed file when self() isn't null.
 */
package com.instabug.library.internal.filestore

class ListWithSelfSelector : ListSelector {
    override fun invoke(input: ScopedFile): List<ManagedFile> {
        val managedFiles = mutableListOf<ManagedFile>()
        managedFiles.addAll(input.children())
        input.self()?.let(managedFiles::add)
        return managedFiles
    }
}
