package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.sessionreplay.model.SessionReplayLog

/**
 * Told what happens to a replay session, to keep its analytics.
 */
internal interface SessionMonitor {
    fun onSessionStart(sessionId: String)

    fun onConfigurations(configurations: SessionConfigurations)

    /**
     * A status of a session-wide event, such as storing a screenshot's image.
     */
    fun onSessionEvent(flag: Int)

    /**
     * The status a log got from the throttler.
     */
    fun onLog(log: SessionReplayLog, flag: Int)

    /**
     * e may be null, for an error that has no throwable.
     */
    fun onError(e: Throwable?)

    fun shutdown()
}
