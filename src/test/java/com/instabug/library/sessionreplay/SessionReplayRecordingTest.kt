/*
 * Drives the session replay recording path end to end under Robolectric: logs and screenshots go
 * through the service locator's stores, and each test then checks the files under the span-1
 * folder and the counters in the data store's analytics. Writes are queued on a keyed ordered
 * executor, so each check is preceded by drain(), which waits for that key's earlier tasks. Every
 * test starts from start(), which brings the SDK up, enables session replay, makes span-1 current,
 * and enables logging and monitoring, in that order. The remaining tests build a throttler,
 * listener set or configurations object directly and check their rules in isolation.
 */
package com.instabug.library.sessionreplay

import android.graphics.Bitmap
import com.instabug.library.Instabug
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigurations
import com.instabug.library.sessionreplay.di.SessionReplayServiceLocator
import com.instabug.library.sessionreplay.model.Screenshot
import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.sessionreplay.monitoring.FileWriteException
import com.instabug.library.sessionreplay.monitoring.LogWriteException
import org.json.JSONObject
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
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class SessionReplayRecordingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = SessionReplayServiceLocator
    /**
     * Folder where the tests expect span-1's files; start() makes span-1 the current span, so
     * stored logs and screenshots land here.
     */
    private val span = File(app.filesDir, "session-replay/span-1")
    /**
     * A getter, so each read fetches the analytics current at that moment; the !! fails the test
     * outright when the data store holds none.
     */
    private val analytics get() = locator.dataStore.analytics!!

    /**
     * Submits an empty task under the key and blocks on it. Tasks of one key run in order, so this
     * returns only after every earlier task of that key has finished; work queued under other keys
     * is not waited for.
     */
    private fun drain() = locator.getOrderedExecutor().submit("SR-ordered-exec") {}.get()

    /**
     * Each update replaces the whole session_replay object, so keys left out return to their
     * defaults, as the configurations test shows. The argument is spliced in after enabled, so it
     * must be empty or start with a comma.
     */
    private fun configure(sessionReplay: String) =
        locator.getConfigurations().updateConfigurations("{\"session_replay\":{\"enabled\":true$sessionReplay}}")

    @Before
    fun start() {
        Instabug.start(app, "token")
        // Waits for any tasks that Instabug.start queued on the ordered key before the
        // configuration below is set.
        drain()
        configure("")
        locator.getSpanController().setCurrentSpanId("span-1")
        locator.getLoggingController().enable(CompletableFuture.completedFuture(0L))
        locator.getMonitoring().onSessionStart("span-1")
    }

    @Test
    fun anAcceptedLogIsAppendedToTheSpanAndCounted() {
        val log = SessionReplayLog("IBG_LOG", 5L, JSONObject().put("message", "hello"))
        SessionReplayStoreProvider.create().invoke(log)
        drain()
        // The log is written as its srJsonRep, one JSON object per line.
        assertEquals(listOf(log.srJsonRep.toString()), File(span, "logs.txt").readLines())
        assertEquals(1, analytics.ibgLogCount)

        // A disabled type, then the cool-down, store nothing.
        configure(",\"instabug_log\":false")
        SessionReplayStoreProvider.create().invoke(log)
        // This update brings instabug_log back to its default, which accepted the first log, but
        // caps max_logs at 1. The one log already stored reaches that cap, so this second attempt
        // is dropped as well.
        configure(",\"max_logs\":1")
        SessionReplayStoreProvider.create().invoke(log)
        drain()
        assertEquals(1, File(span, "logs.txt").readLines().size)
        // totalLogCount counts only the log that was written, not the two rejected ones.
        assertEquals(1, analytics.totalLogCount)
    }

    @Test
    fun aScreenshotIsScaledCompressedAndStored() {
        // The timestamp 7 becomes the file name 7.jpg, and the log line refers to that name.
        val screenshot = Screenshot(Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888), 7L)
        locator.screenshotStore.storeScreenshot(screenshot)
        drain()
        assertTrue(File(span, "screenshots/7.jpg").length() > 0)
        assertTrue(File(span, "logs.txt").readText().contains("7.jpg"))
        assertEquals(1, analytics.screenshotCount)
        // Once stored, the screenshot's bitmap field is cleared to null.
        assertNull(screenshot.bitmap)

        // A file where the screenshots folder belongs makes the write fail.
        File(span, "screenshots").deleteRecursively()
        File(span, "screenshots").writeText("")
        locator.screenshotStore.storeScreenshot(Screenshot(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888), 8L))
        drain()
        // The failed write is recorded as the error kind FileWrite, and it is the only kind in
        // errors.
        assertEquals(setOf("FileWrite"), analytics.errors)
    }

    @Test
    fun throttlerChecksLimitsInOrderAndResetsTheCoolDown() {
        // With 0.001 MB for the aggregate and 0.0005 MB per session, 600 bytes breaks the session
        // cap, while 1,000 plus 100 breaks only the aggregate cap. max_logs 2 and a sampling_rate
        // of 1 second set the count limit and its cool-down.
        configure(",\"max_sdk_mb\":0.001,\"max_session_mb\":0.0005,\"max_logs\":2,\"sampling_rate\":1")
        val throttler = StorageThrottler(SessionReplayConfigurations())
        val log = SessionReplayLog("NETWORK_LOG")
        // Before enable, the throttler answers 64 for this log.
        assertEquals(64, throttler.getLogStatus(log))
        throttler.enable(CompletableFuture.completedFuture(2_000L))
        throttler.onLogWritten(600)
        // enable starts from the size its future gives, so 2,000 plus 600 breaks both caps, and
        // 129 comes back.
        assertEquals(129, throttler.getLogStatus(log))
        // The running session's own writes count toward the aggregate too.
        throttler.enable(CompletableFuture.completedFuture(1_000L))
        throttler.onLogWritten(100)
        // 1,000 plus 100 is far under the session cap, so this 129 can only come from the
        // aggregate check. The first case, where both caps were broken, shows the aggregate is
        // checked first.
        assertEquals(129, throttler.getLogStatus(log))
        throttler.enable(CompletableFuture.completedFuture(1_000L))
        throttler.onScreenshotWritten(100)
        // Screenshot bytes count toward the aggregate the same way log bytes do.
        assertEquals(129, throttler.getLogStatus(log))
        throttler.enable(CompletableFuture.completedFuture(0L))
        throttler.onLogWritten(600)
        // Starting from 0, 600 bytes stays under the aggregate cap but breaks the session cap,
        // which gives 130.
        assertEquals(130, throttler.getLogStatus(log))
        throttler.enable(CompletableFuture.completedFuture(0L))
        throttler.onLogWritten(1)
        // The 600 bytes above no longer count after this enable, so one small log is under every
        // limit.
        assertEquals(32, throttler.getLogStatus(log))
        throttler.onLogWritten(1)
        // The second log reaches max_logs 2, and 131 comes back until the cool-down ends.
        assertEquals(131, throttler.getLogStatus(log))
        Thread.sleep(1_100)
        // Once the one-second sampling period has passed, the count no longer blocks.
        assertEquals(32, throttler.getLogStatus(log))
        throttler.disable()
        // disable returns the throttler to the answer it gave before enable.
        assertEquals(64, throttler.getLogStatus(log))
    }

    @Test
    fun monitorKeepsTheDeepestErrorAndNothingAfterShutdown() {
        val monitor = locator.getMonitoring()
        // The same log type is reported with two statuses, and the assertions expect one to be
        // counted as a user step and the other as dropped.
        monitor.onLog(SessionReplayLog("USER_STEP"), 64)
        monitor.onLog(SessionReplayLog("USER_STEP"), 130)
        // Together with the onSessionStart in start(), the assertions expect two sessions counted
        // and one dropped.
        monitor.onSessionEvent(129)
        monitor.onSessionEvent(130)
        // Only FileWrite is recorded. It is the kind of the FileWriteException two causes deep,
        // not of the LogWriteException wrapping it or the outer RuntimeException.
        monitor.onError(RuntimeException(LogWriteException(FileWriteException(IllegalStateException()))))
        with(analytics) {
            assertEquals(listOf(1, 1, 2, 1), listOf(userStepCount, droppedLogCount, sessionCount, droppedSessionCount))
            assertTrue(isFlagged)
            assertEquals(setOf("FileWrite"), errors)
        }
        // Keeps the value read before shutdown so it can be compared with a fresh read after the
        // late log.
        val saved = analytics
        monitor.shutdown()
        monitor.onLog(SessionReplayLog("USER_STEP"), 32)
        assertEquals(saved, analytics)
    }

    @Test
    fun aListenerIsToldEachChangeOnce() {
        val heard = mutableListOf<Boolean>()
        val listeners = SessionReplayListeners()
        val listener = SessionReplayListener { heard.add(it) }
        listeners.addListener(listener)
        // The same listener added twice is kept once, so each change is heard only one time.
        listeners.addListener(listener)
        listeners.onSessionReplayStateChanged(true)
        listeners.onSessionReplayStateChanged(false)
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun configurationsAreReadFromAPartialObjectWithDefaults() {
        val configurations = SessionReplayConfigurations()
        configurations.updateConfigurations("{\"session_replay\":{\"enabled\":true,\"max_logs\":7,\"sampling_rate\":5}}")
        // This update lacks enabled and sampling_rate, and those fall back to their defaults
        // instead of keeping the earlier values. The result is disabled, with 9 logs and 30
        // seconds.
        configurations.updateConfigurations(
            "{\"session_replay\":{\"instabug_log\":false,\"max_logs\":9},\"instabug_log_char_limit\":42}"
        )
        assertFalse(configurations.isSrAvailable)
        assertFalse(configurations.isIbgLogsAvailable)
        // instabug_log_char_limit is read from the top level, outside the session_replay object.
        assertEquals(42, configurations.ibgLogsLimit)
        // networkLogLimit was never given, so it keeps its default of 10240.
        assertEquals(10240, configurations.networkLogLimit)
        assertEquals(listOf(9, 30), listOf(configurations.maxLogsCount, configurations.samplingRateSeconds))
        assertNull(configurations.getInternalSessionLinkPrefixOrNull())

        configurations.updateConfigurations("{\"session_replay\":{\"enabled\":true}}")
        // handle takes a map of integer keys to values; the test expects this one to enable repro
        // steps but not repro screenshots.
        configurations.handle(mapOf(4 to 1))
        assertTrue(configurations.isReproStepsEnabled)
        assertFalse(configurations.isReproScreenshotsEnabled)
    }
}
