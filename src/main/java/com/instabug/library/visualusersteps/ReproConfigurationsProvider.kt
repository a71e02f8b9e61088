package com.instabug.library.visualusersteps

/**
 * Whether repro steps, and their screenshots, are captured.
 */
interface ReproConfigurationsProvider {
    val isReproStepsEnabled: Boolean

    /**
     * Takes effect only together with repro steps, as ReproCapturingProxy.evaluate combines them.
     */
    val isReproScreenshotsEnabled: Boolean
}
