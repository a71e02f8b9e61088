package com.instabug.library.diagnostics.diagnostics_db.migration

import android.database.sqlite.SQLiteDatabase

/**
 * Brings a diagnostics database of an older version to the current schema.
 */
class DiagnosticsDbMigration(private val db: SQLiteDatabase) {

    /**
     * Creates only the missing tables; existing tables keep their columns.
     */
    fun migrate(oldVersion: Int) {
        DiagnosticsDbSchema.createTables(db)
    }
}
