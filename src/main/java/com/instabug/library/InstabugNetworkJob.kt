package com.instabug.library

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.threading.IdentifiedExecutor
import java.util.concurrent.ConcurrentHashMap

/**
 * A job that sends data to the backend in the background.
 */
abstract class InstabugNetworkJob {

    abstract fun start()

    /**
     * Runs the block on the single background thread of the named queue, after the jobs queued
     * there before it; a failure is reported.
     */
    protected fun enqueueJob(name: String, block: () -> Unit) {
        // There is one executor per queue name. It is made on first use and kept for the life of
        // the process.
        executors.getOrPut(name) { IdentifiedExecutor(name) }.execute {
            // A throwing block is caught and reported here, so the exception never reaches the
            // executor.
            runCatching(block).onFailure { InstabugCore.reportError(it, "Network job failed on queue $name") }
        }
    }

    private companion object {
        /**
         * Shared by every job, so two jobs that give the same name share one queue.
         */
        val executors = ConcurrentHashMap<String, IdentifiedExecutor>()
    }
}
