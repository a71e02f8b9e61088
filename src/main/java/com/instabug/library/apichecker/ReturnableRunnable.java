package com.instabug.library.apichecker;

/**
 * A piece of work that returns a value and may throw.
 */
public interface ReturnableRunnable {
    /**
     * Callers get the value untyped and must cast it; any exception passes up to them.
     */
    Object run() throws Exception;
}
