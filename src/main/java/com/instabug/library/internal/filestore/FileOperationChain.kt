/*
 * Holds one file operation and builds its runnable forms: a directory selector nests it in a
 * DirectorySelectingOperation inside a new chain, while span and list selectors finish it as a
 * SelectedOperation or MultiSpanExecutor.
 */
package com.instabug.library.internal.filestore

internal class FileOperationChain(private val operation: FileOperation<ManagedFile, *>) {
    /**
     * Each call wraps the current operation again, so the last added selector wraps the earlier
     * ones.
     */
    fun withDirectorySelector(directorySelector: Selector): FileOperationChain {
        return FileOperationChain(DirectorySelectingOperation(ResolvedDirectorySelector(directorySelector), operation))
    }

    fun withSpanSelector(spanSelector: SpanSelector): SelectedOperation {
        return SelectedOperation(spanSelector, operation)
    }

    fun withListSelector(listSelector: ListSelector): MultiSpanExecutor<Any?> {
        return MultiSpanExecutor(listSelector, operation)
    }
}
