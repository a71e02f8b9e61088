/*
 * Declares how configuration JSON, possibly null, is applied and how manual session control is
 * reported.
 */
package com.instabug.library.sessioncontroller

import org.json.JSONObject

interface SessionControlContract {
    fun applyConfig(configurations: JSONObject?)

    fun getControlSessionManually(): Boolean
}
