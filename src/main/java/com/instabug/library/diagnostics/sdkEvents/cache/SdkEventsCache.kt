/*
 * Reads every stored SDK event as key and duration in id order, which under the autoincrementing
 * key is insertion order; an empty table gives an empty list.
 */
package com.instabug.library.diagnostics.sdkEvents.cache

import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase
import com.instabug.library.diagnostics.sdkEvents.models.SdkEvent

/**
 * Reads the SDK events stored in the diagnostics database.
 */
class SdkEventsCache(private val database: DiagnosticsDatabase) {

    fun getEvents(): List<SdkEvent> {
        val events = mutableListOf<SdkEvent>()
        database.readableDatabase.rawQuery("SELECT event_key, duration FROM sdk_events ORDER BY id", null).use {
            while (it.moveToNext()) events.add(SdkEvent(it.getString(0), it.getLong(1)))
        }
        return events
    }
}
