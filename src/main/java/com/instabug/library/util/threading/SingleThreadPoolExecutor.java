package com.instabug.library.util.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool of exactly one worker, which ends after the keep-alive time without work.
 */
public class SingleThreadPoolExecutor extends ThreadPoolExecutor {

    public SingleThreadPoolExecutor(String tag, long keepAlive, TimeUnit unit,
                                    BlockingQueue<Runnable> queue, ThreadFactory threadFactory) {
        super(1, 1, keepAlive, unit, queue, threadFactory);
        // Lets the one thread end when idle, and a new one is made for the next task. keepAlive
        // must be above zero, or this throws IllegalArgumentException.
        allowCoreThreadTimeOut(true);
    }
}
