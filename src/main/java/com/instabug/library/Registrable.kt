package com.instabug.library

import com.instabug.library.util.extenstions.logDebug

/**
 * A part of the SDK that registers itself when set up.
 */
interface Registrable {
    /**
     * The default only logs the implementing class's simple name.
     */
    fun register() {
        "${javaClass.simpleName} registered".logDebug()
    }
}
