/*
 * Offers String and Result shortcuts over InstabugSDKLogger, with the tag defaulting to IBG-Core.
 * Several names only forward to others: log goes to logInfo, and both logResult(message) and
 * logError(message) go to logFailure.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.util.InstabugSDKLogger

fun logInfo(message: String) = message.logInfo()

fun logDebug(message: String) = message.logDebug()

fun String.logInfo(tag: String = "IBG-Core") = InstabugSDKLogger.i(tag, this)

fun String.log(tag: String = "IBG-Core") = logInfo(tag)

fun String.logError(throwable: Throwable?, tag: String = "IBG-Core") = InstabugSDKLogger.e(tag, this, throwable)

/**
 * Builds the message, a colon, then the throwable's message, e.g. "Upload failed: timeout"; a
 * throwable with no message gives "Upload failed: null".
 */
fun constructErrorMessage(message: String, throwable: Throwable): String = "$message: ${throwable.message}"

/**
 * The JVM name keeps this from clashing with the two-argument top-level function, since both would
 * otherwise compile to the same static signature.
 */
@JvmName("constructErrorMessageFrom")
fun String.constructErrorMessage(throwable: Throwable): String = constructErrorMessage(this, throwable)

fun String.logDebug(tag: String = "IBG-Core") = InstabugSDKLogger.d(tag, this)

fun String.asLogMessage(): String = this

fun String.asErrorMessage(): String = asLogMessage()

/**
 * Logs the failure of this result, if any, with the message.
 */
fun <T> Result<T>.logResult(message: String) = logFailure(message)

fun <T> Result<T>.logError(message: String) = logFailure(message)

fun <T> Result<T>.logFailure(message: String, tag: String = "IBG-Core") {
    onFailure { InstabugSDKLogger.e(tag, message, it) }
}

/**
 * The value of this result, or the default after logging the failure with the message.
 */
fun <T> Result<T>.logResult(default: T, message: String): T = logAndGetOrDefault(default, message)

/**
 * Logs the failure first, then returns the default in place of the value.
 */
fun <T> Result<T>.logAndGetOrDefault(defaultValue: T, message: String, tag: String = "IBG-Core"): T = getOrElse {
    InstabugSDKLogger.e(tag, message, it)
    defaultValue
}
