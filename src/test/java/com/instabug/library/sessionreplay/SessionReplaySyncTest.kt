/*
 * Checks how recorded sessions move from metadata rows and span folders to uploads on a local
 * StandInBackend, under Robolectric. Sessions are set up by inserting SessionMetadata rows through
 * the metadata handler. Where files are needed, finalizedSession builds them and runs the real
 * SessionArtifactsProcessor. sync() then starts the network job and waits until its work is done,
 * after which statuses() and the backend's stored files are compared with what each case expects.
 * The backend keeps uploads by session tag and answers 429 once a token goes past its upload limit
 * within the window.
 */
package com.instabug.library.sessionreplay

import backend.StandInBackend
import com.instabug.library.Instabug
import com.instabug.library.InstabugNetworkJob
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator
import com.instabug.library.settings.SettingsManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class SessionReplaySyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = SessionReplayServiceLocator
    private val store = locator.getMetadataHandler()
    private val configurations = locator.getConfigurations()
    private val srDir = File(app.filesDir, "session-replay")
    /**
     * Port 0 lets the system pick a free port. Up to 100 uploads per token are accepted in each
     * 60-second window, more than any test here sends.
     */
    private val backend = StandInBackend(0, 100, 60)

    private fun configure(sessionReplay: String) =
        configurations.updateConfigurations("{\"session_replay\":{\"enabled\":true$sessionReplay}}")

    /**
     * Maps each stored uuid to its status; a session missing from the map has no metadata row.
     */
    private fun statuses() = store.getAllSessions().associate { it.uuid to it.status }

    /** Runs the sync job and waits for the jobs of its queue and the folder work they queued. */
    private fun sync() {
        locator.getNetworkJob().start()
        val done = CountDownLatch(1)
        object : InstabugNetworkJob() {
            // This marker job is queued on the CORE queue after whatever the sync job queued
            // there, so its count-down shows those jobs came first.
            override fun start() = enqueueJob("CORE") { done.countDown() }
        }.start()
        // Fails the test if the marker has not run within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // An empty task on the SR-dir-exec key returns only after the earlier tasks of that key.
        locator.getOrderedExecutor().submit("SR-dir-exec") {}.get()
    }

    /** A session folder with logs and screenshots, finalized by the real compressor and archiver. */
    private fun finalizedSession(uuid: String, screenshots: Boolean = true): SpanDirectory {
        val span = SpanDirectory(uuid, srDir)
        span.filesDirectory.mkdirs()
        span.logsFile.writeText("{\"log\":1}\n")
        // The screenshot is three known bytes, so the upload test can compare them after
        // unzipping.
        if (screenshots) File(span.screenshotsDirectory, "1.jpg").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
        // The processor returns the uuids it finalized. Only this one span is passed in, so
        // exactly this uuid must come back.
        assertEquals(listOf(uuid), SessionArtifactsProcessor()(listOf(span)))
        return span
    }

    @Before
    fun start() {
        Instabug.start(app, "token")
        locator.getOrderedExecutor().submit("SR-ordered-exec") {}.get()
        // Points the SDK's requests at the local backend.
        SettingsManager.getInstance().baseUrl = backend.baseUrl()
        configure("")
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun offlineSessionsArePromotedByForceOrByTheInterval() {
        // Three rows, each with start time 1 and partial id 1; only the OFFLINE ones are
        // candidates for promotion.
        listOf("a" to "OFFLINE", "b" to "OFFLINE", "c" to "RUNNING").forEach { (uuid, status) ->
            store.insertMetadata(SessionMetadata(uuid, 1L, 1u, status))
        }
        val syncer = locator.getSessionSyncer()
        // Without force, under the default configuration, nothing is promoted.
        syncer.syncOfflineSessions(false)
        assertEquals("OFFLINE", statuses()["a"])
        // Forcing promotes every OFFLINE row and leaves the RUNNING one alone.
        syncer.syncOfflineSessions(true)
        assertEquals(mapOf("a" to "READY_FOR_SYNC", "b" to "READY_FOR_SYNC", "c" to "RUNNING"), statuses())

        // With depend_sync_v3 off, the one-minute sync interval decides instead of the force flag.
        configure(",\"depend_sync_v3\":false,\"sync_interval_min\":1")
        store.updateStatus("a", "OFFLINE")
        syncer.syncOfflineSessions(false)
        // Even the forced call leaves a OFFLINE, because lastSyncTime is still recent.
        syncer.syncOfflineSessions(true)
        assertEquals("OFFLINE", statuses()["a"])
        assertTrue(configurations.lastSyncTime > 0)
        // Moving lastSyncTime back a full minute lets the interval elapse, so an unforced call
        // promotes again.
        configurations.lastSyncTime -= 60_000
        syncer.syncOfflineSessions(false)
        assertEquals("READY_FOR_SYNC", statuses()["a"])
    }

    @Test
    fun readySessionsAreUploadedThenDeleted() {
        val span = finalizedSession("a")
        val logs = span.logsCpFile.readBytes()
        store.insertMetadata(SessionMetadata("a", 100L, 7u, "READY_FOR_SYNC"))
        // This second ready row has no folder at all, and it is removed along with the uploaded
        // one.
        store.insertMetadata(SessionMetadata("empty", 5L, 1u, "READY_FOR_SYNC"))
        sync()
        // Both rows are gone after the run; no row is left behind in any status.
        assertEquals(emptyMap<String, String>(), statuses())
        assertFalse(span.filesDirectory.exists())
        // Uploads are kept under the tag token-100-7, made from the app token, the start time 100
        // and the partial id 7. The logs body is the compressed file, byte for byte.
        assertArrayEquals(logs, backend.stored("token-100-7", "logs"))
        // The compressed file is the gzip of the original single log line.
        assertEquals("{\"log\":1}\n", GZIPInputStream(logs.inputStream()).reader().readText())
        // Screenshots go up as a zip whose first entry is 1.jpg with its three bytes.
        ZipInputStream(backend.stored("token-100-7", "screenshots").inputStream()).use {
            assertEquals("1.jpg", it.nextEntry.name)
            assertArrayEquals(byteArrayOf(1, 2, 3), it.readBytes())
        }
        // A successful run also records lastSyncTime.
        assertTrue(configurations.lastSyncTime > 0)
    }

    @Test
    fun aFailedLogsUploadLeavesTheSessionForTheNextRun() {
        val span = finalizedSession("a", screenshots = false)
        store.insertMetadata(SessionMetadata("a", 100L, 7u, "READY_FOR_SYNC"))
        // Port 1 on the loopback address is expected to refuse the connection, so the logs upload
        // fails.
        SettingsManager.getInstance().baseUrl = "http://127.0.0.1:1"
        sync()
        // The row stays READY_FOR_SYNC, and the compressed logs stay on disk for the next run.
        assertEquals(mapOf("a" to "READY_FOR_SYNC"), statuses())
        assertTrue(span.logsCpFile.exists())
    }

    @Test
    fun aRateLimitDropsTheSessionAndHoldsLaterRuns() {
        // Accepts one upload per token every 60 seconds. A second upload gets 429 with a
        // retry-after of up to 60 seconds.
        val limited = StandInBackend(0, 1, 60)
        SettingsManager.getInstance().baseUrl = limited.baseUrl()
        for ((uuid, time) in listOf("a" to 1L, "b" to 2L, "c" to 3L)) {
            // The third run would reach a backend without a limit, were it not held.
            if (uuid == "c") SettingsManager.getInstance().baseUrl = backend.baseUrl()
            // With screenshots=false, each session makes a single upload, its logs file.
            finalizedSession(uuid, screenshots = false)
            store.insertMetadata(SessionMetadata(uuid, time, 1u, "READY_FOR_SYNC"))
            sync()
            // Whether it was uploaded, refused or held, each session is left with neither a row
            // nor a folder.
            assertNull(statuses()[uuid])
            assertFalse(File(srDir, uuid).exists())
        }
        // Only a reached a backend. b was refused with 429, and c was never sent, although its
        // base URL has no limit, because the retry-after from b's refusal was still running.
        assertTrue(limited.stored("token-1-1", "logs") != null)
        assertNull(limited.stored("token-2-1", "logs"))
        assertNull(backend.stored("token-3-1", "logs"))
        limited.stop()
    }

    @Test
    fun statusesAreFilteredAsBoundArguments() {
        // 4294967295u is the largest UInt; it checks that partialId comes back from storage
        // unchanged.
        listOf("a" to "OFFLINE", "b" to "it's", "c" to "SYNCED").forEach { (uuid, status) ->
            store.insertMetadata(SessionMetadata(uuid, 1L, 4294967295u, status))
        }
        // getSessionsByStatus accepts several statuses, and a status containing a quote matches
        // its row exactly.
        assertEquals(listOf("b", "c"), store.getSessionsByStatus("it's", "SYNCED").map { it.uuid }.sorted())
        assertEquals(4294967295u, store.getSessionsByStatus("OFFLINE").single().partialId)
        // A status written like an SQL condition matches no row and does not change the query.
        assertTrue(store.getSessionsByStatus("' OR 1=1 --").isEmpty())
        // deleteMetadata removes only the row with the given uuid.
        store.deleteMetadata("a")
        assertEquals(setOf("b", "c"), statuses().keys)
    }
}
