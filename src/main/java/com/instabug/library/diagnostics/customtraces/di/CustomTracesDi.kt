/*
 * Hands out the custom traces parts: a new repository over the shared diagnostics database on each
 * call, once the SDK has a context, and one shared serializer.
 */
package com.instabug.library.diagnostics.customtraces.di

import com.instabug.library.Instabug
import com.instabug.library.diagnostics.customtraces.CustomTracesRepository
import com.instabug.library.diagnostics.customtraces.network.CustomTracesSerializer
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase

object CustomTracesDi {

    /**
     * Null before the SDK has a context.
     */
    @JvmStatic
    fun getTraceRepository(): CustomTracesRepository? =
        Instabug.getApplicationContext()?.let { CustomTracesRepository(DiagnosticsDatabase.getInstance()) }

    val serializer = CustomTracesSerializer()
}
