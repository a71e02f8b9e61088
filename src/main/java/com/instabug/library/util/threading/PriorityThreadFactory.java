/*
 * Lets an executor's workers be told apart by name and run at a chosen priority.
 */
package com.instabug.library.util.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads of the given priority, named by {@link ThreadNames#formatThreadName}.
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final String name;
    private final int priority;
    /**
     * Starts at 1 and is atomic, so threads created at the same time still get distinct numbers,
     * e.g. 1, then 2.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Daemon status is not set here, so each thread inherits it from the thread that creates
        // it.
        Thread thread = new Thread(runnable, ThreadNames.formatThreadName(name, count.getAndIncrement()));
        thread.setPriority(priority);
        return thread;
    }
}
