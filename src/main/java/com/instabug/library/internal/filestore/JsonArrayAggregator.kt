/*
 * Collects added JSON objects into one JSONArray; getArray returns that same instance each time,
 * not a copy.
 */
package com.instabug.library.internal.filestore

import org.json.JSONArray
import org.json.JSONObject

class JsonArrayAggregator : JsonAggregator {
    private val array = JSONArray()

    override fun add(data: JSONObject) {
        array.put(data)
    }

    override fun getArray(): JSONArray = array
}
