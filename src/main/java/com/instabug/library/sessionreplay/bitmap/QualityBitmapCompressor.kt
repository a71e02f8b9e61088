/*
 * Writes a bitmap to an output stream in the configured format, JPEG unless given, at a quality
 * taken from the session replay configuration. compress converts the quality fraction to an
 * integer and passes it to compressBitmap, which turns every failure into SessionReplayException.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.sessionreplay.monitoring.SessionReplayException
import java.io.OutputStream

class QualityBitmapCompressor(
    private val configurations: SessionReplayConfigs,
    private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
) : BitmapCompressor {

    /**
     * @throws SessionReplayException
     */
    @Throws(SessionReplayException::class)
    private fun compressBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        stream: OutputStream
    ) {
        // A recycled bitmap short-circuits before compress is called. Any throwable from compress
        // is caught and wrapped with its cause.
        kotlin.runCatching {
            (!bitmap.isRecycled && bitmap.compress(format, quality, stream))
        }.onFailure {
            throw SessionReplayException(it)
        }.onSuccess { isCompressed ->
            if (!isCompressed) {
                // Recycled bitmap or compress reported failure without throwing
                throw SessionReplayException(null)
            }
        }
    }

    /**
     * @throws SessionReplayException
     */
    @Throws(SessionReplayException::class)
    override fun compress(bitmap: Bitmap, outStream: OutputStream) {
        // toInt truncates, so a fraction of 0.25 gives quality 25 and 0.259 gives 25.
        val quality = (configurations.screenshotsCompressionQualityFraction * 100).toInt()
        compressBitmap(bitmap, format, quality, outStream)
    }
}
