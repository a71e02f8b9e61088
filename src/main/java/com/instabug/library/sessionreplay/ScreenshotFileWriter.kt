/*
 * Writes one screenshot's bitmap into a span directory's screenshots folder and returns the
 * written file's size in bytes. invoke builds the target path and makes sure the parent directory
 * exists. It streams the compressed bitmap through writeBitmap, recycles the screenshot, checks
 * that the file exists, then passes its path to InstabugCore.encryptBeforeMarshmallow. Any failure
 * along the way is rethrown wrapped in FileWriteException, so callers handle a single exception
 * type.
 */
package com.instabug.library.sessionreplay

import android.net.Uri
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionreplay.bitmap.BitmapCompressor
import com.instabug.library.sessionreplay.model.Screenshot
import com.instabug.library.sessionreplay.monitoring.DirectoryNotFoundException
import com.instabug.library.sessionreplay.monitoring.FileWriteException
import com.instabug.library.sessionreplay.monitoring.LogFileNotFoundException
import com.instabug.library.util.extenstions.deleteSafely
import com.instabug.library.util.extenstions.mkdirsSafely
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

internal class ScreenshotFileWriter(
    private val screenshot: Screenshot,
    private val compressor: BitmapCompressor
) : FileOperation<SpanDirectory, Long> {

    @Throws(FileWriteException::class)
    override fun invoke(input: SpanDirectory): Long {
        val file = File(input.screenshotsDirectory, screenshot.fileName)

        return runCatching {
            val parent = file.parentFile

            parent?.let {
                if (!it.exists()) {
                    it.mkdirsSafely()
                }

                // Checked again because the result of mkdirsSafely is not inspected; if creation
                // failed, this turns it into a DirectoryNotFoundException.
                if (!it.exists()) {
                    throw DirectoryNotFoundException(it.toString())
                }
            }

            // FileOutputStream creates the file before writeBitmap runs, so a null bitmap leaves
            // an empty file and invoke returns 0.
            BufferedOutputStream(FileOutputStream(file)).use { stream ->
                writeBitmap(stream, file)
            }

            // Reached only after the stream closes without error; a compression failure skips this
            // call.
            screenshot.recycle()

            if (!file.exists()) {
                throw LogFileNotFoundException(file.toString())
            }

            Uri.fromFile(file).path?.let {
                InstabugCore.encryptBeforeMarshmallow(it)
            }

            // Measured after the encryption call, so the size is that of the file as it is left on
            // disk.
            file.length()
        }.getOrElse {
            throw FileWriteException(it)
        }
    }

    private fun writeBitmap(stream: BufferedOutputStream, file: File) {
        val bitmap = screenshot.bitmap ?: return

        try {
            compressor.compress(bitmap, stream)
        } catch (e: Throwable) {
            // Removes the partly written file before rethrowing; runCatching in invoke then wraps
            // the error in FileWriteException.
            file.deleteSafely()
            throw e
        }
    }
}
