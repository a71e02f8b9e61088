package com.instabug.library.diagnostics.sdkEvents.configurations

import com.instabug.library.internal.servicelocator.CoreServiceLocator

/**
 * Whether SDK events are sent, kept in the core preferences; off unless set.
 */
class SdkEventsConfigurations {
    /**
     * Read on each access, so a change to the preference shows at once.
     */
    val isEnabled: Boolean
        get() = CoreServiceLocator.corePreferences?.getBoolean("sdk_events_enabled", false) ?: false
}
