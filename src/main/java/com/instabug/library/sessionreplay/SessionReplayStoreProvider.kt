/*
 * Declares the session-replay logs collector type, whose factory wraps a SessionReplayStore (by
 * default the service locator's log store) in a LogConsumer.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.logscollection.LogsCollector
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator

internal interface SessionReplayStoreProvider : LogsCollector {

    companion object Factory {
        fun create(store: SessionReplayStore = SessionReplayServiceLocator.getLogStore()): LogConsumer {
            return LogConsumer(store)
        }
    }
}
