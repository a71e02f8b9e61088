package com.instabug.library.settings

import com.instabug.library.internal.servicelocator.CoreServiceLocator.corePref
import com.instabug.library.visualusersteps.ReproConfigurations
import org.json.JSONObject

/**
 * The SDK's settings, kept in the core preferences.
 */
class SettingsManager private constructor() {

    /**
     * -1 means the value was never set.
     */
    var firstSeen: Long by corePref("first_seen" to -1L)

    var lastAppVersion: String? by corePref<String?>("last_app_version" to null)

    var appToken: String? by corePref<String?>("app_token" to null)

    /**
     * The backend's base URL, which the endpoints are appended to.
     */
    var baseUrl: String? by corePref<String?>("base_url" to null)

    private var reproModes: String? by corePref<String?>("repro_modes" to null)

    /**
     * The repro modes last applied, null until set.
     */
    fun getReproConfigurations(): ReproConfigurations? = reproModes?.let { modes ->
        val json = JSONObject(modes)
        // JSON keys are strings, so they are parsed back to ints. A non-numeric key throws
        // NumberFormatException.
        ReproConfigurations(json.keys().asSequence().associate { it.toInt() to json.getInt(it) })
    }

    fun setReproConfigurations(configurations: ReproConfigurations) {
        // Int keys become strings, as JSON objects need: a map of 1 to 2 is stored as {"1":2}.
        reproModes = JSONObject(configurations.modesMap.mapKeys { it.key.toString() }).toString()
    }

    companion object {
        private val settingsManager = SettingsManager()

        @JvmStatic
        fun getInstance(): SettingsManager = settingsManager
    }
}
