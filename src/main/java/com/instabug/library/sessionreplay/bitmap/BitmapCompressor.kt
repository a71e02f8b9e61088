/*
 * Declares writing a bitmap in compressed form into a caller's stream.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import java.io.OutputStream

interface BitmapCompressor {
    fun compress(bitmap: Bitmap, outStream: OutputStream)
}
