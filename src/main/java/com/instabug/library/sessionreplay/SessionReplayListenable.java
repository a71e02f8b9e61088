package com.instabug.library.sessionreplay;

/**
 * Interface for listenable session replay operation.
 * <p>
 * This interface allows setting a listener that can be notified of the completion of a session replay operation.
 * </p>
 */
public interface SessionReplayListenable extends SessionReplayListener {

    /**
     * Sets the listener to be notified when the session replay operation is complete.
     *
     * @param listener The listener to be set.
     */
    void setListener(SessionReplayListener listener);
}
