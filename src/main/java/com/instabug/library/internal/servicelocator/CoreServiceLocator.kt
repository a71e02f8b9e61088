package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.Instabug

/**
 * Gives the SDK's core parts.
 */
object CoreServiceLocator {

    /**
     * The SDK's core preferences, null before the SDK has a context.
     */
    @JvmStatic
    val corePreferences: SharedPreferences?
        get() = Instabug.getApplicationContext()?.getSharedPreferences("instabug", Context.MODE_PRIVATE)
}
