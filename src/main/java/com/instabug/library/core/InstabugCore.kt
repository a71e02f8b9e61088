package com.instabug.library.core

import com.instabug.library.util.InstabugSDKLogger

/**
 * The SDK's core facade.
 */
object InstabugCore {

    /**
     * Reports a non-fatal error of the SDK.
     */
    @JvmStatic
    fun reportError(throwable: Throwable, message: String) {
        InstabugSDKLogger.e("IBG-Core", message, throwable)
    }
}
