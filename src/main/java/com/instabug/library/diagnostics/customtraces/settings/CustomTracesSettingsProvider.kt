package com.instabug.library.diagnostics.customtraces.settings

import com.instabug.library.internal.servicelocator.CoreServiceLocator

object CustomTracesSettingsProvider {

    /**
     * The false default of getBoolean is never used, because the key's presence is checked first.
     */
    private const val ENABLED_KEY = "custom_traces_enabled"

    /**
     * The settings kept in the core preferences, null when none were stored.
     */
    fun getSettings(): CustomTracesSettings? = CoreServiceLocator.corePreferences
        ?.takeIf { it.contains(ENABLED_KEY) }
        ?.let { CustomTracesSettings(it.getBoolean(ENABLED_KEY, false)) }
}
