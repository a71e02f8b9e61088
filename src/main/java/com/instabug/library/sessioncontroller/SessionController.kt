package com.instabug.library.sessioncontroller

import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.manager.V3SessionManager

object SessionController {
    /**
     * Ends the core's running session and the V3 session.
     */
    fun finishRunningSession() {
        // The core session is cleared first. The V3 stop then posts V3SessionFinished only if a V3
        // session was running.
        InstabugCore.setRunningSession(null)
        V3SessionManager.emit(SessionEvent.Stop())
    }
}
