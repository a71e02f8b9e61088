package com.instabug.library.sessioncontroller

import com.instabug.library.SessionManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.di.SessionV3ServiceLocator
import com.instabug.library.sessionV3.manager.V3SessionManager
import org.json.JSONObject

object ManualSessionControl : SessionControlContract {
    /**
     * The flag is kept in preferences, so its value survives restarts and is what the next config
     * is compared against.
     */
    private var controlSessionManuallyEnabled: Boolean by SessionV3ServiceLocator.preferenceProperty("ibg_control_session_manually", false)

    override fun applyConfig(configurations: JSONObject?) {
        // A missing or null config counts as manual control off.
        val configValue = configurations?.optBoolean("control_session_manually", false)?:false
        val configValueOld = getControlSessionManually()

        // The new value is stored before either branch runs, so it is saved whichever branch, if
        // any, is taken.
        setControlSessionManually(configValue)

        when {
            // Manual control switched on while a session is running
            (configValue != configValueOld && !configValueOld && InstabugCore.getRunningSession() != null) -> {
                SessionController.finishRunningSession()
            }
            // Manual control switched off while no session is running
            (configValue != configValueOld && configValueOld && InstabugCore.getRunningSession() == null) -> {
                // Both the core session and the V3 start event are needed to stand in for
                // the session that manual control would otherwise have left unstarted.
                SessionManager.getInstance().startSession()
                V3SessionManager.emit(SessionEvent.Start())
            }
        }
    }

    fun setControlSessionManually(controlSessionManually: Boolean) {
        controlSessionManuallyEnabled = controlSessionManually
    }

    override fun getControlSessionManually(): Boolean {
        return controlSessionManuallyEnabled
    }
}
