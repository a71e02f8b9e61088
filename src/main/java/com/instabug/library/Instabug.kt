package com.instabug.library

import android.content.Context
import com.instabug.library.settings.SettingsManager

/**
 * The SDK's entry point: the app starts it with its context and its app token.
 */
object Instabug {

    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun start(context: Context, appToken: String) {
        applicationContext = context.applicationContext
        SettingsManager.getInstance().appToken = appToken
    }

    @JvmStatic
    fun getApplicationContext(): Context? = applicationContext
}
