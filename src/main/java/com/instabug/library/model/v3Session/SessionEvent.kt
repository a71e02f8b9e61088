package com.instabug.library.model.v3Session

/**
 * What the V3 session manager is told.
 */
sealed class SessionEvent {
    /**
     * A start defaults to the foreground.
     */
    class Start(val isBackground: Boolean = false) : SessionEvent()

    class Stop : SessionEvent()
}
