package com.instabug.library.util.extenstions

import com.instabug.library.util.InstabugSDKLogger

fun logInfo(message: String) = message.logInfo()

fun logDebug(message: String) = message.logDebug()

fun String.logInfo(tag: String = "IBG-Core") = InstabugSDKLogger.i(tag, this)

fun String.logDebug(tag: String = "IBG-Core") = InstabugSDKLogger.d(tag, this)

fun String.asLogMessage(): String = this

fun String.asErrorMessage(): String = asLogMessage()

/**
 * Logs the failure of this result, if any, with the message.
 */
fun <T> Result<T>.logResult(message: String) {
    onFailure { InstabugSDKLogger.e("IBG-Core", message, it) }
}

/**
 * The value of this result, or the default after logging the failure with the message.
 */
fun <T> Result<T>.logResult(default: T, message: String): T = getOrElse {
    InstabugSDKLogger.e("IBG-Core", message, it)
    default
}
