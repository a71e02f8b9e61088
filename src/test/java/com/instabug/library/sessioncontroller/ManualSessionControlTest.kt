/*
 * Checks that the control_session_manually config flag finishes the running session when switched
 * on and starts one when switched off, emitting V3 session events on the core event bus. The
 * companion recorder collects every event posted to the bus. Each test starts the SDK and then
 * clears the list, so only its own events are compared, in order.
 */
package com.instabug.library.sessioncontroller

import com.instabug.library.Instabug
import com.instabug.library.SessionManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.Subscriber
import com.instabug.library.sessionV3.manager.V3SessionManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ManualSessionControlTest {
    /**
     * Builds the config object that applyConfig reads.
     */
    private fun config(manual: Boolean) = JSONObject().put("control_session_manually", manual)

    @Before
    fun start() {
        // Finishes any session left running by an earlier test before the SDK starts.
        SessionController.finishRunningSession()
        Instabug.start(RuntimeEnvironment.getApplication(), "token")
        // The recorder lives in the companion object, so the same instance is subscribed before
        // every test.
        IBGCoreEventBus.subscribe(recorder)
        events.clear()
    }

    @Test
    fun switchingManualControlFinishesAndStartsSessions() {
        assertNotNull(InstabugCore.getRunningSession())
        ManualSessionControl.applyConfig(config(true))
        assertTrue(ManualSessionControl.getControlSessionManually())
        assertNull(InstabugCore.getRunningSession())
        assertNull(V3SessionManager.currentSession())
        // Switching on emits exactly one event, V3SessionFinished.
        assertEquals(listOf(IBGSdkCoreEvent.V3Session.V3SessionFinished), events)

        events.clear()
        ManualSessionControl.applyConfig(config(false))
        assertFalse(ManualSessionControl.getControlSessionManually())
        assertNotNull(InstabugCore.getRunningSession())
        val session = V3SessionManager.currentSession()!!
        // The single started event must carry the new V3 session's id, start time in millis and
        // partial id.
        val started = events.single() as IBGSdkCoreEvent.V3Session.V3StartedInForeground
        assertEquals(session.id, started.uuid)
        assertEquals(session.startTime.millis, started.startTime)
        assertEquals(session.partialId, started.partialId)
    }

    @Test
    fun nothingIsEmittedWithoutAChangeOrWhenTheSessionStateAlreadyFits() {
        ManualSessionControl.applyConfig(config(false))
        SessionController.finishRunningSession()
        events.clear()
        // On with no session running.
        ManualSessionControl.applyConfig(config(true))
        ManualSessionControl.applyConfig(config(true))
        // Off with a session running.
        SessionManager.getInstance().startSession()
        // A session is already running, so turning the flag off starts no new V3 session and emits
        // nothing.
        ManualSessionControl.applyConfig(config(false))
        assertTrue(events.isEmpty())
        assertNull(V3SessionManager.currentSession())
    }

    @Test
    fun aNullConfigCountsAsOffAndTheFlagSurvivesARestart() {
        ManualSessionControl.applyConfig(config(true))
        // The flag set before this restart still holds, so starting the SDK again starts no
        // session.
        Instabug.start(RuntimeEnvironment.getApplication(), "token")
        assertNull(InstabugCore.getRunningSession())
        events.clear()
        // Null counts as off, so a session starts and one started event is emitted.
        ManualSessionControl.applyConfig(null)
        assertFalse(ManualSessionControl.getControlSessionManually())
        assertSame(V3SessionManager.currentSession()!!.id, (events.single() as IBGSdkCoreEvent.V3Session.V3StartedInForeground).uuid)
    }

    companion object {
        /**
         * CopyOnWriteArrayList lets the bus add events from any thread while the test reads the
         * list.
         */
        val events = CopyOnWriteArrayList<IBGSdkCoreEvent>()
        val recorder = Subscriber<IBGSdkCoreEvent> { events.add(it) }
    }
}
