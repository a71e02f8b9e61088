package com.instabug.library.model.v3Session

/**
 * A V3 session: its uuid, its start, and the partial id that tells it apart in the backend.
 */
class IBGSession(val id: String, val startTime: StartTime, val partialId: UInt)

/**
 * When a session started, in milliseconds, and whether the app was in the background then.
 */
class StartTime(val millis: Long, private val background: Boolean) {
    /**
     * The flag is private and is read only through this method.
     */
    fun isBackground(): Boolean = background
}
