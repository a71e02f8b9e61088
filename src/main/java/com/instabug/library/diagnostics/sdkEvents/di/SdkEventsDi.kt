/*
 * Gives the SDK events parts: each read of the cache builds a new cache over the shared
 * diagnostics database, null before the SDK has a context; the configurations object is shared.
 */
package com.instabug.library.diagnostics.sdkEvents.di

import com.instabug.library.Instabug
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase
import com.instabug.library.diagnostics.sdkEvents.cache.SdkEventsCache
import com.instabug.library.diagnostics.sdkEvents.configurations.SdkEventsConfigurations

object SdkEventsDi {

    /**
     * Null before the SDK has a context.
     */
    val eventsCache: SdkEventsCache?
        get() = Instabug.getApplicationContext()?.let { SdkEventsCache(DiagnosticsDatabase.getInstance()) }

    val configurations = SdkEventsConfigurations()
}
