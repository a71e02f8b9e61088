package com.instabug.library.sessionreplay

import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.util.TimeUtils

internal class OfflineSessionSyncer(
    private val configurations: SessionReplayConfigs,
    private val metadataHandler: SessionMetadataHandler
): SessionSyncer {
    /**
     * With offline sync on, only a forced call promotes sessions; with it off, a forced call does
     * nothing and an unforced one waits for the interval.
     */
    override fun syncOfflineSessions(force: Boolean) {
        // In case of immediate sync, we update the status of all OFFLINE sessions to READY_FOR_SYNC
        if (configurations.dependOnSessionV3) {
            // When offline sync is enabled, only a forced sync goes on
            if (!force) return

        } else { // Offline sync is disabled
            // Check if sync interval has elapsed
            if (force || !isSyncIntervalElapsed()) {
                return
            }
        }
        // Find all OFFLINE sessions and mark their status as READY_FOR_SYNC
        metadataHandler.getSessionsByStatus("OFFLINE")
            .forEach { sessionMetadata ->
                metadataHandler.updateStatus(
                    sessionMetadata.uuid,
                    "READY_FOR_SYNC"
                )
        }
    }

    private fun isSyncIntervalElapsed() : Boolean {
        // A zero last sync time is set to now, so the first check after that starts the interval
        // rather than passing at once.
        if (configurations.lastSyncTime == 0L) {
            configurations.lastSyncTime = TimeUtils.currentTimeMillis()
        }

        val timeSinceLastSync = TimeUtils.currentTimeMillis() - configurations.lastSyncTime
        // Minutes to milliseconds, for example 15 minutes gives 900000.
        val syncIntervalMillis = configurations.syncIntervalMinutes * 60_000L

        // Reading never updates the last sync time, so once elapsed it stays elapsed until
        // something else resets it.
        return timeSinceLastSync >= syncIntervalMillis
    }
}
