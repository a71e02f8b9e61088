/*
 * Supplies one lazily created Handler bound to a started background HandlerThread named
 * "PixelCopy", shared by every caller.
 */
package com.instabug.library.instacapture.screenshot.pixelcopy

import android.os.Handler
import android.os.HandlerThread

internal object PixelCopyHandlers {

    @JvmStatic
    val handler: Handler by lazy { Handler(thread.looper) }

    private val thread: HandlerThread by lazy {
        HandlerThread("PixelCopy").apply {
            start()
        }
    }
}
