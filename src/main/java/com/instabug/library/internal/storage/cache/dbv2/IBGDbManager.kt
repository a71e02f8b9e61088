/*
 * One shared manager opens sdk.db at version 1 for the current application context; its insert and
 * update, and the query and delete extensions, all reach the database through helper.
 */
package com.instabug.library.internal.storage.cache.dbv2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.instabug.library.Instabug

/**
 * The SDK's own SQLite database, of its current application context; every value goes in as a
 * bound argument.
 */
class IBGDbManager private constructor() {

    private var openHelper: OpenHelper? = null

    internal val helper: SQLiteOpenHelper
        /**
         * Synchronized, so racing reads share one helper; with no context it throws
         * IllegalStateException, and a new context object closes the old helper and opens another.
         */
        @Synchronized get() {
            val context = checkNotNull(Instabug.getApplicationContext()) { "The SDK is not started" }
            return openHelper?.takeIf { it.context === context } ?: OpenHelper(context).also { openHelper?.close(); openHelper = it }
        }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    fun insert(table: String, nullColumnHack: String?, values: IBGContentValues): Long =
        helper.writableDatabase.insert(table, nullColumnHack, values.contentValues)

    fun update(table: String, values: IBGContentValues, whereClause: String?, whereArgs: List<IBGWhereArg>?): Int =
        helper.writableDatabase.update(table, values.contentValues, whereClause, whereArgs.values())

    /**
     * A null list stays null, so nothing is bound.
     */
    internal fun List<IBGWhereArg>?.values() = this?.map { it.value }?.toTypedArray()

    private class OpenHelper(val context: Context) : SQLiteOpenHelper(context, "sdk.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS session_replay_metadata (suuid TEXT PRIMARY KEY, " +
                    "start_time INTEGER NOT NULL, partial_id INTEGER NOT NULL, status TEXT NOT NULL)"
            )
        }

        // Rerunning the create statement keeps existing rows, since it only adds a missing table.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
    }

    companion object {
        private val manager = IBGDbManager()

        @JvmStatic
        fun getInstance(): IBGDbManager = manager
    }
}
