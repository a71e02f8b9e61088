/*
 * Counts session-replay monitoring data for one session and saves it through dataStore.
 * onSessionStart creates a SessionAnalytics for the session id. Each later callback checks the
 * flag mask, updates counters or errors through mutateAnalytics, and then saves a copy of the
 * analytics. Between shutdown and the next onSessionStart the analytics is null, so every callback
 * changes and saves nothing.
 */
package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.util.extenstions.log

internal class LogMonitoringController(private val dataStore: DataStore) : SessionMonitor {
    private var analytics: SessionAnalytics? = null

    // Mask of the flag bits that monitoring tracks
    private val logMask get() = 160

    /**
     * Precedence: `and` is an infix call and binds tighter than `>`, so this parses as
     * (type and logMask) > 0; the masked value is compared.
     */
    private fun isLogEnabled(type: Int) = type and logMask > 0

    // Flags carrying this bit also describe what happened to the tracked item
    private fun isFlagSet(flag: Int) = flag and 0x80 > 0

    /**
     * Acts only when bit 0x80 is set and the flag is exactly 129, 130 or 131. For example, 130
     * runs the caller's block, while 132 passes the bit check but matches no branch and changes
     * nothing.
     */
    private fun applyIfFlagged(flag: Int, block: SessionAnalytics.() -> Unit) {
        if (!isFlagSet(flag)) return
        mutateAnalytics {
            when (flag) {
                129 -> isFlagged = true
                130 -> block.invoke(this)
                131 -> totalLogCount++
            }
        }
    }

    /**
     * Log types other than the four listed leave every counter unchanged.
     */
    private fun recordLog(log: SessionReplayLog) = mutateAnalytics {
        when (log.logType) {
            "IBG_LOG" -> ibgLogCount++
            "NETWORK_LOG" -> networkLogCount++
            "SCREENSHOT" -> screenshotCount++
            "USER_STEP" -> userStepCount++
        }
    }

    private fun mutateAnalytics(block: SessionAnalytics.() -> Unit) {
        analytics?.apply(block)
    }

    override fun onSessionStart(sessionId: String) {
        "[Monitoring] Initializing logging controller".log("IBG-SR")
        analytics = SessionAnalytics(sessionId = sessionId)
    }

    override fun onConfigurations(configurations: SessionConfigurations) {
        mutateAnalytics {
            errors.addAll(configurations.errors)
        }
        // A copy is saved instead of the live object, and nothing is saved while analytics is
        // null.
        analytics?.copy()?.let(dataStore::save)
    }

    override fun onSessionEvent(flag: Int) {
        // Worked example: flag 130 gives 130 and 160 = 128, so it passes; flag 1 gives 0 and
        // returns before any counting.
        if (!isLogEnabled(flag)) return
        mutateAnalytics {
            sessionCount++
        }
        applyIfFlagged(flag) {
            droppedSessionCount++
        }
        analytics?.copy()?.let(dataStore::save)
    }

    override fun onLog(log: SessionReplayLog, flag: Int) {
        if (!isLogEnabled(flag)) return
        recordLog(log)
        applyIfFlagged(flag) {
            droppedLogCount++
        }
        analytics?.copy()?.let(dataStore::save)
    }

    override fun onError(e: Throwable?) {
        if (e == null) return
        e.findSessionException()?.let { exception ->
            mutateAnalytics {
                errors.add(exception.error)
            }
        }
        analytics?.copy()?.let(dataStore::save)
    }

    override fun shutdown() {
        "[Monitoring] Shutting down logging controller".log("IBG-SR")
        // Clearing the analytics makes later callbacks no-ops until onSessionStart creates a new
        // one.
        analytics = null
    }

    // Returns the deepest SessionReplayException in the cause chain, else this throwable if it is one
    private fun Throwable.findSessionException(): SessionReplayException? {
        var throwable: Throwable = this
        var cause = this.cause
        while (cause != null) {
            if (cause is SessionReplayException) {
                throwable = cause
            }
            cause = cause.cause
        }
        return throwable as? SessionReplayException
    }
}
