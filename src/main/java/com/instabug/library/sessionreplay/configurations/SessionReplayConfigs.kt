/*
 * Exposes the values that gate and bound recording: availability and enabled flags, sampling, size
 * and count limits, and sync timing, together with setters for the repro, user-step and log flags.
 * Because it extends ReproConfigurationsProvider, ReproCapturingProxy.evaluate can read the repro
 * flags from it, and SessionConfigurations reads isReproScreenshotsEnabled from it.
 */
package com.instabug.library.sessionreplay.configurations

import com.instabug.library.visualusersteps.ReproConfigurationsProvider

/**
 * Session replay's configurations: the server's flags and limits, and the repro flags.
 */
interface SessionReplayConfigs : ReproConfigurationsProvider {
    val isSrAvailable: Boolean
    val isNetworkLogsAvailable: Boolean
    val isIbgLogsAvailable: Boolean
    val isUserStepsAvailable: Boolean
    val syncIntervalMinutes: Int
    /**
     * Writable, unlike the sync interval, so the time of the last sync can be recorded through it.
     */
    var lastSyncTime: Long
    fun getInternalSessionLinkPrefixOrNull(): String?
    fun handle(modesMap: Map<Int, Int>)
    val isScreenshotsAvailable: Boolean
    val isLogsAvailable: Boolean
    val isReproFlagEnabled: Boolean
    var isReproScreenshotsModeEnabled: Boolean
    var isReproStepsModeEnabled: Boolean
    val reproProxyAuthId: Int
    fun setReproStepsEnabled(enabled: Boolean)
    fun setReproScreenshotsEnabled(enabled: Boolean)
    val isReproStepsAllowed: Boolean
    val isUserStepsFlagEnabled: Boolean
    val isNetworkLogsEnabled: Boolean
    val isUserStepsEnabled: Boolean
    var isMonitoringAvailable: Boolean
    var dependOnSessionV3: Boolean
    val isIbgLogsEnabled: Boolean
    fun setReproFlagEnabled(enabled: Boolean)
    fun setUserStepsFlagEnabled(enabled: Boolean)
    fun setLogsFlagEnabled(enabled: Boolean)
    fun setReproStepsFlagEnabled(enabled: Boolean)
    val samplingRateSeconds: Int
    val maxSessionSizeMb: Float
    val maxScreenshotsSizePerSessionMb: Float
    val screenshotsCompressionQualityFraction: Float
    val maxSdkSizeMb: Float
    val maxLogsCount: Int
    fun getLogLimitForType(logType: String): Int
    /**
     * Takes the new configuration as a raw string rather than as parsed JSON.
     */
    fun updateConfigurations(newConfig: String)
}
