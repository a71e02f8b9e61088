/*
 * Drives session replay through the core event bus and session start and end, then checks the
 * metadata store, the session-replay folder and the link the handler reports. The handler works on
 * a queue, so each step that posts an event or ends a session is followed by drain. Replay is
 * enabled by a features JSON with session_replay enabled and a url. Sessions found RUNNING from
 * earlier are finalized to OFFLINE with compressed -cp files. A listener on the locator records
 * each change of the enabled state into heard.
 */
package com.instabug.library.sessionreplay

import android.graphics.Bitmap
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.manager.V3SessionManager
import com.instabug.library.sessioncontroller.SessionController
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator
import com.instabug.library.sessionreplay.model.Screenshot
import com.instabug.library.sessionreplay.model.SessionReplayLog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SessionReplayHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = SessionReplayServiceLocator
    private val handler = locator.handler
    /**
     * Holds one metadata entry per session uuid, with a status such as RUNNING or OFFLINE.
     */
    private val store = locator.getMetadataHandler()
    /**
     * Each session's files go in a subfolder named by its uuid.
     */
    private val srDir = File(app.filesDir, "session-replay")
    private val heard = mutableListOf<Boolean>()
    /**
     * Enabled replay with a url, which the session link is built from.
     */
    private val enabled = "{\"session_replay\":{\"enabled\":true,\"url\":\"https://replay.test\"}}"

    /** Waits for the handler's queue, twice so that work queued by a queued task is done too. */
    private fun drain() = repeat(2) { handler.getRunningSessionIdAsync().get() }

    /**
     * Posting returns before the handler acts, so drain makes the results visible to the next
     * assertion.
     */
    private fun post(event: IBGSdkCoreEvent) = IBGCoreEventBus.post(event).also { drain() }

    private fun statuses() = store.getAllSessions().associate { it.uuid to it.status }

    /**
     * Creates a logs.txt and a RUNNING metadata entry for the uuid, as left by an earlier run that
     * never finalized.
     */
    private fun staleSession(uuid: String) = File(srDir, "$uuid/logs.txt").apply { parentFile!!.mkdirs() }.also {
        store.insertMetadata(SessionMetadata(uuid, 1L, 1u, "RUNNING"))
    }

    @Before
    fun start() {
        // Ends the previous session and waits, then starts the SDK and waits, so each test begins
        // with a new session and an empty queue.
        SessionController.finishRunningSession()
        drain()
        Instabug.start(app, "token")
        drain()
        // Added after the start, so heard holds only changes made by the test itself.
        locator.listeners.addListener { heard.add(it) }
    }

    /** The repro flags live as long as the process: set them back. */
    @After
    fun resetReproFlags() = locator.getConfigurations().run {
        setReproStepsFlagEnabled(true)
        handle(mapOf(4 to 2))
    }

    @Test
    fun featureDisabledOnStartRecordsNothing() {
        // Without the enabled config nothing is stored and no link is reported.
        assertTrue(statuses().isEmpty())
        assertNull(handler.getRunningSessionIdAsync().get())
    }

    @Test
    fun aForegroundSessionStartsReplayAndRecordsIntoItsFolder() {
        // The config is applied before the session ends and a new one starts, so replay starts
        // with the new foreground session.
        locator.getConfigurations().updateConfigurations(enabled)
        SessionController.finishRunningSession()
        drain()
        staleSession("stale").writeText("{}\n")
        Instabug.start(app, "token")
        drain()
        val session = V3SessionManager.currentSession()!!
        // The new session is RUNNING, and the stale one is set OFFLINE with its logs compressed
        // into logs-cp.txt.
        assertEquals(mapOf(session.id to "RUNNING", "stale" to "OFFLINE"), statuses())
        assertTrue(File(srDir, "stale/logs-cp.txt").exists())
        assertFalse(locator.dataStore.analytics!!.errors.contains("FeatureDisabled"))

        SessionReplayStoreProvider.create().invoke(SessionReplayLog("IBG_LOG"))
        // The screenshot is saved under its timestamp, 9, as screenshots/9.jpg.
        locator.screenshotStore.storeScreenshot(Screenshot(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888), 9L))
        drain()
        assertEquals(2, File(srDir, "${session.id}/logs.txt").readLines().size)
        assertTrue(File(srDir, "${session.id}/screenshots/9.jpg").exists())
    }

    @Test
    fun theSessionEndingFinalizesItsFiles() {
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        val uuid = V3SessionManager.currentSession()!!.id
        SessionReplayStoreProvider.create().invoke(SessionReplayLog("IBG_LOG"))
        locator.screenshotStore.storeScreenshot(Screenshot(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888), 9L))
        SessionController.finishRunningSession()
        drain()
        assertEquals("OFFLINE", statuses()[uuid])
        // Ending the session leaves only the compressed logs and the zipped screenshots; the raw
        // files are gone.
        assertEquals(listOf("logs-cp.txt", "screenshots-cp.zip"), File(srDir, uuid).list()!!.sorted())
        assertNull(handler.getRunningSessionIdAsync().get())
    }

    @Test
    fun aSessionStartedRightAfterOneEndsKeepsRecording() {
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        // Both events wait on the ordered queue until the gate opens.
        val gate = CountDownLatch(1)
        locator.getOrderedExecutor().execute("SR-ordered-exec") { gate.await() }
        SessionController.finishRunningSession()
        Instabug.start(app, "token")
        gate.countDown()
        drain()
        val session = V3SessionManager.currentSession()!!
        assertNotNull(handler.getRunningSessionIdAsync().get())
        SessionReplayStoreProvider.create().invoke(SessionReplayLog("IBG_LOG"))
        drain()
        // One line in the new session's log shows recording went on into the session that started
        // right away.
        assertEquals(1, File(srDir, "${session.id}/logs.txt").readLines().size)
    }

    @Test
    fun configurationsStartReplayOnceAndDisablingDeletesEverySession() {
        staleSession("old")
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        val session = V3SessionManager.currentSession()!!
        assertEquals(listOf("RUNNING"), statuses().filterKeys { it == session.id }.values.toList())
        // Two entries in total: the current session and the stale "old" one.
        assertEquals(2, statuses().size)
        // The listener hears true once per posted config.
        assertEquals(listOf(true, true), heard)

        post(IBGSdkCoreEvent.ReproState(mapOf(4 to 1)))
        // After this repro state the proxy no longer captures screenshots.
        assertFalse(locator.getReproCapturingProxy().isCapturingScreenshots)

        // Turning off the repro steps flag makes listeners hear false and removes metadata and
        // folders of every session, stale or current.
        handler.onRuntimeConfigChanged { it.setReproStepsFlagEnabled(false) }
        drain()
        assertEquals(listOf(true, true, false), heard)
        assertTrue(statuses().isEmpty())
        assertFalse(File(srDir, "old").exists())
        assertFalse(File(srDir, session.id).exists())
    }

    @Test
    fun theSessionLinkNeedsARunningSessionAndAUrl() {
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        val session = V3SessionManager.currentSession()!!
        // The link is the url, then the start time in millis and the partial id joined by a dash,
        // then utm_source=sdk.
        assertEquals(
            "https://replay.test/${session.startTime.millis}-${session.partialId}?utm_source=sdk",
            handler.getRunningSessionIdAsync().get()
        )
        post(IBGSdkCoreEvent.FeaturesFetched("{\"session_replay\":{\"enabled\":true}}"))
        // Without a url in the config there is no link.
        assertNull(handler.getRunningSessionIdAsync().get())
    }

    @Test
    fun aBackgroundSessionStartsNoReplay() {
        SessionController.finishRunningSession()
        drain()
        // A background session is running when replay is enabled, so nothing is recorded.
        V3SessionManager.emit(SessionEvent.Start(isBackground = true))
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        assertTrue(statuses().isEmpty())
    }

    @Test
    fun theMonitorSavesEachSnapshotAsItWasWithFinalizationFailures() {
        // logs.txt is replaced by a directory, so compressing it fails and the session stays
        // RUNNING with a LogCompression error.
        staleSession("broken").apply { delete(); mkdirs() }
        post(IBGSdkCoreEvent.FeaturesFetched(enabled))
        // Keeps the first snapshot to compare with later ones.
        val saved = locator.dataStore.analytics!!
        assertEquals(setOf("LogCompression"), saved.errors)
        assertEquals("RUNNING", statuses()["broken"])

        post(IBGSdkCoreEvent.ReproState(mapOf(4 to 1)))
        assertEquals(setOf("LogCompression", "ScreenshotsDisabled"), locator.dataStore.analytics!!.errors)
        // The earlier snapshot still holds only LogCompression, so each save is a separate value
        // and older ones are not changed.
        assertEquals(setOf("LogCompression"), saved.errors)
    }
}
