package com.instabug.library.sessionreplay;

import com.instabug.library.sessionreplay.model.SessionReplayLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Interface for throttling the storing of session replay logs.
 * This interface provides methods to enable storing with the aggregate size of older sessions,
 * disable it, give the status of a log or screenshot, and count what was written.
 */
public interface LoggingController {

    /**
     * Enables storing once the aggregate size of older sessions is known.
     *
     * @param aggregateSize The future of the aggregate size to be awaited.
     * @throws InterruptedException If the current thread is interrupted while waiting.
     * @throws ExecutionException   If the computation threw an exception.
     */
    void enable(Future<?> aggregateSize) throws InterruptedException, ExecutionException;

    /**
     * Disables storing.
     */
    void disable();

    /**
     * Gives the int status of storing one session replay log.
     */
    int getLogStatus(SessionReplayLog sessionReplayLog);

     /**
      * Gives the int status of storing a screenshot's image, like getLogStatus.
      */
     int getStatus(SessionReplayLog sessionReplayLog);

    /**
     * Counts a written log and its size.
     *
     * @param byteSize The size of the written log.
     */
    void onLogWritten(int byteSize);

    /**
     * Counts the size of a written screenshot.
     */
    void onScreenshotWritten(long byteSize);
}
