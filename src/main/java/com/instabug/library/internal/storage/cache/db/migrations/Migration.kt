package com.instabug.library.internal.storage.cache.db.migrations

import android.database.sqlite.SQLiteDatabase

/**
 * A schema change applied to the database handed in.
 */
interface Migration {
    /**
     * Implementations change db in place and return nothing.
     */
    fun migrate(db: SQLiteDatabase)
}
