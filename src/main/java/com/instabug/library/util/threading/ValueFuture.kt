/*
 * Backs a Future with a one-slot queue: the first offerValue or cancel fills the slot, and later
 * offers fail and return false. A filled value runs the inner FutureTask, which reads the slot so
 * that get() returns it; cancel cancels that task instead, so get() throws CancellationException.
 */
package com.instabug.library.util.threading

import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// A future completed at most once, either with a value or by cancellation.
class ValueFuture : Future<Any?> {
    private sealed class Signal {
        abstract val value: Any?

        class Value(override val value: Any?) : Signal()
        object Cancelled : Signal() {
            override val value get() = throw CancellationException()
        }
    }

    /**
     * Capacity 1 lets offer succeed only once, which makes completion single-shot.
     */
    private val signals: LinkedBlockingQueue<Signal> = LinkedBlockingQueue(1)
    private val task: FutureTask<Any?> = FutureTask {
        requireNotNull(signals.peek()).value
    }

    fun offerValue(value: Any?): Boolean = signals.offer(Signal.Value(value)).also { success ->
        if (success) {
            task.run()
        }
    }

    /**
     * Blocks on the given future's get() before offering its value.
     */
    fun offerResult(value: Future<*>) = offerValue(value.get())

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        signals.offer(Signal.Cancelled).also { success ->
            if (success) {
                task.cancel(mayInterruptIfRunning)
            }
        }

    override fun get(): Any? = task.get()
    override fun get(timeout: Long, unit: TimeUnit): Any? = task.get(timeout, unit)

    override fun isCancelled(): Boolean = signals.peek() == Signal.Cancelled

    override fun isDone(): Boolean = !signals.isEmpty()
}
