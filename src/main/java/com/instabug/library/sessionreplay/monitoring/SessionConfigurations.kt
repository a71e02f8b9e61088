package com.instabug.library.sessionreplay.monitoring

import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs

/**
 * The configuration a replay session runs with, as the monitor records it: its errors name what
 * keeps the session from being recorded whole.
 */
internal class SessionConfigurations(configurations: SessionReplayConfigs, featureEnabled: Boolean) {
    /**
     * Empty when the feature is enabled and screenshots are on. When both are off, FeatureDisabled
     * comes first.
     */
    val errors: List<String> = listOfNotNull(
        "FeatureDisabled".takeUnless { featureEnabled },
        "ScreenshotsDisabled".takeUnless { configurations.isReproScreenshotsEnabled },
    )
}
