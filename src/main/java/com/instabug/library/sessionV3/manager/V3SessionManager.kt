/*
 * Start creates a session only when none is running, so repeated starts keep the first session's
 * id and start time. Stop clears the session and posts the finished event only when one was
 * running.
 */
package com.instabug.library.sessionV3.manager

import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.model.v3Session.IBGSession
import com.instabug.library.model.v3Session.IBGSessionMapper
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.model.v3Session.StartTime
import com.instabug.library.util.TimeUtils
import java.util.UUID
import kotlin.random.Random

/**
 * Keeps the running V3 session and posts its start in the foreground and its end on the core
 * event bus.
 */
object V3SessionManager {

    /**
     * Volatile, so currentSession sees the latest value without taking the lock that emit holds.
     */
    @Volatile
    private var session: IBGSession? = null

    @Synchronized
    fun emit(event: SessionEvent) {
        when (event) {
            is SessionEvent.Start -> if (session == null) {
                // The id is a random UUID, the start time is now plus the background flag, and a
                // random int is reinterpreted as unsigned, so -1 becomes 4294967295.
                val started = IBGSession(
                    UUID.randomUUID().toString(),
                    StartTime(TimeUtils.currentTimeMillis(), event.isBackground),
                    Random.nextInt().toUInt()
                )
                session = started
                // A background start stores the session but posts no event.
                if (!event.isBackground) IBGCoreEventBus.post(IBGSessionMapper.getAsForegroundStartEvent(started))
            }

            is SessionEvent.Stop -> if (session != null) {
                session = null
                IBGCoreEventBus.post(IBGSdkCoreEvent.V3Session.V3SessionFinished)
            }
        }
    }

    fun currentSession(): IBGSession? = session
}
