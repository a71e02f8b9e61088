package com.instabug.library.networkv2

import com.instabug.library.networkv2.request.Request

interface INetworkManager {
    /**
     * Sends the request on the calling thread and tells the callbacks its outcome: the reply on a
     * 2xx status, else a [RequestException] or the failure that stopped the request.
     */
    fun doRequestOnSameThread(type: Int, request: Request, callbacks: Request.Callbacks<RequestResponse, Throwable>)
}
