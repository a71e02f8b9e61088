package com.instabug.library.core.eventbus.coreeventbus

import com.instabug.library.core.eventbus.eventpublisher.Subscriber
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Delivers each posted core event to every subscriber, on the posting thread.
 */
object IBGCoreEventBus {

    /**
     * A set, so subscribing twice adds the subscriber once. A post iterates a snapshot, so
     * subscribing during a post is allowed.
     */
    private val subscribers = CopyOnWriteArraySet<Subscriber<IBGSdkCoreEvent>>()

    fun subscribe(subscriber: Subscriber<IBGSdkCoreEvent>) {
        subscribers.add(subscriber)
    }

    fun post(event: IBGSdkCoreEvent) {
        subscribers.forEach { it.onNewEvent(event) }
    }
}
