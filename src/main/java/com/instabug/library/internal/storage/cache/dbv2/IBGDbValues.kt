package com.instabug.library.internal.storage.cache.dbv2

import android.content.ContentValues
import android.database.Cursor
import java.io.Closeable

/**
 * Column values of a row. [shouldEncrypt] marks a value the SDK keeps encrypted; this build keeps
 * every value as given.
 */
class IBGContentValues {
    internal val contentValues = ContentValues()

    /**
     * shouldEncrypt is accepted and ignored; the value is stored as given.
     */
    fun put(key: String, value: String?, shouldEncrypt: Boolean) = contentValues.put(key, value)

    fun put(key: String, value: Long?, shouldEncrypt: Boolean) = contentValues.put(key, value)
}

/**
 * A value bound to a "?" of a where clause, marked as [IBGContentValues] marks values.
 */
class IBGWhereArg(val value: String, val shouldEncrypt: Boolean)

/**
 * The rows a query gave.
 */
class IBGCursor(private val cursor: Cursor) : Closeable {
    fun moveToNext(): Boolean = cursor.moveToNext()

    fun getColumnIndexOrThrow(column: String): Int = cursor.getColumnIndexOrThrow(column)

    fun getString(index: Int): String = cursor.getString(index)

    fun getLong(index: Int): Long = cursor.getLong(index)

    override fun close() = cursor.close()
}

/**
 * Selects all columns, and a null where gives every row. The caller must close the returned
 * cursor.
 */
fun IBGDbManager.kQuery(table: String, where: Pair<String, List<IBGWhereArg>>? = null): IBGCursor? =
    IBGCursor(helper.readableDatabase.query(table, null, where?.first, where?.second.values(), null, null, null))

/**
 * Returns the number of rows deleted. A null where deletes all rows.
 */
fun IBGDbManager.kDelete(table: String, where: String?, args: List<IBGWhereArg>?): Int =
    helper.writableDatabase.delete(table, where, args.values())

/**
 * One "?" for each value, as "(?,?,?)".
 */
fun List<String>.joinToArgs(): String = joinToString(",", "(", ")") { "?" }

/**
 * Every argument built here is marked for encryption.
 */
fun List<String>.asArgs(): List<IBGWhereArg> = map { IBGWhereArg(it, true) }
