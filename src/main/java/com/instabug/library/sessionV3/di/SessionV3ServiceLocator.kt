/*
 * Gives session V3 code properties stored in the core preferences.
 */
package com.instabug.library.sessionV3.di

import com.instabug.library.internal.servicelocator.CoreServiceLocator

object SessionV3ServiceLocator {
    fun <T> preferenceProperty(key: String, default: T) = CoreServiceLocator.corePref(key to default)
}
