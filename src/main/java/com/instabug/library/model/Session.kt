package com.instabug.library.model

/**
 * A session of the SDK's core.
 */
class Session(val id: String, val startTime: Long)
