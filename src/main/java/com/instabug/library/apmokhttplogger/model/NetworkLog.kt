package com.instabug.library.apmokhttplogger.model

/**
 * A network call recorded by the network-logging module.
 */
class NetworkLog
