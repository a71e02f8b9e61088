/*
 * Writes a wrapper as JSON text holding the current and previous counts and reads it back; for
 * example, current with 3 succeeded and 1 failed becomes a "current" object with succeeded 3 and
 * failed 1.
 */
package com.instabug.library.networkDiagnostics.model

import org.json.JSONObject

object NetworkDiagnosticsSerializer {

    fun serialize(wrapper: NetworkDiagnosticsWrapper): String = JSONObject()
        .put("current", wrapper.current.toJson())
        .put("previous", wrapper.previous.toJson())
        .toString()

    /**
     * Null for an empty or unreadable string.
     */
    fun deserialize(json: String): NetworkDiagnosticsWrapper? = runCatching {
        // A missing key or a value not readable as an int throws inside runCatching, so the result
        // is null rather than a partial wrapper.
        JSONObject(json).run {
            NetworkDiagnosticsWrapper(getJSONObject("current").toSample(), getJSONObject("previous").toSample())
        }
    }.getOrNull()

    private fun NetworkDiagnosticsSample.toJson() = JSONObject().put("succeeded", succeeded).put("failed", failed)

    private fun JSONObject.toSample() = NetworkDiagnosticsSample(getInt("succeeded"), getInt("failed"))
}
