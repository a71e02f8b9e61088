package com.instabug.library.sessionreplay

/**
 * Promotes offline sessions to be synced.
 */
internal interface SessionSyncer {
    fun syncOfflineSessions(force: Boolean)
}
