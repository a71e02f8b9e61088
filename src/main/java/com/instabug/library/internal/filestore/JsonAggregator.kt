package com.instabug.library.internal.filestore

import org.json.JSONArray
import org.json.JSONObject

/**
 * Collects JSON objects into an array.
 */
interface JsonAggregator {
    fun add(data: JSONObject)

    /**
     * Gives the array of the objects added so far.
     */
    fun getArray(): JSONArray
}
