/*
 * Gzip-compresses a session directory's logs file into its compressed-logs file, then deletes the
 * original, exposed as a FileOperation over a SpanDirectory. Any failure surfaces as a
 * LogCompressionException.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionreplay.monitoring.LogCompressionException
import com.instabug.library.sessionreplay.monitoring.LogFileNotFoundException
import com.instabug.library.util.extenstions.copyFrom
import com.instabug.library.util.extenstions.createDirectory
import com.instabug.library.util.extenstions.createFile
import com.instabug.library.util.extenstions.deleteSafely
import com.instabug.library.util.extenstions.takeIfExists
import java.util.zip.GZIPOutputStream

internal object LogsCompressor {

    val compressLogsOperation = FileOperation<SpanDirectory, Unit> { directory ->
        compressSessionLogs(directory)
    }

    private fun compressSessionLogs(directory: SpanDirectory) {
        // Any throwable below, including LogFileNotFoundException, is rethrown wrapped in
        // LogCompressionException, so getOrThrow returns only on success. If logsFile is absent,
        // nothing is written or deleted.
        runCatching {
            // Compress logs file into the compressed logs file
            if (directory.logsFile.exists()) {
                directory.logsFile.inputStream().use { logsInputStream ->
                    val logsCpDir = directory.logsCpFile.parentFile
                    if (logsCpDir != null && !logsCpDir.exists()) {
                        logsCpDir.createDirectory()
                    }
                    if (!directory.logsCpFile.exists()) {
                        directory.logsCpFile.createFile()
                    }

                    // outputStream truncates an existing compressed file, so each run replaces
                    // earlier compressed content instead of appending.
                    val logsCpOutputStream =
                        directory.logsCpFile.takeIfExists()?.outputStream()?.let { GZIPOutputStream(it) }
                            ?: throw LogFileNotFoundException(directory.logsCpFile.toString())

                    logsCpOutputStream.use {
                        it.copyFrom(logsInputStream)
                    }
                }
            }
            // Remove original logs file
            if (directory.logsFile.exists()) {
                directory.logsFile.deleteSafely()
            }
        }.onFailure { throw LogCompressionException(it) }
            .getOrThrow()
    }
}
