package com.instabug.library.sessionreplay;

/**
 * Interface for listening to the boolean result of the session replay operation.
 */
public interface SessionReplayListener {

    /**
     * Callback method to be invoked when the session replay feature is enabled or disabled.
     *
     * @param enabled Whether the feature is enabled.
     */
    void onSessionReplayStateChanged(boolean enabled);
}
