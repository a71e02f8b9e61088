package com.instabug.library.sessionreplay.monitoring

/**
 * Keeps the monitor's last saved analytics.
 */
internal class DataStore {
    /**
     * Volatile so a save on one thread is seen by readers on another.
     */
    @Volatile
    var analytics: SessionAnalytics? = null
        private set

    fun save(analytics: SessionAnalytics) {
        this.analytics = analytics
    }
}
