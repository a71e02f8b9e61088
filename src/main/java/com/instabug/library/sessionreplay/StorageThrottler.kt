/*
 * Throttles session-replay storage by keeping running byte counts for logs, screenshots and
 * everything stored, plus a count of logs per cool-down window. enable must run before anything is
 * accepted; it resets the per-session counters and loads the aggregate size, and disable turns
 * every status back to 64. getLogStatus and getStatus decide each item, and the write callbacks
 * then add the bytes actually written.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.sessionreplay.model.SessionReplayLog
import com.instabug.library.util.TimeUtils
import com.instabug.library.util.extenstions.logInfo
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/**
 * Status codes: 32 accepted, 64 disabled, 129 aggregate limit reached,
 * 130 size limit reached, 131 on cool down.
 */
internal open class StorageThrottler(
    private val configurations: SessionReplayConfigs,
) : LoggingController {

    /**
     * Logs written since the last cool-down reset; compared against maxLogsCount.
     */
    private var logsCount = 0
    private var logsSize = 0L
    private var screenshotsSize = 0L
    /**
     * Bytes of logs and screenshots together; unlike the other counters it survives enable when
     * the future yields null.
     */
    private var aggregateSize = 0L
    private var lastCoolDownTime = -1L
    private var ready = false

    private fun Float.toBytes(): Long {
        // Megabytes to bytes, rounded up: 1.5 MB gives 1572864 bytes and 0.1 MB gives 104858.
        return ceil(this * 1024 * 1024).toLong()
    }

    private fun isAggregateLimitReached(): Boolean {
        return (aggregateSize >= configurations.maxSdkSizeMb.toBytes()).also {
            if (it)
                "Logs/Screenshots storing blocked (Max aggregate reached)".logInfo("IBG-SR")
        }
    }

    private fun isOnCoolDown(): Boolean {
        return (logsCount >= configurations.maxLogsCount).also {
            if (it)
                "Logs/Screenshots storing is on cool down".logInfo("IBG-SR")
        }
    }

    private fun isCoolDownExpired(): Boolean {
        return TimeUtils.currentTimeMillis() - lastCoolDownTime >= TimeUnit.SECONDS.toMillis(
            configurations.samplingRateSeconds.toLong()
        )
    }

    private fun isScreenshotEnabled(log: SessionReplayLog): Boolean {
        return log.logType == "SCREENSHOT" && configurations.isReproScreenshotsEnabled
    }

    private fun checkCoolDown(): Boolean {
        // With samplingRateSeconds 10 and maxLogsCount 5, the sixth log within 10 seconds of the
        // last reset gets 131; once 10 seconds pass the count restarts at 0.
        if (isCoolDownExpired()) {
            resetCoolDown()
        }
        return isOnCoolDown()
    }

    private fun isLogTypeEnabled(log: SessionReplayLog): Boolean {
        // Unknown log types are never enabled; screenshot logs here follow the repro-steps flag,
        // while getStatus also needs the repro-screenshots flag.
        return when (log.logType) {
            "IBG_LOG" -> configurations.isIbgLogsEnabled
            "USER_STEP" -> configurations.isUserStepsEnabled
            "SCREENSHOT" -> configurations.isReproStepsEnabled
            "NETWORK_LOG" -> configurations.isNetworkLogsEnabled
            else -> false
        }
    }

    private fun isLogsSizeLimitReached(): Boolean {
        return (logsSize >= configurations.maxSessionSizeMb.toBytes()).also {
            if (it)
                "Logs storing blocked (Max logs/session size reached)".logInfo("IBG-SR")
        }
    }

    private fun isScreenshotsSizeLimitReached(): Boolean {
        return (screenshotsSize >= configurations.maxScreenshotsSizePerSessionMb.toBytes()).also {
            if (it)
                "Screenshots storing blocked (Max screenshots/session size reached)".logInfo("IBG-SR")
        }
    }

    private fun resetCoolDown() {
        lastCoolDownTime = TimeUtils.currentTimeMillis()
        logsCount = 0
    }

    override fun disable() {
        ready = false
    }

    override fun onLogWritten(byteSize: Int) {
        logsCount++
        logsSize += byteSize
        aggregateSize += byteSize
    }

    override fun getStatus(log: SessionReplayLog): Int {
        // Only SCREENSHOT logs can pass; the aggregate limit is checked before the per-session
        // screenshot limit, so reaching both yields 129.
        if (!ready || !isScreenshotEnabled(log)) return 64
        return when {
            isAggregateLimitReached() -> 129
            isScreenshotsSizeLimitReached() -> 130
            else -> 32
        }
    }

    override fun onScreenshotWritten(byteSize: Long) {
        screenshotsSize += byteSize
        aggregateSize += byteSize
    }

    override fun enable(aggregateSize: Future<*>) {
        lastCoolDownTime = TimeUtils.currentTimeMillis()
        logsCount = 0
        logsSize = 0L
        screenshotsSize = 0L
        // get() blocks until the future completes; a null result keeps the previous aggregate.
        this.aggregateSize = (aggregateSize.get() as Long?) ?: this.aggregateSize

        "== Aggregate bytes count -> ${this.aggregateSize / (1024 * 1024)}MB(s)".logInfo("IBG-SR")
        ready = true
    }

    override fun getLogStatus(log: SessionReplayLog): Int {
        if (!ready || !isLogTypeEnabled(log)) return 64
        return when {
            isAggregateLimitReached() -> 129
            isLogsSizeLimitReached() -> 130
            // Checked last, so a log blocked by a size limit never resets an expired cool-down
            // window.
            checkCoolDown() -> 131
            else -> 32
        }
    }
}
