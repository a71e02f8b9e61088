/*
 * Logs executor failures with their message under IBG-Core, and sends out-of-memory errors to the
 * core's error reporting.
 */
package com.instabug.library.util.threading

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger

internal fun defensiveLog(throwable: Throwable) {
    InstabugSDKLogger.e("IBG-Core", "Error while running on executor: ${throwable.message}", throwable)
}

internal fun reportOOM(error: OutOfMemoryError) {
    InstabugCore.reportError(error, "OutOfMemoryError while running on executor")
}
