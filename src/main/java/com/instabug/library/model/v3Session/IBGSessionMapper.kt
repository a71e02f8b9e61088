/*
 * Builds the foreground-start core event from a session, keeping its id, start millis and partial
 * id.
 */
package com.instabug.library.model.v3Session

import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

object IBGSessionMapper {
    fun getAsForegroundStartEvent(session: IBGSession) =
        IBGSdkCoreEvent.V3Session.V3StartedInForeground(session.id, session.startTime.millis, session.partialId)
}
