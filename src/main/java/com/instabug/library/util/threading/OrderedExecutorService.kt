package com.instabug.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * An [ExecutorService] that also runs tasks in submission order within a key.
 */
interface OrderedExecutorService : ExecutorService {
    /**
     * Order holds only within one key, so tasks of different keys may interleave.
     */
    fun execute(key: String, runnable: Runnable)

    fun <T> submit(key: String, callable: Callable<T>): Future<T>
}
