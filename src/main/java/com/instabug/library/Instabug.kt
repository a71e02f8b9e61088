package com.instabug.library

import android.content.Context

/**
 * The SDK's entry point: the app starts it with its context.
 */
object Instabug {

    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun start(context: Context) {
        applicationContext = context.applicationContext
    }

    @JvmStatic
    fun getApplicationContext(): Context? = applicationContext
}
