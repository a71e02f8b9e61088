/*
 * Lets a property read and write one core preference, choosing the SharedPreferences getter from
 * the default's runtime type and the setter from the written value's type; with no context, reads
 * give the default and writes are dropped.
 */
package com.instabug.library.internal.servicelocator

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A value kept in the core preferences under the key; the default before it is set or while the
 * SDK has no context.
 */
class CorePreferenceProperty<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val preferences = CoreServiceLocator.corePreferences ?: return default
        // Any other default goes through getString, so only a String or null default fits here.
        return when (default) {
            is Boolean -> preferences.getBoolean(key, default)
            is Int -> preferences.getInt(key, default)
            is Long -> preferences.getLong(key, default)
            is Float -> preferences.getFloat(key, default)
            else -> preferences.getString(key, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = CoreServiceLocator.corePreferences?.edit() ?: return
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // Writing null removes the key, so the next read returns the default.
            null -> editor.remove(key)
            else -> editor.putString(key, value as String)
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }
}
