package com.instabug.library.sessionreplay;

/**
 * Interface for listenable session replay operation.
 * <p>
 * This interface allows setting a listener that can be notified of the completion of a session replay operation.
 * </p>
 */
public interface SessionReplayListenable extends SessionReplayListener {

    /**
     * Adds a listener to be notified when the session replay feature state changes.
     *
     * @param listener The listener to be added.
     */
    void addListener(SessionReplayListener listener);
}
