package com.instabug.library.visualusersteps

/**
 * Whether screenshots of the repro steps are captured, as last evaluated from the configurations.
 */
class ReproCapturingProxy {
    @Volatile
    var isCapturingScreenshots: Boolean = false
        private set

    fun evaluate(configurations: ReproConfigurationsProvider) {
        // Screenshots are captured only when repro steps and repro screenshots are both enabled;
        // either flag off stops capture.
        isCapturingScreenshots = configurations.isReproStepsEnabled && configurations.isReproScreenshotsEnabled
    }
}
