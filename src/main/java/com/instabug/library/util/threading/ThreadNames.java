package com.instabug.library.util.threading;

/**
 * Class is responsible for generating thread names.
 */
public abstract class ThreadNames {

    /**
     * Formats thread names in the format: IBG-{threadName}-{threadId}.
     *
     * @param threadName - a name of the worker thread
     * @param threadId   - an id of the worker thread
     * @return formatted name of the thread
     */
    public static String formatThreadName(String threadName, int threadId) {
        // For example ("worker", 3) gives "IBG-worker-3"; the fixed IBG prefix groups these
        // threads by name.
        return "IBG" + "-" + threadName + "-" + threadId;
    }
}
