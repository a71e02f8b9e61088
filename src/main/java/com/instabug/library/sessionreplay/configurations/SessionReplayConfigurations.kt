/*
 * Keeps the session replay settings. Values from a JSON configuration string are written through
 * CoreServiceLocator.corePref delegates keyed by SessionReplayPrefKeys, while the repro and logs
 * flags are plain fields that start as true. updateConfigurations parses the string, applies the
 * top-level log character limits, then applies the nested "session_replay" object, using a fixed
 * default for each missing key. Most public getters AND a configured availability with a runtime
 * flag, so a feature counts as enabled only when both allow it. handle and the set...Enabled
 * methods change only the runtime fields, never the stored values.
 */
package com.instabug.library.sessionreplay.configurations

import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.sessionreplay.SessionReplayPrefKeys
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

internal class SessionReplayConfigurations : SessionReplayConfigs {
    // region Session Replay
    private var srAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.enabled)

    /**
     * Filled from "sync_interval_min", which falls back to 360 when absent, and exposed as
     * syncIntervalMinutes.
     */
    private var srSyncInterval: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.syncInterval)

    private var networkLogsAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.network)

    /**
     * Filled from the root key "network_log_char_limit", default 10 * 1024 = 10240.
     * getLogLimitForType returns it for "NETWORK_LOG".
     */
    var networkLogLimit: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.networkLimit)
        private set

    private var ibgLogsAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.instabugLog)

    /**
     * Filled from the root key "instabug_log_char_limit", default 500. getLogLimitForType returns
     * it for "IBG_LOG".
     */
    var ibgLogsLimit: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.instabugLogLimit)
        private set

    private var userStepsAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.userSteps)

    private var screenshotsAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.screenshots)

    override val isSrAvailable: Boolean
        get() = srAvailable

    override val isNetworkLogsAvailable : Boolean
        get() = networkLogsAvailable

    override val isIbgLogsAvailable : Boolean
        get() = ibgLogsAvailable

    override val isUserStepsAvailable: Boolean
        get() = userStepsAvailable

    override val syncIntervalMinutes: Int
        get() = srSyncInterval

    /**
     * Unlike the other stored values, this one is writable from outside, and updateConfigurations
     * never changes it.
     */
    override var lastSyncTime: Long by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.lastSyncTime)

    override fun getInternalSessionLinkPrefixOrNull(): String? {
        val value = internalSessionLinkPrefix
        // "broken_link" is the value stored when the JSON has no "url", so a missing url reads
        // back as null.
        return if (value == "broken_link") null else value
    }

    override fun handle(modesMap: Map<Int, Int>) {
        // Only key 4 is read, and an absent key changes nothing. Mode 0 or below disables both
        // steps and screenshots, 1 enables steps only, and 2 or above enables both. For example,
        // mode 1 gives stepsEnabled true and screenshotsEnabled false.
        modesMap[4]?.let { mode ->
            val stepsEnabled = mode > 0
            isReproStepsModeEnabled = stepsEnabled
            // The mode property and the private enabled field are set together. The
            // isRepro...Enabled getters read only the private field.
            setReproStepsEnabled(stepsEnabled)
            val screenshotsEnabled = mode > 1
            isReproScreenshotsModeEnabled = screenshotsEnabled
            setReproScreenshotsEnabled(screenshotsEnabled)
        }
    }

    // endregion

    // region Experimental Configs

    private var internalSessionLinkPrefix: String by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.sessionLink)

    // endregion

    // region Repro Steps Configs

    private var reproStepsFlag: Boolean = true

    /**
     * Like the other flags in this region, it is not stored through corePref, so each new instance
     * starts with true until its setter runs.
     */
    private var userStepsFlag: Boolean = true

    override val isScreenshotsAvailable: Boolean
        get() = screenshotsAvailable

    override val isLogsAvailable: Boolean
        get() = logsFlag

    private var logsFlag: Boolean = true

    private var reproFlag: Boolean = true

    override val isReproFlagEnabled: Boolean
        get() = reproFlag

    override var isReproScreenshotsModeEnabled: Boolean = true

    override var isReproStepsModeEnabled: Boolean = true

    override val reproProxyAuthId: Int
        get() = 3

    private var reproStepsEnabled : Boolean = true
    /**
     * Both this flag and isReproStepsAllowed must hold, so when "enabled" was false in the JSON,
     * steps stay off whatever handle sets.
     */
    override val isReproStepsEnabled: Boolean
        get() = reproStepsEnabled && isReproStepsAllowed

    override fun setReproStepsEnabled(enabled: Boolean) {
        reproStepsEnabled = enabled
    }

    private var reproScreenshotsEnabled : Boolean = true
    /**
     * Screenshots also need the "screenshots" availability from the JSON. For example, with mode 2
     * but "screenshots": false, this is false.
     */
    override val isReproScreenshotsEnabled: Boolean
        get() = reproScreenshotsEnabled && isReproStepsAllowed && isScreenshotsAvailable

    override fun setReproScreenshotsEnabled(enabled: Boolean) {
        reproScreenshotsEnabled = enabled
    }

    /**
     * srAvailable comes from "enabled" in the JSON, which defaults to false, so a config without
     * that key turns off all repro features gated here.
     */
    override val isReproStepsAllowed: Boolean
        get() = reproStepsFlag && isSrAvailable

    override val isUserStepsFlagEnabled: Boolean
        get() = userStepsFlag

    /**
     * This getter is gated by the flag set through setUserStepsFlagEnabled, not by a
     * network-specific flag.
     */
    override val isNetworkLogsEnabled: Boolean
        get() = isNetworkLogsAvailable && isUserStepsFlagEnabled

    /**
     * This getter is gated by logsFlag, set through setLogsFlagEnabled.
     */
    override val isUserStepsEnabled: Boolean
        get() = isUserStepsAvailable && isLogsAvailable

    // endregion

    // region Monitoring
    override var isMonitoringAvailable: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.monitoringAvailable)
    /**
     * Stored from "depend_sync_v3", default true.
     */
    override var dependOnSessionV3: Boolean by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.dependSyncV3)

    // endregion

    override val isIbgLogsEnabled: Boolean
        get() = isIbgLogsAvailable && isReproFlagEnabled

    /**
     * reproFlag feeds isReproFlagEnabled and therefore isIbgLogsEnabled.
     */
    override fun setReproFlagEnabled(enabled: Boolean) {
        reproFlag = enabled
    }

    override fun setUserStepsFlagEnabled(enabled: Boolean) {
        userStepsFlag = enabled
    }

    override fun setLogsFlagEnabled(enabled: Boolean) {
        logsFlag = enabled
    }

    override fun setReproStepsFlagEnabled(enabled: Boolean) {
        reproStepsFlag = enabled
    }

    // Named apart, on the JVM, from the setters of the delegated properties.
    @JvmName("applySrAvailable")
    private fun setSrAvailable(isAvailable: Boolean) {
        srAvailable = isAvailable
    }

    @JvmName("applySrSyncInterval")
    private fun setSrSyncInterval(interval: Int) {
        srSyncInterval = interval
    }

    @JvmName("applyNetworkLogsAvailable")
    private fun setNetworkLogsAvailable(isAvailable: Boolean) {
        networkLogsAvailable = isAvailable
    }

    @JvmName("applyIbgLogsAvailable")
    private fun setIbgLogsAvailable(isAvailable: Boolean) {
        ibgLogsAvailable = isAvailable
    }

    @JvmName("applyUserStepsAvailable")
    private fun setUserStepsAvailable(isAvailable: Boolean) {
        userStepsAvailable = isAvailable
    }

    @JvmName("applyScreenshotsAvailable")
    private fun setScreenshotsAvailable(isAvailable: Boolean) {
        screenshotsAvailable = isAvailable
    }

    @JvmName("applyNetworkLogLimit")
    private fun setNetworkLogLimit(limit: Int) {
        networkLogLimit = limit
    }

    @JvmName("applyIbgLogsLimit")
    private fun setIbgLogsLimit(limit: Int) {
        ibgLogsLimit = limit
    }

    @JvmName("applyInternalSessionLinkPrefix")
    private fun setInternalSessionLinkPrefix(prefix: String) {
        internalSessionLinkPrefix = prefix
    }

    private var samplingRate: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.samplingRate)

    override val samplingRateSeconds: Int
        get() = samplingRate

    @JvmName("applySamplingRate")
    private fun setSamplingRate(rate: Int) {
        samplingRate = rate
    }

    private var maxSessionSize: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.maxSessionMb)

    override val maxSessionSizeMb: Float
        get() = maxSessionSize

    @JvmName("applyMaxSessionSize")
    private fun setMaxSessionSize(size: Float) {
        maxSessionSize = size
    }

    private var maxScreenshotsSizePerSession: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.maxSessionScreenshotsMb)

    override val maxScreenshotsSizePerSessionMb: Float
        get() = maxScreenshotsSizePerSession

    @JvmName("applyMaxScreenshotsSizePerSession")
    private fun setMaxScreenshotsSizePerSession(size: Float) {
        maxScreenshotsSizePerSession = size
    }

    private var screenshotsCompressionQuality: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.screenshotsCompression)

    override val screenshotsCompressionQualityFraction: Float
        get() = screenshotsCompressionQuality

    @JvmName("applyScreenshotsCompressionQuality")
    private fun setScreenshotsCompressionQuality(quality: Float) {
        screenshotsCompressionQuality = quality
    }

    private var maxSDKSize: Float by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.maxSdkMb)

    override val maxSdkSizeMb: Float
        get() = maxSDKSize

    private fun setMaxSdkSize(size: Float) {
        maxSDKSize = size
    }

    private var maxLogs: Int by CoreServiceLocator.corePref(SessionReplayPrefKeys.instance.maxLogs)

    override val maxLogsCount: Int
        get() = maxLogs

    @JvmName("applyMaxLogs")
    private fun setMaxLogs(logs: Int) {
        maxLogs = logs
    }

    /**
     * Any type other than the two named ones has no limit, because Int.MAX_VALUE is returned.
     */
    override fun getLogLimitForType(logType: String): Int {
        return when (logType) {
            "IBG_LOG" -> ibgLogsLimit
            "NETWORK_LOG" -> networkLogLimit
            else -> Int.MAX_VALUE
        }
    }

    /**
     * A malformed string makes the JSONObject constructor throw before any setter runs. If a later
     * step throws, values applied before it stay applied. Errors are reported through
     * InstabugCore.reportError and logged under "IBG-Core", never rethrown.
     */
    override fun updateConfigurations(newConfig: String) {
        runCatching {
            // Log limits are applied from the root object first, and the same object is then
            // searched for "session_replay".
            applySessionReplayJson(applyLogLimits(JSONObject(newConfig)))
        }.onFailure { t ->
            val uncaughtExceptionMessage = constructErrorMessage(
                "Something Went Wrong While Handling Session Replay Configurations Change",
                t
            )
            InstabugCore.reportError(t, uncaughtExceptionMessage)
            InstabugSDKLogger.e(
                "IBG-Core",
                uncaughtExceptionMessage,
                t
            )
        }
    }

    /**
     * When "session_replay" is missing or is not an object, nothing here changes and null is
     * returned. updateConfigurations ignores the return value.
     */
    private fun applySessionReplayJson(dataJsonObject: JSONObject): JSONObject? {
        val jsonObject = dataJsonObject.optJSONObject("session_replay")
        jsonObject?.let { srJson ->
            setSrAvailable(srJson.optBoolean("enabled", false))
            setSrSyncInterval(srJson.optInt("sync_interval_min", 360))
            setNetworkLogsAvailable(srJson.optBoolean("network", true))
            setUserStepsAvailable(srJson.optBoolean("user_steps", true))
            setScreenshotsAvailable(srJson.optBoolean("screenshots", true))
            // With the default of 0.25, QualityBitmapCompressor encodes at quality 25.
            setScreenshotsCompressionQuality(srJson.optDouble("screenshots_compression", 0.25).toFloat())
            setIbgLogsAvailable(srJson.optBoolean("instabug_log", true))
            setMaxSdkSize(srJson.optDouble("max_sdk_mb", 50.0).toFloat())
            setMaxLogs(srJson.optInt("max_logs", 500))
            setSamplingRate(srJson.optInt("sampling_rate", 30))
            setMaxSessionSize(srJson.optDouble("max_session_mb", 15.0).toFloat())
            setMaxScreenshotsSizePerSession(srJson.optDouble("max_session_screenshots_mb", 2.0).toFloat())
            setDependOnV3ConfigFetch(srJson.optBoolean("depend_sync_v3", true))
            setMonitoringEnabled(srJson.optBoolean("monitoring_metadata_enabled", true))
            // The fallback "broken_link" is later mapped to null by
            // getInternalSessionLinkPrefixOrNull.
            val url = srJson.optString("url", "broken_link")
            setInternalSessionLinkPrefix(url)
        }

        return jsonObject
    }

    private fun setDependOnV3ConfigFetch(setDependencyValue: Boolean) {
        dependOnSessionV3 = setDependencyValue
    }

    private fun setMonitoringEnabled(monitoringEnabled: Boolean) {
        isMonitoringAvailable = monitoringEnabled
    }

    /**
     * These limits are read from the root object, not from "session_replay", so they update even
     * when that object is missing. A missing key resets its limit to the default.
     */
    private fun applyLogLimits(jsonObject: JSONObject): JSONObject {
        setNetworkLogLimit(jsonObject.optInt("network_log_char_limit", 10 * 1024))
        setIbgLogsLimit(jsonObject.optInt("instabug_log_char_limit", 500))
        return jsonObject
    }
}
