/*
 * Defines the session replay preference entries as Kotlin pairs, each a storage key and its
 * default value, held in static constants and exposed through getters on one eagerly created
 * instance. Because the fields are static and final and Kotlin pairs are immutable, every getter
 * returns the same pair on each call, and nothing here changes after class loading.
 */
package com.instabug.library.sessionreplay;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Singleton class representing the preference keys for the SessionReplay feature.
 */
public final class SessionReplayPrefKeys {
    /**
     * Session replay itself defaults to off, while the recording toggles below (network, logs,
     * user steps, screenshots, monitoring, sync v3) default to on.
     */
    private static final Pair<String, Boolean> enabled = TuplesKt.to("session_replay_enabled", false);
    private static final Pair<String, Boolean> network = TuplesKt.to("session_replay_network", true);
    private static final Pair<String, Integer> networkLimit = TuplesKt.to("session_replay_network_limit", 10240);
    private static final Pair<String, Boolean> instabugLog = TuplesKt.to("session_replay_instabug_log", true);
    private static final Pair<String, Integer> instabugLogLimit = TuplesKt.to("session_replay_instabug_log_limit", 500);
    private static final Pair<String, Boolean> userSteps = TuplesKt.to("session_replay_user_steps", true);
    private static final Pair<String, Integer> syncInterval = TuplesKt.to("session_replay_sync_interval", 360);
    private static final Pair<String, Long> lastSyncTime = TuplesKt.to("session_replay_last_sync_time", 0L);
    private static final Pair<String, Boolean> screenshots = TuplesKt.to("session_replay_screenshots", true);
    private static final Pair<String, Float> screenshotsCompression = TuplesKt.to("session_replay_screenshots_compression", 0.25f);
    /**
     * The three float sizes share the _mb suffix in their keys, and their defaults are ordered:
     * per-session screenshots (2.0) is below per-session (15.0), which is below the SDK-wide limit
     * (50.0).
     */
    private static final Pair<String, Float> maxSdkMb = TuplesKt.to("session_replay_max_sdk_mb", 50.0f);
    private static final Pair<String, Integer> maxLogs = TuplesKt.to("session_replay_max_logs", 500);
    private static final Pair<String, Integer> samplingRate = TuplesKt.to("session_replay_sampling_rate", 30);
    private static final Pair<String, Float> maxSessionMb = TuplesKt.to("session_replay_max_session_mb", 15.0f);
    private static final Pair<String, Float> maxSessionScreenshotsMb = TuplesKt.to("session_replay_max_session_screenshots_mb", 2.0f);
    /**
     * Unlike the others, this key and sr_session_link below lack the session_replay_ prefix, so
     * anything that selects keys by that prefix would miss them.
     */
    private static final Pair<String, Boolean> dependSyncV3 = TuplesKt.to("depend_sync_v3", true);
    private static final Pair<String, Boolean> monitoringAvailable = TuplesKt.to("session_replay_monitoring_available", true);

    /**
     * The only entry whose default value is a String.
     */
    private static final Pair<String, String> sessionLink = TuplesKt.to("sr_session_link", "broken_link");

    /**
     * Created eagerly at class initialization; since the getters only read static fields, the
     * instance carries no state of its own.
     */
    public static final SessionReplayPrefKeys instance = new SessionReplayPrefKeys();

    // Private constructor to prevent instantiation
    private SessionReplayPrefKeys() {}

    /**
     * Each getter returns the shared static pair rather than a copy, so every caller reads the key
     * and default from the same immutable object.
     */
    public Pair<String, Boolean> getDependSyncV3() {
        return dependSyncV3;
    }

    public Pair<String, Integer> getInstabugLogLimit() {
        return instabugLogLimit;
    }

    public Pair<String, Float> getMaxSessionScreenshotsMb() {
        return maxSessionScreenshotsMb;
    }

    public Pair<String, Float> getMaxSessionMb() {
        return maxSessionMb;
    }


    public Pair<String, Boolean> getMonitoringAvailable() {
        return monitoringAvailable;
    }

    public Pair<String, Integer> getNetworkLimit() {
        return networkLimit;
    }

    public Pair<String, Float> getScreenshotsCompression() {
        return screenshotsCompression;
    }

    public Pair<String, Boolean> getScreenshots() {
        return screenshots;
    }

    public Pair<String, String> getSessionLink() {
        return sessionLink;
    }

    public Pair<String, Boolean> getEnabled() {
        return enabled;
    }

    public Pair<String, Boolean> getInstabugLog() {
        return instabugLog;
    }

    public Pair<String, Long> getLastSyncTime() {
        return lastSyncTime;
    }

    public Pair<String, Integer> getMaxLogs() {
        return maxLogs;
    }

    public Pair<String, Float> getMaxSdkMb() {
        return maxSdkMb;
    }

    public Pair<String, Boolean> getNetwork() {
        return network;
    }

    public Pair<String, Integer> getSamplingRate() {
        return samplingRate;
    }

    public Pair<String, Integer> getSyncInterval() {
        return syncInterval;
    }

    public Pair<String, Boolean> getUserSteps() {
        return userSteps;
    }
}
