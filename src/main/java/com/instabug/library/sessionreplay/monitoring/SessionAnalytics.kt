package com.instabug.library.sessionreplay.monitoring

/**
 * What the monitor counted for a replay session.
 */
internal class SessionAnalytics(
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
    errors: Set<String> = emptySet(),
) {
    /**
     * toMutableSet copies the given set, so adding errors never changes the caller's set.
     */
    val errors: MutableSet<String> = errors.toMutableSet()

    /** A copy with its own errors, so a saved copy does not change with these analytics. */
    fun copy() = SessionAnalytics(
        sessionId, ibgLogCount, networkLogCount, screenshotCount, userStepCount, totalLogCount,
        droppedLogCount, sessionCount, droppedSessionCount, isFlagged, errors,
    )
}
