/*
 * Opens the diagnostics database at version 1 and hands table creation and upgrades to the
 * migrator; one shared helper is kept for the SDK's current application context.
 */
package com.instabug.library.diagnostics.diagnostics_db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.instabug.library.Instabug
import com.instabug.library.diagnostics.diagnostics_db.migration.DiagnosticsDbMigrator

/**
 * The SQLite database of the SDK's diagnostics: SDK events, custom traces and non-fatals.
 */
class DiagnosticsDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "diagnostics.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = DiagnosticsDbMigrator.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        DiagnosticsDbMigrator.migrate(db, oldVersion)

    /**
     * A null where clause removes every row of the table.
     */
    fun clearTable(table: String, whereClause: String? = null, whereArgs: Array<String>? = null) {
        writableDatabase.delete(table, whereClause, whereArgs)
    }

    companion object {
        private var instance: DiagnosticsDatabase? = null

        /**
         * The database of the SDK's current application context.
         */
        @Synchronized
        fun getInstance(): DiagnosticsDatabase {
            // Fails with IllegalStateException when called before the SDK has a context.
            val context = checkNotNull(Instabug.getApplicationContext()) { "The SDK is not started" }
            // Reused only for the same context object; otherwise the old helper is closed and
            // replaced, so this method leaves one helper open.
            return instance?.takeIf { it.context === context }
                ?: DiagnosticsDatabase(context).also { instance?.close(); instance = it }
        }
    }
}
