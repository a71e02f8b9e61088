/*
 * Runs commands on an IdentifiedExecutor while recording the thread that runs them. A new command
 * that arrives while that thread is in TIMED_WAITING clears the pending queue and interrupts it.
 */
package com.instabug.library.util.threading

internal class ThreadTrackingExecutor(identifier: String) : IdentifiedExecutor(identifier) {
    private var runningThread: Thread? = null

    @Synchronized
    override fun execute(command: Runnable?) {
        if (runningThread?.state == Thread.State.TIMED_WAITING) {
            queue.clear()
            runningThread?.interrupt()
        }
        super.execute(wrapWithTracking(command))
    }

    private fun wrapWithTracking(command: Runnable?) = Runnable {
        runningThread = Thread.currentThread()
        command?.run()
        runningThread = null
    }
}
