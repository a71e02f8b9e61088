/*
 * Turns traces into one JSON object whose "traces" array holds each trace's name, start time,
 * duration and attributes, in list order; the trace id is left out.
 */
package com.instabug.library.diagnostics.customtraces.network

import com.instabug.library.diagnostics.customtraces.model.IBGCustomTrace
import org.json.JSONArray
import org.json.JSONObject

class CustomTracesSerializer {

    fun serialize(traces: List<IBGCustomTrace>): JSONObject = JSONObject().put(
        "traces",
        JSONArray(traces.map { trace ->
            JSONObject()
                .put("name", trace.name)
                .put("start_time", trace.startTime)
                .put("duration", trace.duration)
                .put("attributes", JSONObject(trace.attributes))
        })
    )
}
