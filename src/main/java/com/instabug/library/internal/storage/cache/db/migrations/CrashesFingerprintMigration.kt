/*
 * Adds a nullable fingerprint TEXT column to crashes_table, skipping the ALTER when that column
 * already exists.
 */
package com.instabug.library.internal.storage.cache.db.migrations

import android.database.sqlite.SQLiteDatabase

internal class CrashesFingerprintMigration : Migration {
    override fun migrate(db: SQLiteDatabase) {
        if (hasFingerprintColumn(db)) return
        db.execSQL("ALTER TABLE crashes_table ADD COLUMN fingerprint TEXT DEFAULT NULL;")
    }

    private fun hasFingerprintColumn(database: SQLiteDatabase): Boolean {
        // Any failure counts as the column being absent, so migrate then attempts the ALTER.
        return try {
            // LIMIT 0 reads only the table's column layout
            database.rawQuery("SELECT * FROM crashes_table LIMIT 0", emptyArray())
                ?.use { cursor -> cursor.getColumnIndex("fingerprint") != -1 } ?: false
        } catch (e: Throwable) {
            false
        }
    }
}
