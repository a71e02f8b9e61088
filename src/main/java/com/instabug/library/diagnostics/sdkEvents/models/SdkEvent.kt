package com.instabug.library.diagnostics.sdkEvents.models

/**
 * A recorded SDK event and how long it took, in milliseconds.
 */
data class SdkEvent(val key: String, val duration: Long)
