package com.instabug.library.core

import android.os.Build
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.Session
import com.instabug.library.util.InstabugSDKLogger

/**
 * The SDK's core facade.
 */
object InstabugCore {

    /**
     * Volatile, so a session set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var runningSession: Session? = null

    /**
     * Read from the core preferences on each access. It is true while the SDK has no context or
     * the key is unset.
     */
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

    /**
     * A null session clears the running session. Only this module can set or clear it.
     */
    internal fun setRunningSession(session: Session?) {
        runningSession = session
    }

    /**
     * Whether sessions are V3 sessions: on unless set off.
     */
    @JvmStatic
    fun isV3SessionEnabled(): Boolean = v3SessionEnabled

    /**
     * The file at the path wants encrypting only before Android 6 (API 23); from API 23 up there
     * is nothing to do.
     */
    @JvmStatic
    fun encryptBeforeMarshmallow(path: String) {
        // From API 23 up, nothing is logged either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
        // This build holds no key store for devices before API 23: the file stays as written.
        InstabugSDKLogger.d("IBG-Core", "File left unencrypted below API 23: $path")
    }
}
