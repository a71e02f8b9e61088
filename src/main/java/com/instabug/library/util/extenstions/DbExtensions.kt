package com.instabug.library.util.extenstions

import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor

/**
 * The column is looked up by name on every call.
 */
fun IBGCursor.getString(column: String): String = getString(getColumnIndexOrThrow(column))

fun IBGCursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

/**
 * The value of this result, or the default after reporting the failure with the message.
 */
fun <T> Result<T>.getOrReportError(default: T, message: String): T = getOrElse {
    // The failure is reported before the default is returned.
    InstabugCore.reportError(it, message)
    default
}

fun <T> Result<T>.reportIfFailure(message: String) {
    // Only reports the failure; the value of a success is discarded.
    onFailure { InstabugCore.reportError(it, message) }
}
