/*
 * Declares how network logs are created, updated, ended and turned into a result, each keyed by an
 * OkHttp Call, and adds a static helper for calling end with default arguments.
 */
package com.instabug.library.apm_network_log_repository;

import kotlin.Pair;

import com.instabug.library.apmokhttplogger.model.NetworkLog;

import okhttp3.Call;

public interface NetworkLogRepository {

    NetworkLog createLog(Call call);

    void end(Call call, Exception exception);

    NetworkLog updateLog(Call call);

    Pair toResult(Call call);

    // Entry point for callers that leave out the exception argument of end.
    abstract class Defaults {
        public static void end(NetworkLogRepository repository, Call call, Exception exception, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: end");
            }
            // Bit 2 of mask marks the exception as omitted, so a mask of 2 passes null even if an
            // exception was given, while a mask of 0 passes it through. A non-null handler throws
            // before this point.
            repository.end(call, (mask & 2) != 0 ? null : exception);
        }
    }
}
