package com.instabug.library.internal.filestore

import org.json.JSONObject

/**
 * An object that can be written to a file as JSON.
 */
interface Cacheable {
    /**
     * May give null, so callers must handle an object that has no JSON.
     */
    fun toJson(): JSONObject?
}
