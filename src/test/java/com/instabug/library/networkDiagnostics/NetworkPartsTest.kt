/*
 * Covers three small parts: the SharedPreferences cache of network diagnostics, the handler used
 * for pixel copy, and the default end helper of the network log repository. The cache is checked
 * for round trips, clearing and falling back to default samples. The repository is an object in
 * the test that records each exception its end method receives.
 */
package com.instabug.library.networkDiagnostics

import com.instabug.library.apm_network_log_repository.NetworkLogRepository
import com.instabug.library.apmokhttplogger.model.NetworkLog
import com.instabug.library.instacapture.screenshot.pixelcopy.PixelCopyHandlers
import com.instabug.library.networkDiagnostics.caching.SharedPreferencesNetworkDiagnosticsCache
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsSample
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkPartsTest {

    @Test
    fun networkDiagnosticsCacheSavesReadsAndClears() {
        val context = RuntimeEnvironment.getApplication()
        // The cache takes a function that provides the context, which may return null.
        val cache = SharedPreferencesNetworkDiagnosticsCache { context }
        val fresh = NetworkDiagnosticsWrapper(NetworkDiagnosticsSample(), NetworkDiagnosticsSample())
        val saved = NetworkDiagnosticsWrapper(NetworkDiagnosticsSample(3, 1), NetworkDiagnosticsSample(2, 0))
        cache.saveWrapper(saved)
        // A second instance with the same context reads what the first saved, so the data lives in
        // preferences, not in the object.
        assertEquals(saved, SharedPreferencesNetworkDiagnosticsCache { context }.getWrapper())
        cache.clearWrapper()
        // After clearing, reading gives a wrapper of two default samples.
        assertEquals(fresh, cache.getWrapper())
        // A malformed value under the cache's key also falls back to the defaults.
        context.getSharedPreferences("instabug", 0).edit().putString("network_diagnostics_wrapper", "{oops").commit()
        assertEquals(fresh, cache.getWrapper())
        // A null context gives the defaults instead of throwing.
        assertEquals(fresh, SharedPreferencesNetworkDiagnosticsCache { null }.getWrapper())
    }

    @Test
    fun pixelCopyHandlerRunsOnItsThread() {
        val thread = CompletableFuture<String>()
        // Records the name of the thread the task runs on; get waits up to 5 seconds.
        PixelCopyHandlers.handler.post { thread.complete(Thread.currentThread().name) }
        assertEquals("PixelCopy", thread.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun networkLogEndDefaultsTheException() {
        val ended = mutableListOf<Exception?>()
        val repository = object : NetworkLogRepository {
            override fun createLog(call: Call) = NetworkLog()
            override fun end(call: Call, exception: Exception?) { ended.add(exception) }
            override fun updateLog(call: Call) = NetworkLog()
            override fun toResult(call: Call) = kotlin.Pair(1, 2)
        }
        val call = OkHttpClient().newCall(Request.Builder().url("http://localhost/").build())
        val exception = IllegalStateException()
        // With 0 as the fourth argument the exception is passed on; with 2, end receives null.
        NetworkLogRepository.Defaults.end(repository, call, exception, 0, null)
        NetworkLogRepository.Defaults.end(repository, call, exception, 2, null)
        assertSame(exception, ended[0])
        assertNull(ended[1])
        // A non-null fifth argument makes end throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) {
            NetworkLogRepository.Defaults.end(repository, call, exception, 0, Any())
        }
    }
}
