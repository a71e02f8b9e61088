/*
 * Decides whether a log may be stored and, if so, writes it to the current span and reports its
 * size back to the throttle. storeLog runs on the caller's thread, while storeLogAsync queues the
 * same work on the ordered executor. Every status goes to the monitor before the accept check.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.core.InstabugCore
import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.sessionreplay.monitoring.SessionMonitor
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import com.instabug.library.util.extenstions.logAndGetOrDefault
import com.instabug.library.util.threading.OrderedExecutorService

internal class SessionReplayLogStore(
    private val executor: OrderedExecutorService,
    private val filesDirectory: SessionReplayDirectories,
    private val loggingController: LoggingController,
    private val loggingMonitor: SessionMonitor,
) : SessionReplayStore {

    override fun storeLog(log: SessionReplayLog): Boolean {
        return saveLog(log)
    }

    private fun saveLog(log: SessionReplayLog): Boolean {
        val statusCode = loggingController.getLogStatus(log)
        loggingMonitor.onLog(log, statusCode)
        // 32 means the log is accepted for storing
        if (statusCode != 32) return false

        return runCatching {
            val writeFuture = filesDirectory.submitOnCurrentSpan(LogFileWriter(log))
            // get() blocks until the span's file operation finishes, so the size is counted only
            // after the line is on disk; a null size counts as not stored.
            val size = writeFuture.get()
            if (size != null) {
                loggingController.onLogWritten(size)
                return@runCatching true
            }
            else return@runCatching false
        }.onFailure {
            // Write failures go to the monitor, are logged, and turn into false instead of
            // propagating.
            loggingMonitor.onError(it)
        }.logAndGetOrDefault(defaultValue = false, message = "Error while storing log in SR", tag = "IBG-SR")
    }

    override fun storeLogAsync(log: SessionReplayLog) {
        // Uses the same key string as the screenshot store's queued tasks.
        executor.execute("SR-ordered-exec") {
            runCatching { saveLog(log) }
                .onFailure {
                    val message = constructErrorMessage("Failure while storing log", it)
                    InstabugCore.reportError(it, message)
                    InstabugSDKLogger.e("IBG-SR", message, it)
                }
        }
    }
}
