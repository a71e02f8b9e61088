package com.instabug.library.util.threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A single-thread executor with a 15 second keep-alive time.
 */
public class IdentifiedExecutor extends SingleThreadPoolExecutor {

    /**
     * Creates a new identified thread pool executor with a single thread.
     */
    public IdentifiedExecutor(String tag) {
        // One worker thread with a 15 second keep-alive and an unbounded LinkedBlockingQueue, so
        // tasks queue without a capacity limit; the thread factory name stays
        // "network-single-executor" whatever tag is passed.
        super(
                tag,
                15L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new PriorityThreadFactory("network-single-executor", Thread.MAX_PRIORITY)
        );
    }
}
