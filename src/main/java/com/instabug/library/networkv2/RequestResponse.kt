package com.instabug.library.networkv2

/**
 * The backend's reply: its HTTP status code and body.
 */
class RequestResponse(val responseCode: Int, val responseBody: String?)

/**
 * A reply whose status is not a success.
 */
class RequestException(val response: RequestResponse) :
    Exception("Request failed with status ${response.responseCode}: ${response.responseBody}")
