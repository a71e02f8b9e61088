package com.instabug.library.sessionreplay.monitoring

/**
 * What the monitor counted for a replay session.
 */
internal data class SessionAnalytics(
    val sessionId: String,
    var ibgLogCount: Int = 0,
    var networkLogCount: Int = 0,
    var screenshotCount: Int = 0,
    var userStepCount: Int = 0,
    var totalLogCount: Int = 0,
    var droppedLogCount: Int = 0,
    var sessionCount: Int = 0,
    var droppedSessionCount: Int = 0,
    var isFlagged: Boolean = false,
    val errors: MutableSet<String> = mutableSetOf(),
)
