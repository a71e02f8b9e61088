/*
 * Stores one network diagnostics wrapper, reads it back and clears it.
 */
package com.instabug.library.networkDiagnostics.caching

import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper

internal interface NetworkDiagnosticsCache {
    fun clearWrapper()

    fun saveWrapper(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper)

    fun getWrapper(): NetworkDiagnosticsWrapper
}
