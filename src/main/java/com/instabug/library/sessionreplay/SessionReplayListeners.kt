package com.instabug.library.sessionreplay

internal class SessionReplayListeners : SessionReplayListenable {

    private val listeners = mutableListOf<SessionReplayListener>()

    /**
     * Adding is synchronized and skips duplicates, so each listener is called at most once per
     * change.
     */
    @Synchronized
    override fun addListener(listener: SessionReplayListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Notification is not synchronized, so adding a listener while this loop runs can fail.
     */
    override fun onSessionReplayStateChanged(enabled: Boolean) {
        for (listener in listeners) {
            listener.onSessionReplayStateChanged(enabled)
        }
    }
}
