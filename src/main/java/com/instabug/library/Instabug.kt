package com.instabug.library

import android.content.Context
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventBus
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator
import com.instabug.library.sessionV3.manager.V3SessionManager
import com.instabug.library.sessioncontroller.ManualSessionControl
import com.instabug.library.settings.SettingsManager

/**
 * The SDK's entry point: the app starts it with its context and its app token.
 */
object Instabug {

    @Volatile
    private var applicationContext: Context? = null

    /**
     * Holds the application context rather than the caller's, so an activity passed in is not kept
     * for the life of the process.
     */
    @JvmStatic
    fun start(context: Context, appToken: String) {
        applicationContext = context.applicationContext
        SettingsManager.getInstance().appToken = appToken
        // Session replay hears of the session the start posts.
        IBGCoreEventBus.subscribe(SessionReplayServiceLocator.handler)
        // Unless the app controls its sessions, the SDK starts one.
        if (!ManualSessionControl.getControlSessionManually()) {
            // Both the core session and the V3 session start here; startSession leaves a session
            // that is already running in place.
            SessionManager.getInstance().startSession()
            V3SessionManager.emit(SessionEvent.Start())
        }
    }

    @JvmStatic
    fun getApplicationContext(): Context? = applicationContext
}
