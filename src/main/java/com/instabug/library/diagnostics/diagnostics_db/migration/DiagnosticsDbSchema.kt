/*
 * Keeps the diagnostics tables' column lists and creates or drops them together; each table gets
 * an autoincrementing id key in front of its listed columns.
 */
package com.instabug.library.diagnostics.diagnostics_db.migration

import android.database.sqlite.SQLiteDatabase

object DiagnosticsDbSchema {

    /**
     * A linked map, so tables are created and dropped in the listed order.
     */
    private val tables = linkedMapOf(
        "sdk_events" to "event_key TEXT NOT NULL, duration INTEGER NOT NULL",
        "diagnostics_custom_traces" to "name TEXT NOT NULL, start_time INTEGER NOT NULL, duration INTEGER NOT NULL DEFAULT -1",
        "custom_traces_attributes" to "trace_id INTEGER NOT NULL, attribute_key TEXT NOT NULL, attribute_value TEXT",
        "non_fatal" to "exception TEXT",
        "non_fatal_occurrence" to "non_fatal_id INTEGER NOT NULL",
    )

    /**
     * Creates the tables that don't exist yet.
     */
    @JvmStatic
    fun createTables(db: SQLiteDatabase) {
        // IF NOT EXISTS lets this run again on an existing database, adding only the absent
        // tables.
        tables.forEach { (table, columns) ->
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
    }

    @JvmStatic
    fun dropTables(db: SQLiteDatabase) {
        tables.keys.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
    }
}
