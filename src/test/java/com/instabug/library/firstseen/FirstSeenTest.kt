/*
 * Checks that the first-seen timestamp is fetched over HTTP, stored in settings together with the
 * app version, and fetched again only when the app version changes. fetchFirstSeen works in the
 * background, so tests poll with await or sleep a fixed time and then read the outcome from
 * SettingsManager. While a request is in flight shouldFetch returns false. Setup clears that state
 * by letting one request fail before pointing baseUrl at the backend.
 */
package com.instabug.library.firstseen

import backend.StandInBackend
import com.instabug.library.Instabug
import com.instabug.library.settings.SettingsManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FirstSeenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = SettingsManager.getInstance()
    private val manager = FirstSeenManager.getInstance()
    private val backend = StandInBackend(0, 100, 60)

    /**
     * Polls every 10 ms and fails through check with IllegalStateException once 5 seconds have
     * passed.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    private fun setVersion(version: String) {
        // Changes the version name Robolectric reports for this package, which shouldFetch
        // compares with the stored lastAppVersion.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
    }

    /** A failed request clears the in-flight flag, so each test starts with it clear. */
    private fun failOnce() {
        // Nothing is expected to listen on port 1 on loopback, so the request fails quickly.
        settings.baseUrl = "http://127.0.0.1:1"
        manager.fetchFirstSeen(app, true)
        await { settings.lastAppVersion == null && manager.shouldFetch(app, false) }
    }

    @Before
    fun start() {
        Instabug.start(app, "token-${System.nanoTime()}")
        setVersion("1.0")
        failOnce()
        // Set only after failOnce, so the failing request went to port 1 and every later one goes
        // to the backend.
        settings.baseUrl = backend.baseUrl()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun firstSeenIsFetchedFromTheBackendAndStored() {
        manager.fetchFirstSeenFromApp(false)
        // The version is stored after the value.
        await { settings.lastAppVersion == "1.0" }
        // The stored value must be positive and not later than now.
        assertTrue(settings.firstSeen in 1..System.currentTimeMillis())
    }

    @Test
    fun theSameVersionFetchesNothingAndANewOneClearsIt() {
        settings.lastAppVersion = "1.0"
        // With the stored version equal to the current one, nothing is fetched.
        assertFalse(manager.shouldFetch(app, false))
        setVersion("2.0")
        assertTrue(manager.shouldFetch(app, false))
        // A changed version makes shouldFetch return true and also clears the stored version.
        assertNull(settings.lastAppVersion)
    }

    @Test
    fun repliesWithoutAUsableValueStoreNothing() {
        var reply = ""
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = reply.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        settings.baseUrl = "http://127.0.0.1:${server.address.port}"
        // A known earlier value, so any overwrite by a bad reply would show.
        settings.firstSeen = 5L
        // No key and an unreadable body clear the in-flight flag; -1 keeps it.
        for (body in listOf("{}", "not json")) {
            reply = body
            manager.fetchFirstSeen(app, true)
            await { manager.shouldFetch(app, false) }
        }
        reply = "{\"first_seen\":-1}"
        manager.fetchFirstSeen(app, true)
        // No state change to poll for after this reply, so a fixed wait gives the request time to
        // finish.
        Thread.sleep(500)
        assertFalse(manager.shouldFetch(app, false))
        // Neither the stored value nor the version is touched by the -1 reply.
        assertEquals(5L, settings.firstSeen)
        assertNull(settings.lastAppVersion)
        server.stop(0)
    }

    @Test
    fun nothingIsSentWithoutAContext() {
        // Clears the SDK's static application context by reflection, so the fetch has no context
        // to use.
        Instabug::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, null)
        manager.fetchFirstSeenFromApp(false)
        Thread.sleep(300)
        // Restarts the SDK so a context exists again for the checks and later tests.
        Instabug.start(app, "token")
        // No first-seen value (-1) and no pending request, so nothing was sent.
        assertEquals(-1L, settings.firstSeen)
        assertTrue(manager.shouldFetch(app, false))
    }
}
