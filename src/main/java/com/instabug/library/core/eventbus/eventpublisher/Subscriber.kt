package com.instabug.library.core.eventbus.eventpublisher

/**
 * Told each event posted where it subscribed.
 */
fun interface Subscriber<T> {
    /**
     * Called on the posting thread. A throw here stops delivery to the subscribers after this one.
     */
    fun onNewEvent(event: T)
}
