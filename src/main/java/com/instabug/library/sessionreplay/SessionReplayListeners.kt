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
     * Notification iterates a copy taken under the lock, so a listener may be added meanwhile.
     */
    override fun onSessionReplayStateChanged(enabled: Boolean) {
        for (listener in synchronized(this) { listeners.toList() }) {
            listener.onSessionReplayStateChanged(enabled)
        }
    }
}
