/*
 * Stores a screenshot in two steps: its log entry goes through the shared log store, and only if
 * that entry is saved and the throttle accepts screenshots is the image compressed and written to
 * the current span. Scaling happens on the caller's thread; saving is queued on the ordered
 * executor, and the written size feeds the throttle's screenshot and aggregate counters.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.core.InstabugCore
import com.instabug.library.sessionreplay.bitmap.BitmapCompressor
import com.instabug.library.sessionreplay.bitmap.ScalingStrategy
import com.instabug.library.sessionreplay.model.Screenshot
import com.instabug.library.sessionreplay.monitoring.SessionMonitor
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import com.instabug.library.util.extenstions.logFailure
import com.instabug.library.util.threading.OrderedExecutorService

internal class SessionReplayScreenshotStore(
    private val sessionReplayStore: SessionReplayStore,
    private val scaler: ScalingStrategy,
    private val sessionReplayDirectory: SessionReplayDirectories,
    private val compressor: BitmapCompressor,
    private val executor: OrderedExecutorService,
    private val loggingController: LoggingController,
    private val loggingMonitor: SessionMonitor,
) : ScreenshotStoreInterface {

    override fun storeScreenshot(log: Screenshot) {
        runCatching {
            // Scaling runs before queuing, so a scaling failure is reported below and nothing is
            // queued.
            log.scale(scaler)
            executor.execute("SR-ordered-exec") {
                runCatching { saveScreenshot(log) }
                    .onFailure {
                        val message = constructErrorMessage("Failure while storing screenshot", it)
                        InstabugCore.reportError(it, message)
                        InstabugSDKLogger.e("IBG-SR", message, it)
                    }
            }
        }.onFailure {
            val message = constructErrorMessage(
                "Something went wrong while saving session replay screenshot",
                it
            )
            InstabugCore.reportError(it, message)
            InstabugSDKLogger.e("IBG-Core", message, it)
        }
    }

    private fun saveScreenshot(screenshot: Screenshot) {
        // The log entry is written first and synchronously, so the screenshot status below already
        // counts those bytes in the aggregate.
        val isLogSaved = sessionReplayStore.storeLog(screenshot)
        val logStatus = loggingController.getStatus(screenshot)
        // The monitor sees the screenshot status even when the log entry was rejected.
        loggingMonitor.onSessionEvent(logStatus)

        // 32 means the screenshot is accepted for storing
        if (isLogSaved && logStatus == 32) {
            runCatching {
                val writeFuture =
                    sessionReplayDirectory.submitOnCurrentSpan(
                        ScreenshotFileWriter(
                            screenshot,
                            compressor
                        )
                    )
                // Waits for the file write; a null result leaves the screenshot counters
                // unchanged.
                val res = writeFuture.get()
                if (res != null) {
                    loggingController.onScreenshotWritten(res)
                }
            }.onFailure {
                // Failures go to the monitor and are logged rather than thrown, so the queued task
                // ends normally.
                loggingMonitor.onError(it)
            }.logFailure(message = "Error while storing screenshot in SR", tag = "IBG-SR")
        }
    }

}
