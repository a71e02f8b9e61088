package com.instabug.library.util.threading

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * An executor that enforces [Runnable] execution in the provided order for a given key. It can be
 * used as wrapper over other [ExecutorService] implementations by providing delegate executor.
 *
 * @param delegate A delegate executor used to run [KeyedTask] items.
 */
internal class KeyedOrderedExecutor(
    private val delegate: ExecutorService
) : OrderedExecutorService, ExecutorService by delegate {

    /**
     * A mapping of keys to the queues of [KeyedTask]s pending for them.
     * Access is guarded by the "OrderedExecutor" lock.
     */
    @Volatile // Not safe for compound Map operations like get + put outside the lock.
    var queues = linkedMapOf<String, LinkedList<KeyedTask>>()
        private set

    // OrderedExecutorService keyed methods
    override fun execute(key: String, runnable: Runnable) = executeOrdered(key, runnable)

    // OrderedExecutorService keyed methods
    override fun <T : Any?> submit(key: String, callable: Callable<T>): Future<T> =
        FutureTask(callable).also {
            executeOrdered(key, it)
        }

    // Overrides ExecutorService methods to be delegated
    override fun execute(runnable: Runnable?) = delegate.execute(runnable)

    override fun <T : Any?> submit(callable: Callable<T>?): Future<T> = delegate.submit(callable)

    override fun <T : Any?> submit(runnable: Runnable?, result: T): Future<T> =
        delegate.submit(runnable, result)

    override fun submit(runnable: Runnable?): Future<*> = delegate.submit(runnable)

    override fun <T : Any?> invokeAny(tasks: MutableCollection<out Callable<T>>?, timeout: Long, unit: TimeUnit?): T =
        delegate.invokeAny(tasks, timeout, unit)

    override fun <T : Any?> invokeAny(tasks: MutableCollection<out Callable<T>>?): T =
        delegate.invokeAny(tasks)

    override fun <T : Any?> invokeAll(
        tasks: MutableCollection<out Callable<T>>?,
        timeout: Long,
        unit: TimeUnit?
    ): MutableList<Future<T>> = delegate.invokeAll(tasks, timeout, unit)

    override fun <T : Any?> invokeAll(tasks: MutableCollection<out Callable<T>>?): MutableList<Future<T>> =
        delegate.invokeAll(tasks)

    override fun shutdownNow(): MutableList<Runnable> = delegate.shutdownNow()

    override fun isTerminated(): Boolean = delegate.isTerminated

    override fun awaitTermination(timeout: Long, unit: TimeUnit?): Boolean =
        delegate.awaitTermination(timeout, unit)

    override fun shutdown() = delegate.shutdown()

    override fun isShutdown(): Boolean = delegate.isShutdown

    // Local methods
    /**
     * Executes a [Runnable] in an order in scope of a given key.
     * Order is defined by submission order for the key.
     * Releasing queue resources occur when all Runnables submitted for a given key are executed.
     * Following submissions to the key after that - doesn't take previous queue for ordering.
     * Multiple keys can be in scope of an executor without limit.
     *
     * @param key A text key to be used for grouping to provide run in order of submission.
     * @param runnable A [Runnable] to be executed in the key group.
     */
    private fun executeOrdered(key: String, runnable: Runnable) {
        // Assigned inside the lock but run outside it, so the delegate is never called while
        // holding the lock on the first submission.
        lateinit var task: KeyedTask
        val isNoQueue: Boolean
        // Locking on a string literal relies on interning: every literal "OrderedExecutor" is the
        // same object, so KeyedTask.run shares this lock, as does any other code locking on that
        // literal.
        synchronized("OrderedExecutor") {
            var queue = queues[key]
            isNoQueue = queue == null

            if (isNoQueue) {
                // The first task for a key runs at once; the queue only holds tasks that arrive
                // while it is still running.
                queues[key] = LinkedList<KeyedTask>()
                queue = queues[key]
            }

            task = KeyedTask(key, runnable, queue)

            if (!isNoQueue) {
                queue?.apply {
                    // Because the read and this check both happen under one lock, queues[key]
                    // cannot be null here, so the execute branch does not run.
                    if (queues[key] == null) {
                        queues[key] = this
                        execute(task)
                    } else {
                        // Queued behind the running task; its finally block will hand this one to
                        // the delegate.
                        offerLast(task)
                    }
                }
            }
        }
        if (isNoQueue) {
            // Calls this class's execute(Runnable), which forwards straight to the delegate.
            execute(task)
        }
    }

    /**
     * Wraps provided [Runnable] in a [KeyedTask] and runs it in an order in scope of a given key.
     * Following execution of the wrapping object will trigger processing for the queue and removing
     * it from the queues map.
     *
     * @property key A text key to be used for grouping to provide run in order of submission.
     * @property task A [Runnable] to be executed in the [key] group.
     * @property pending A [Queue] of [Runnable]s pending execution for a provided [key].
     */
    inner class KeyedTask(
        private val key: String,
        private val task: Runnable,
        private val pending: Queue<KeyedTask>?
    ) : Runnable {

        override fun run() {
            try {
                task.run()
            } finally {
                // Runs in finally so a throwing task still releases its successor and does not
                // stall the key forever.
                var next: Runnable? = null
                synchronized("OrderedExecutor") {
                    next = pending?.run {
                        if (isEmpty()) {
                            // The key is dropped only once its queue is empty, so a later
                            // submission starts a fresh queue with no ordering against earlier
                            // ones.
                            queues.remove(key)
                            null
                        } else {
                            poll()
                        }
                    }
                    next?.apply {
                        // Only one task per key is ever handed to the delegate at a time, which is
                        // what keeps per-key order.
                        delegate.execute(this)
                    }
                }
            }
        }
    }
}
