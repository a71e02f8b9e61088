/*
 * Keeps one shared manager that gives the core a new running session, with a random UUID and the
 * current time, only when none is set.
 */
package com.instabug.library

import com.instabug.library.core.InstabugCore
import com.instabug.library.model.Session
import com.instabug.library.util.TimeUtils
import java.util.UUID

/**
 * Starts the core's running session.
 */
class SessionManager private constructor() {

    /**
     * Starts the core's running session, unless one runs.
     */
    @Synchronized
    fun startSession() {
        // Check and set share the instance lock, so racing calls here create one session.
        if (InstabugCore.getRunningSession() == null) {
            InstabugCore.setRunningSession(Session(UUID.randomUUID().toString(), TimeUtils.currentTimeMillis()))
        }
    }

    companion object {
        private val manager = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = manager
    }
}
