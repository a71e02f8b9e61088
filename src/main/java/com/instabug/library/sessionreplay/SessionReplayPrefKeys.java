package com.instabug.library.sessionreplay;

import preferences.IntPair;
import preferences.PairFactory;

/**
 * Singleton class representing the preference keys for the SessionReplay feature.
 */
public final class SessionReplayPrefKeys {
    /**
     * Session replay stays off by default (false); the other feature switches in this class
     * default to true.
     */
    private static final IntPair enabled = PairFactory.create("session_replay_enabled", false);
    private static final IntPair network = PairFactory.create("session_replay_network", true);
    /**
     * Default network limit is 10240; changing any key string here leaves values stored under the
     * old key unread.
     */
    private static final IntPair networkLimit = PairFactory.create("session_replay_network_limit", 10240);
    private static final IntPair instabugLog = PairFactory.create("session_replay_instabug_log", true);
    private static final IntPair instabugLogLimit = PairFactory.create("session_replay_instabug_log", 500);
    private static final IntPair userSteps = PairFactory.create("session_replay_user_steps", true);
    private static final IntPair syncInterval = PairFactory.create("session_replay_sync_interval", 360);
    /**
     * The default is a long (0L), unlike the int defaults around it, so it matches the long epoch
     * timestamps passed to setLastSyncTime.
     */
    private static final IntPair lastSyncTime = PairFactory.create("session_replay_last_sync_time", 0L);
    private static final IntPair screenshots = PairFactory.create("session_replay_screenshots", true);
    /**
     * Compression defaults to 0.25f; the megabyte limits below are floats too, e.g. 50.0f for the
     * SDK, 15.0f per session and 2.0f for session screenshots.
     */
    private static final IntPair screenshotsCompression = PairFactory.create("session_replay_screenshots_compression", 0.25f);
    private static final IntPair maxSdkMb = PairFactory.create("session_replay_max_sdk_mb", 50.0f);
    private static final IntPair maxLogs = PairFactory.create("session_replay_max_logs", 500);
    private static final IntPair samplingRate = PairFactory.create("session_replay_sampling_rate", 30);
    private static final IntPair maxSessionMb = PairFactory.create("session_replay_max_session_mb", 15.0f);
    private static final IntPair maxSessionScreenshotsMb = PairFactory.create("session_replay_max_session_screenshots_mb", 2.0f);
    /**
     * Unlike the other keys, this one has no session_replay prefix, so it must be kept exactly as
     * written to read stored values.
     */
    private static final IntPair dependSyncV3 = PairFactory.create("depend_sync_v3", true);
    private static final IntPair monitoringAvailable = PairFactory.create("session_replay_monitoring_available", true);

    /**
     * The default is the string "broken_link", so a missing link yields that text rather than an
     * empty value.
     */
    private static final IntPair sessionLink = PairFactory.create("sr_session_link", "broken_link");

    /**
     * Created eagerly; the pairs are static, so every getter hands out the same shared pair
     * objects.
     */
    public static final SessionReplayPrefKeys instance = new SessionReplayPrefKeys();

    // Private constructor to prevent instantiation
    private SessionReplayPrefKeys() {}

    public IntPair getDependSyncV3() {
        return dependSyncV3;
    }

    public IntPair getInstabugLogLimit() {
        return instabugLogLimit;
    }

    public IntPair getMaxSessionScreenshotsMb() {
        return maxSessionScreenshotsMb;
    }

    public IntPair getMaxSessionMb() {
        return maxSessionMb;
    }


    public IntPair getMonitoringAvailable() {
        return monitoringAvailable;
    }

    public IntPair getNetworkLimit() {
        return networkLimit;
    }

    public IntPair getScreenshotsCompression() {
        return screenshotsCompression;
    }

    public IntPair getScreenshots() {
        return screenshots;
    }

    public IntPair getSessionLink() {
        return sessionLink;
    }

    public IntPair getEnabled() {
        return enabled;
    }

    public IntPair getInstabugLog() {
        return instabugLog;
    }

    public IntPair getLastSyncTime() {
        return lastSyncTime;
    }

    public IntPair getMaxLogs() {
        return maxLogs;
    }

    public IntPair getMaxSdkMb() {
        return maxSdkMb;
    }

    public IntPair getNetwork() {
        return network;
    }

    public IntPair getSamplingRate() {
        return samplingRate;
    }

    public IntPair getSyncInterval() {
        return syncInterval;
    }

    public IntPair getUserSteps() {
        return userSteps;
    }
}
