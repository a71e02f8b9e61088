package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap

class BitmapScaler(
    private val minSize: Int = 400
) : ScalingStrategy {

    private fun computeTargetSize(width: Int, height: Int): Pair<Int, Int> {
        // Scale to a quarter, unless a side would drop below minSize
        var scaledWidth = width * 0.25
        var scaledHeight = height * 0.25

        // With minSize 400, a 1080x2400 bitmap scales to 270x600; the width is under 400, so this
        // branch recomputes both sides with one ratio.
        if (scaledWidth < minSize || scaledHeight < minSize) {
            // The ratio is computed from the smaller side rather than from the quarter size,
            // so when it applies, minSize replaces the quarter-size result.
            val ratio = minSize.toDouble() / minOf(width, height)
            scaledWidth = width * ratio
            scaledHeight = height * ratio
        }

        // Truncation toward zero can lose up to one pixel on each side.
        return scaledWidth.toInt() to scaledHeight.toInt()
    }

    override fun scale(bitmap: Bitmap): Bitmap {
        val (targetWidth, targetHeight) = computeTargetSize(bitmap.width, bitmap.height)
        // Filtering is on, giving smoother downscaled output at some extra cost.
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }
}
