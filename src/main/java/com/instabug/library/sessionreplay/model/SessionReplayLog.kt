package com.instabug.library.sessionreplay.model

import com.instabug.library.util.TimeUtils
import org.json.JSONObject

/**
 * A log of the session: its type (IBG_LOG, USER_STEP, SCREENSHOT or NETWORK_LOG), when it happened,
 * and its data.
 */
open class SessionReplayLog(
    val logType: String,
    val timestamp: Long = TimeUtils.currentTimeMillis(),
    private val data: JSONObject = JSONObject()
) {
    /**
     * The JSON line the log is stored as.
     */
    open val srJsonRep: JSONObject?
        get() = JSONObject().put("log_type", logType).put("timestamp", timestamp).put("data", data)
}
