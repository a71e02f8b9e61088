/*
 * Exercises the threading helpers in isolation; each test builds its own executor and uses latches
 * to pin down when tasks run. Per-key ordering, recovery from failure and cleanup are checked on
 * the keyed executor over a real thread pool. Thread naming and pool settings are checked on the
 * single-thread executors, and the completion rules on the value future and the safe-submission
 * helper.
 */
package com.instabug.library.util.threading

import com.instabug.library.apichecker.ReturnableRunnable
import com.instabug.library.util.threading.SafeExecutors.Companion.submitSafely
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExecutorsTest {

    @Test
    fun keyedTasksRunInOrderPerKeyAndSideBySideAcrossKeys() {
        // Four threads let keys run in parallel, so any ordering seen comes from the executor, not
        // from the pool.
        val executor = KeyedOrderedExecutor(Executors.newFixedThreadPool(4))
        val order = Collections.synchronizedList(mutableListOf<Int>())
        val gate = CountDownLatch(1)
        // Task 1 holds key a on the gate, so tasks 2 to 5 can only queue behind it.
        executor.execute("a") { gate.await(); order.add(1) }
        (2..5).forEach { i -> executor.execute("a") { order.add(i) } }
        // Another key is not held up by the blocked one.
        assertEquals("b", executor.submit("b") { "b" }.get(5, TimeUnit.SECONDS))
        // Nothing of key a ran while task 1 waited, so tasks 2 to 5 did not jump ahead.
        assertTrue(order.isEmpty())
        gate.countDown()
        // Task 6 is queued after tasks 2 to 5, so once its future completes, all six have run in
        // order.
        assertEquals(6, executor.submit("a") { order.add(6); 6 }.get(5, TimeUnit.SECONDS))
        assertEquals((1..6).toList(), order)
        // A drained key is released.
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        // After termination, no key keeps an entry in queues.
        assertTrue(executor.queues.isEmpty())
    }

    @Test
    fun aThrowingTaskStillReleasesItsSuccessor() {
        val executor = KeyedOrderedExecutor(Executors.newSingleThreadExecutor())
        // With a single thread, the second task runs only if the first task's failure did not
        // stall key k.
        executor.execute("k") { throw IllegalStateException() }
        assertEquals(2, executor.submit("k") { 2 }.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun identifiedExecutorRunsOnOneNamedThread() {
        val executor = IdentifiedExecutor("tag")
        // Three tasks report their thread names, and the set holds a single name that does not
        // depend on the tag passed in.
        val names = (1..3).map { executor.submit<String> { Thread.currentThread().name } }.map { it.get() }.toSet()
        assertEquals(setOf("IBG-network-single-executor-1"), names)
        assertEquals(1, executor.maximumPoolSize)
        // The one thread may stay idle for up to 15 seconds before it ends.
        assertEquals(15L, executor.getKeepAliveTime(TimeUnit.SECONDS))
    }

    @Test
    fun threadTrackingExecutorDropsQueuedWorkOfASleepingWorker() {
        val executor = ThreadTrackingExecutor("tag")
        val interrupted = CountDownLatch(1)
        val queued = CountDownLatch(1)
        val dropped = CountDownLatch(1)
        var worker: Thread? = null
        executor.execute {
            worker = Thread.currentThread()
            // The second task is queued before this task goes on to sleep.
            queued.await()
            try { Thread.sleep(10_000) } catch (e: InterruptedException) { interrupted.countDown() }
        }
        // Queued while the worker is busy; the test expects this task never to run.
        executor.execute { dropped.countDown() }
        queued.countDown()
        // Polls until the worker is inside sleep, which is the TIMED_WAITING state.
        while (worker?.state != Thread.State.TIMED_WAITING) Thread.sleep(5)
        val ran = CountDownLatch(1)
        // New work arriving while the worker sleeps interrupts it; the test expects the queued
        // task to be dropped and this new one to run.
        executor.execute { ran.countDown() }
        assertTrue(interrupted.await(5, TimeUnit.SECONDS))
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        // The dropped task's latch was never counted down.
        assertEquals(1L, dropped.count)
    }

    @Test
    fun submitSafelyGivesTheValueOrNullOnFailure() {
        val pool = IdentifiedExecutor("safe")
        // The value of a finished task is returned as is.
        assertEquals(3, pool.submitSafely(ReturnableRunnable { 3 }))
        // An Error such as OutOfMemoryError gives null, just as an Exception does.
        assertNull(pool.submitSafely(ReturnableRunnable { throw OutOfMemoryError() }))
        assertNull(pool.submitSafely(ReturnableRunnable { throw Exception() }))
    }

    @Test
    fun valueFutureCompletesOnce() {
        val future = ValueFuture()
        assertFalse(future.isDone)
        // Only the first offer completes the future; later offers return false and leave v in
        // place.
        assertTrue(future.offerValue("v"))
        assertFalse(future.offerValue("w"))
        // A completed future can no longer be cancelled.
        assertFalse(future.cancel(true))
        assertEquals("v", future.get())

        val cancelled = ValueFuture()
        // Cancelling first wins the same way: a later offer is refused, and get throws
        // CancellationException.
        assertTrue(cancelled.cancel(false))
        assertFalse(cancelled.offerValue("v"))
        assertTrue(cancelled.isCancelled)
        assertTrue(runCatching { cancelled.get() }.exceptionOrNull() is CancellationException)
    }
}
