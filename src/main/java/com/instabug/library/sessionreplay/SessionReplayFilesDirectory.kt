package com.instabug.library.sessionreplay

import com.instabug.library.FilesCacheDirectory
import com.instabug.library.internal.filestore.FileOperation
import java.io.File
import java.util.concurrent.Future

/**
 * The session replay folder: its span folders, and operations run on it in order.
 */
internal interface SessionReplayFilesDirectory : FilesCacheDirectory {
    val currentSpanDirectory: SpanDirectory?

    val oldSpansDirectories: List<SpanDirectory>

    /**
     * The future's value may be null, as its type allows, even when Out itself is not nullable.
     */
    fun <Out> submitOnFilesDirectory(operation: FileOperation<File, Out>): Future<Out?>

    fun setCurrentSpanId(id: String?)
}
