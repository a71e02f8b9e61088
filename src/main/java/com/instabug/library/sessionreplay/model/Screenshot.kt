package com.instabug.library.sessionreplay.model

import android.graphics.Bitmap
import com.instabug.library.sessionreplay.bitmap.ScalingStrategy
import com.instabug.library.util.TimeUtils
import org.json.JSONObject

/**
 * A screenshot of the session: its log entry names the image file it is stored in.
 */
class Screenshot(
    bitmap: Bitmap,
    timestamp: Long = TimeUtils.currentTimeMillis()
) : SessionReplayLog("SCREENSHOT", timestamp) {

    /**
     * The name comes from the timestamp, so two screenshots in the same millisecond share a file
     * name.
     */
    val fileName = "$timestamp.jpg"

    var bitmap: Bitmap? = bitmap
        private set

    override val srJsonRep: JSONObject?
        get() = super.srJsonRep?.put("file_name", fileName)

    fun scale(strategy: ScalingStrategy) {
        // After recycle the bitmap is null and stays null; otherwise the scaled result replaces
        // it.
        bitmap = bitmap?.let(strategy::scale)
    }

    fun recycle() {
        bitmap?.recycle()
        // Cleared so scale and readers see null rather than a recycled bitmap.
        bitmap = null
    }
}
