package com.instabug.library.sessionreplay

import com.instabug.library.sessionreplay.model.SessionReplayLog

internal interface SessionReplayStore {
    /**
     * Stores the log on the calling thread; true when it was written.
     */
    fun storeLog(log: SessionReplayLog): Boolean

    /**
     * Queues the log to be stored in order.
     */
    fun storeLogAsync(log: SessionReplayLog)
}
