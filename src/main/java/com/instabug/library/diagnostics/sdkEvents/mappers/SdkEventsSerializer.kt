/*
 * Maps each SDK event, in order, to a JSON object with its key and duration; no events give an
 * empty array.
 */
package com.instabug.library.diagnostics.sdkEvents.mappers

import com.instabug.library.diagnostics.sdkEvents.models.SdkEvent
import org.json.JSONArray
import org.json.JSONObject

object SdkEventsSerializer {

    @JvmStatic
    fun serialize(events: List<SdkEvent>): JSONArray =
        JSONArray(events.map { JSONObject().put("key", it.key).put("duration", it.duration) })
}
