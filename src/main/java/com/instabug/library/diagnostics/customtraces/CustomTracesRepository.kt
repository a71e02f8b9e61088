/*
 * Reads every custom trace in two queries: first the attribute rows, grouped into a map by trace
 * id, then the traces in id order, each given its map.
 */
package com.instabug.library.diagnostics.customtraces

import com.instabug.library.diagnostics.customtraces.model.IBGCustomTrace
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase

/**
 * Reads the custom traces, with their attributes, from the diagnostics database.
 */
class CustomTracesRepository(private val database: DiagnosticsDatabase) {

    fun getAllTraces(): List<IBGCustomTrace> {
        val db = database.readableDatabase
        val attributes = mutableMapOf<Long, MutableMap<String, String?>>()
        db.rawQuery("SELECT trace_id, attribute_key, attribute_value FROM custom_traces_attributes", null).use {
            // An id seen again adds to its existing map; a repeated key for the same trace keeps
            // the last row read.
            while (it.moveToNext()) attributes.getOrPut(it.getLong(0)) { mutableMapOf() }[it.getString(1)] = it.getString(2)
        }
        val traces = mutableListOf<IBGCustomTrace>()
        db.rawQuery("SELECT id, name, start_time, duration FROM diagnostics_custom_traces ORDER BY id", null).use {
            while (it.moveToNext()) {
                // A trace with no attribute rows gets an empty map rather than null.
                traces.add(IBGCustomTrace(it.getLong(0), it.getString(1), it.getLong(2), it.getLong(3), attributes[it.getLong(0)].orEmpty()))
            }
        }
        return traces
    }
}
