package com.instabug.library.networkv2.limitation

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.networkv2.RequestException
import com.instabug.library.sessionreplay.SessionMetadata
import com.instabug.library.util.TimeUtils
import org.json.JSONObject

/**
 * Holds a feature's uploads back while the backend's rate limit lasts, cleaning up each session it
 * holds back; the limit's end is kept in the core preferences.
 */
internal class RateLimiter private constructor(
    feature: RateLimitedFeature,
    private val onCleanup: (SessionMetadata) -> Unit
) {
    /**
     * Epoch milliseconds, 0 when no limit holds. It is kept in the core preferences under a
     * per-feature key.
     */
    private var limitedUntil: Long by CoreServiceLocator.corePref("rate_limited_until_${feature.name.lowercase()}" to 0L)

    /**
     * True, after cleaning the session up, while a limit holds.
     */
    fun applyIfPossible(session: SessionMetadata): Boolean =
        (TimeUtils.currentTimeMillis() < limitedUntil).also { if (it) onCleanup(session) }

    /**
     * True for a 429 reply, after recording how long the limit holds and cleaning the session up.
     */
    fun inspect(throwable: Throwable, session: SessionMetadata): Boolean {
        // Any other throwable or status returns false and leaves the stored limit and the session
        // alone.
        val response = (throwable as? RequestException)?.response?.takeIf { it.responseCode == 429 } ?: return false
        // A null or empty body, bad JSON, or a missing or non-numeric retry_after gives 0 seconds.
        val retryAfterSeconds = runCatching { JSONObject(response.responseBody.orEmpty()).getLong("retry_after") }
            .getOrDefault(0L)
        // Seconds become milliseconds: retry_after 60 at time T ends the limit at T + 60000. With
        // 0 seconds the limit ends at once, but the session is still cleaned up.
        limitedUntil = TimeUtils.currentTimeMillis() + retryAfterSeconds * 1000
        onCleanup(session)
        return true
    }

    fun reset() {
        // A limit end of 0 is always earlier than the current time, so applyIfPossible returns
        // false from now on.
        limitedUntil = 0L
    }

    companion object {
        fun create(feature: RateLimitedFeature, onCleanup: (SessionMetadata) -> Unit) = RateLimiter(feature, onCleanup)
    }
}
