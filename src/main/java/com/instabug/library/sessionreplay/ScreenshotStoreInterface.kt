/*
 * Declares the single call that hands a screenshot over for storage.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.sessionreplay.model.Screenshot

internal interface ScreenshotStoreInterface {
    fun storeScreenshot(log: Screenshot)
}
