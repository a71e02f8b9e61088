package com.instabug.library

import android.graphics.Bitmap
import backend.StandInBackend
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.sessionV3.manager.V3SessionManager
import com.instabug.library.sessioncontroller.SessionController
import com.instabug.library.sessionreplay.SessionReplayStoreProvider
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator
import com.instabug.library.sessionreplay.model.Screenshot
import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.settings.SettingsManager
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's example, as it is written there. */
@RunWith(RobolectricTestRunner::class)
class ReadmeExampleTest {

    @Before
    fun endEarlierTestsSession() {
        // Ends any session a previous test left running, then waits on the handler queue twice so
        // that work queued by queued work is done too.
        SessionController.finishRunningSession()
        repeat(2) { SessionReplayServiceLocator.handler.getRunningSessionIdAsync().get() }
    }

    @Test
    fun example() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)

        // The stand-in backend, on a free port of this machine.
        val backend = StandInBackend(0, 100, 60)

        // Start the SDK with the app's context and token, and point it at the backend.
        Instabug.start(context, "app-token")
        SettingsManager.getInstance().baseUrl = backend.baseUrl()

        // The backend's configuration arrives: session replay is on, so the running session is recorded.
        IBGCoreEventBus.post(
            IBGSdkCoreEvent.FeaturesFetched("{\"session_replay\":{\"enabled\":true,\"url\":\"https://replay.test\"}}")
        )

        // The session's replay link, given once the configuration is applied.
        val link = SessionReplayServiceLocator.handler.getRunningSessionIdAsync().get()

        // A log and a screenshot are recorded into the session's folder.
        SessionReplayStoreProvider.create().invoke(SessionReplayLog("IBG_LOG", data = JSONObject().put("message", "Cart opened")))
        SessionReplayServiceLocator.screenshotStore.storeScreenshot(Screenshot(bitmap))

        // The session ends: its logs are gzipped, its screenshots zipped, and it waits OFFLINE.
        val session = V3SessionManager.currentSession()!!
        SessionController.finishRunningSession()

        // A forced sync uploads it to the backend.
        SessionReplayServiceLocator.handler.forceSync()

        // The link is built on the configured url.
        assertTrue(link!!.startsWith("https://replay.test/"))
        // The backend files the upload under the token, the session's start millis and its partial
        // id.
        val tag = "app-token-${session.startTime.millis}-${session.partialId}"
        val end = System.currentTimeMillis() + 10_000
        // The upload runs in the background, so poll for up to 10 s before asserting.
        while (backend.stored(tag, "screenshots") == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(backend.stored(tag, "logs") != null)
        assertTrue(backend.stored(tag, "screenshots") != null)
        backend.stop()
    }
}
