package com.instabug.library.sessionreplay;

import com.instabug.library.sessionreplay.model.SessionReplayLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Interface for managing the cache of session replay logs.
 * This interface provides methods for cache operations such as waiting for completion,
 * clearing the cache, and setting the maximum log size limit.
 */
public interface LoggingController {

    /**
     * Waits for the completion of a pending operation on the cache.
     *
     * @param additionalLog The future representing the additional log to be awaited.
     * @throws InterruptedException If the current thread is interrupted while waiting.
     * @throws ExecutionException   If the computation threw an exception.
     */
    void awaitCompletion(Future additionalLog) throws InterruptedException, ExecutionException;

    /**
     * Clears all logs from the cache.
     */
    void clear();

    /**
     * Stores one session replay log and returns the int result of the insert.
     */
    int insertSession(SessionReplayLog sessionReplayLog);

     /**
      * Removes the given log and, like insertSession, returns an int result.
      */
     int deleteSession(SessionReplayLog sessionReplayLog);

    /**
     * Sets the maximum size limit for the cache of session replay logs.
     *
     * @param maxLogs The maximum size limit to be set for the cache.
     */
    void setMaxSize(int maxLogs);

    /**
     * Takes the sync time as a long epoch timestamp, the same form as the last-sync preference.
     */
    void setSyncTime(long epochTimeStamp);
}
