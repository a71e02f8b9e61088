package com.instabug.library.sessionreplay;

/**
 * Interface for listening to the boolean result of the session replay operation.
 */
public interface SessionReplayListener {

    /**
     * Callback method to be invoked when the session replay operation is complete.
     *
     * @param result Boolean result of the operation.
     */
    void onResult(boolean result);
}
