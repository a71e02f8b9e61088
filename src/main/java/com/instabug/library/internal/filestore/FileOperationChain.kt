package com.instabug.library.internal.filestore

class FileOperationChain(private val operation: FileOperation) {
    /**
     * Wraps the current operation so it runs on the directory the selector resolves; chained calls
     * keep wrapping the previous one.
     */
    fun withDirectorySelector(directorySelector: Selector): FileOperationChain {
        return FileOperationChain(ResolvedDirectoryOperation(directorySelector, operation))
    }

    fun withSpanSelector(spanSelector: SpanSelector): SelectedOperation {
        return SelectedOperation(spanSelector, operation)
    }

    fun withListSelector(spanSelector: ListSelector): ListOperation {
        return ListOperation(spanSelector, operation)
    }
}
