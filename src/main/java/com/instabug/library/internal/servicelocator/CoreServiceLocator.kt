package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.networkv2.INetworkManager
import com.instabug.library.networkv2.NetworkManager
import kotlin.properties.ReadWriteProperty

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

    /**
     * A property kept in the core preferences under the pair's key, with its default.
     */
    fun <T> corePref(pair: Pair<String, T>): ReadWriteProperty<Any?, T> = CorePreferenceProperty(pair.first, pair.second)

    /**
     * The network manager the SDK sends its requests through.
     */
    @JvmStatic
    val networkManager: INetworkManager by lazy { NetworkManager() }
}
