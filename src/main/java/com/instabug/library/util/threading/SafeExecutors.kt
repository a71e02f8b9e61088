/*
 * Runs a ReturnableRunnable on a ThreadPoolExecutor and waits for its result, turning failures
 * into a null return instead of a thrown exception. runSafely catches any Throwable from the task,
 * logs it and reports an OutOfMemoryError, while submitSafely blocks on get() and also swallows
 * ExecutionException and InterruptedException.
 */
package com.instabug.library.util.threading

import com.instabug.library.apichecker.ReturnableRunnable
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

abstract class SafeExecutors {
    companion object {
        /**
         * A generic safe executor function that runs the function passed to it and catches all possible throwables.
         */
        private fun runSafely(runnable: ReturnableRunnable): Any? {
            return try {
                runnable.run()
            } catch (throwable: Throwable) {
                defensiveLog(throwable)
                if (throwable is OutOfMemoryError) reportOOM(throwable)
                null
            }
        }

        fun ThreadPoolExecutor.submitSafely(runnable: ReturnableRunnable): Any? {
            var value: Any? = null

            try {
                value = this.submit(Callable { runSafely(runnable) }).get()

            } catch (e: ExecutionException) {
                e.printStackTrace()

            } catch (e: InterruptedException) {
                e.printStackTrace()
                // Restores the interrupt status that was cleared when InterruptedException was
                // thrown, so the caller can still see it.
                Thread.currentThread().interrupt()
            }

            return value
        }

    }
}
