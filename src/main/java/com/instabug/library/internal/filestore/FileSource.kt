package com.instabug.library.internal.filestore

/**
 * Gives a scope's own file and its children.
 */
interface FileSource {
    /**
     * self may be null; children is never null but may be empty.
     */
    fun self(): ManagedFile?

    fun children(): List<ManagedFile>
}
