/*
 * Screenshot.scale replaces its own bitmap with whatever this returns.
 */
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap

interface ScalingStrategy {
    fun scale(bitmap: Bitmap): Bitmap
}
