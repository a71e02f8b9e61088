/*
 * Appends one log's JSON text as a single UTF-8 line to the span's logs file and returns the bytes
 * written, so callers can add them to their size counters.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.sessionreplay.monitoring.LogFileNotFoundException
import com.instabug.library.sessionreplay.monitoring.LogWriteException
import com.instabug.library.util.extenstions.createDirectory
import com.instabug.library.util.extenstions.createFile
import com.instabug.library.util.extenstions.getWritableFile
import java.io.FileOutputStream

/**
 * Writes the JSON representation of a log to the logs file
 */
internal class LogFileWriter(private val log: SessionReplayLog) : FileOperation<SpanDirectory, Int> {

    override fun invoke(input: SpanDirectory): Int = writeLog(input)

    fun writeLog(input: SpanDirectory): Int {
        // A log with no JSON form writes nothing and reports 0 bytes.
        val data = log.srJsonRep?.toString()?.toByteArray(Charsets.UTF_8) ?: return 0

        return runCatching {
            val file = input.logsFile
            file.parentFile?.let {
                if (!it.exists()) {
                    it.createDirectory()
                }
            }
            if (!file.exists()) {
                file.createFile()
            }
            val writableFile = file.getWritableFile()
                ?: throw LogFileNotFoundException(file.toString())
            // The second argument opens the stream in append mode, so earlier lines stay and each
            // call adds exactly one line.
            FileOutputStream(writableFile, true).use {
                it.write(data)
                it.write('\n'.code) // seperate by newline.
            }

            // added one extra byte for separator
            return data.size + 1
        }.getOrElse {
            // Every failure, including a missing writable file, is rethrown wrapped in
            // LogWriteException; success returns from writeLog directly, e.g. 40 JSON bytes report
            // 41 with the newline.
            throw LogWriteException(it)
        }
    }
}
