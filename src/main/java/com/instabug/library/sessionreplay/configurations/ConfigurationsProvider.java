package com.instabug.library.sessionreplay.configurations;

import com.instabug.library.visualusersteps.ReproConfigurationsProvider;

/**
 * Interface for session replay configurations.
 */
public interface ConfigurationsProvider extends ReproConfigurationsProvider {

    /**
     * Check if session replay network recording  is available or not.
     *
     * @return true if network recording is enabled, false otherwise.
     */
    boolean isNetworkEnabled();

    /**
     * Check if session replay instabug logs recording is available or not.
     *
     * @return true if instabug logs recording is enabled, false otherwise.
     */
    boolean isInstabugLogEnabled();

    /**
     * Get the sampling rate for session replay.
     *
     * @return The sampling rate.
     */
    int getSamplingRate();

    /**
     * Get the synchronization interval for session replay.
     *
     * @return The synchronization interval.
     */
    int getSyncInterval();

    /**
     * Get the compression rate for screenshots.
     *
     * @return The screenshots compression rate.
     */
    float getScreenshotsCompression();

    /**
     * Get the maximum number of logs.
     *
     * @return The maximum number of logs.
     */
    int getMaxLogs();

    /**
     * Check if session replay user steps are available or not.
     *
     * @return true if user steps are enabled, false otherwise.
     */
    boolean isUserStepsEnabled();

    /**
     * Check if session replay is dependent on sync v3 or not.
     *
     * @return true if dependent on sync v3, false otherwise.
     */
    boolean isDependSyncV3();

    /**
     * Check if session replay screenshots are available or not.
     *
     * @return true if screenshots are enabled, false otherwise.
     */
    boolean isScreenshotsEnabled();

    /**
     * Check if session replay is enabled or not.
     *
     * @return true if session replay is enabled, false otherwise.
     */
    boolean isSessionReplayEnabled();

    /**
     * Set whether network recording is enabled or not.
     *
     * @param value true to enable network recording, false to disable.
     */
    void setNetworkEnabled(boolean value);

    /**
     * Set whether user steps recording is enabled or not.
     *
     * @param value true to enable user steps recording, false to disable.
     */
    void setUserStepsEnabled(boolean value);


    /**
     * Check if monitoring is available or not.
     *
     * @return true if monitoring is available, false otherwise.
     */
    boolean isMonitoringAvailable();

    /**
     * Get the last synchronization time.
     *
     * @return The last synchronization time.
     */
    long getLastSyncTime();

    /**
     * Check if recording is active or not.
     *
     * @return true if recording is active, false otherwise.
     */
    boolean isRecordingActive();

    /**
     * Check if the session is within its size limit.
     *
     * @return true if within the limit, false otherwise.
     */
    boolean isWithinSessionLimit();

    /**
     * Check if uploading is pending or not.
     *
     * @return true if uploading is pending, false otherwise.
     */
    boolean isUploadPending();

    /**
     * Check if it's time to sync.
     *
     * @return true if it's time to sync, false otherwise.
     */
    boolean isSyncNeeded();

    /**
     * Set whether session replay is enabled or not.
     *
     * @param value true to enable session replay, false to disable.
     */
    void setSessionReplayEnabled(boolean value);

    /**
     * Get the maximum storage limit for the SDK in MB.
     *
     * @return The storage limit for the SDK in MB.
     */
    float getMaxSdkMb();

    /**
     * Set the last synchronization time.
     *
     * @param epochTimeStamp The epoch time in milliseconds.
     */
    void setLastSyncTime(long epochTimeStamp);

    /**
     * Set whether screenshots recording is enabled or not.
     *
     * @param value true to enable screenshots recording, false to disable.
     */
    void setScreenshotsEnabled(boolean value);

    /**
     * Maximum size of one session in MB, as a float, like getMaxSdkMb, which limits SDK storage as
     * a whole.
     */
    float getMaxSessionMb();

    /**
     * Check if session replay logs recording is available or not.
     *
     * @return true if logs recording is enabled, false otherwise.
     */
    boolean isLogsEnabled();

    /**
     * Get the session link.
     *
     * @return the session link.
     */
    String getSessionLink();

    /**
     * Check if attachment upload is enabled or not.
     *
     * @return true if attachment upload is enabled, false otherwise.
     */
    boolean isAttachmentUploadEnabled();

    /**
     * Check if crash report is enabled or not.
     *
     * @return true if crash report is enabled, false otherwise.
     */
    boolean isCrashReportEnabled();

    /**
     * Check if opt out is enabled or not.
     *
     * @return true if opt out is enabled, false otherwise.
     */
    boolean isOptedOut();

    /**
     * A separate check from isScreenshotsEnabled; the two are distinct calls and the caller must
     * pick the one it needs.
     */
    boolean isSessionScreenshotsEnabled();

    /**
     * Maximum size of a session's screenshots in MB, as a float, like getMaxSessionMb.
     */
    float getMaxSessionScreenshotsMb();
}
