package com.instabug.library.core

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.Session
import com.instabug.library.util.InstabugSDKLogger

/**
 * The SDK's core facade.
 */
object InstabugCore {

    @Volatile
    private var runningSession: Session? = null

    private val v3SessionEnabled: Boolean by CoreServiceLocator.corePref("v3_session_enabled" to true)

    /**
     * Reports a non-fatal error of the SDK.
     */
    @JvmStatic
    fun reportError(throwable: Throwable, message: String) {
        InstabugSDKLogger.e("IBG-Core", message, throwable)
    }

    /**
     * The core's running session, null when none runs.
     */
    @JvmStatic
    fun getRunningSession(): Session? = runningSession

    internal fun setRunningSession(session: Session?) {
        runningSession = session
    }

    /**
     * Whether sessions are V3 sessions: on unless set off.
     */
    @JvmStatic
    fun isV3SessionEnabled(): Boolean = v3SessionEnabled
}
