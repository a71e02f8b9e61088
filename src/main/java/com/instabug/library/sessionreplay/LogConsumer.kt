/*
 * Hands each received object, cast to SessionReplayLog, to the store for asynchronous saving; a
 * non-log input fails the cast.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.sessionreplay.model.SessionReplayLog

internal class LogConsumer(private val store: SessionReplayStore) : SessionReplayStoreProvider {
    fun storeLog(log: SessionReplayLog) {
        store.storeLogAsync(log)
    }

    override fun invoke(log: Any) {
        storeLog(log as SessionReplayLog)
    }
}
