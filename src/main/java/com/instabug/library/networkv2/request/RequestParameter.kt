package com.instabug.library.networkv2.request

/**
 * A named value sent with a request.
 */
class RequestParameter<T>(val key: String, val value: T)
