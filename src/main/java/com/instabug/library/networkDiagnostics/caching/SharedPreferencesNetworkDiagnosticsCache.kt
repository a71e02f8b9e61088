/*
 * Keeps one NetworkDiagnosticsWrapper as a serialized string under a single key in the private
 * "instabug" preferences file, which is opened once at construction. Reads fall back to a wrapper
 * of two fresh samples.
 */
package com.instabug.library.networkDiagnostics.caching

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsSample
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsSerializer
import com.instabug.library.networkDiagnostics.model.NetworkDiagnosticsWrapper

/**
 * Manages a network diagnostics sample cache stored in a named shared preferences file.
 */
internal class SharedPreferencesNetworkDiagnosticsCache(
    private val ctxGetter: () -> Context?
) : NetworkDiagnosticsCache {

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * If ctxGetter returns null here, preferences and editor stay null for this object's lifetime,
     * and every save and clear does nothing.
     */
    init {
        preferences = ctxGetter()?.getSharedPreferences("instabug", Context.MODE_PRIVATE)
        editor = preferences?.edit()
    }

    /**
     * The same editor is reused for every write, and commit writes synchronously on the calling
     * thread.
     */
    override fun clearWrapper() {
        editor?.remove(NETWORK_DIAGNOSTICS_WRAPPER_KEY)?.commit()
    }

    override fun saveWrapper(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper) {
        editor?.putString(
            NETWORK_DIAGNOSTICS_WRAPPER_KEY,
            NetworkDiagnosticsSerializer.serialize(networkDiagnosticsWrapper)
        )?.commit()
    }

    override fun getWrapper(): NetworkDiagnosticsWrapper {
        return preferences?.run {
            // A missing key yields the empty-string default, which is still passed to deserialize;
            // the default wrapper is used only when preferences is null or this chain yields null.
            getString(NETWORK_DIAGNOSTICS_WRAPPER_KEY, "")
                ?.let { NetworkDiagnosticsSerializer.deserialize(it) }
        } ?: NetworkDiagnosticsWrapper(NetworkDiagnosticsSample(), NetworkDiagnosticsSample())
    }

    companion object {
        private const val NETWORK_DIAGNOSTICS_WRAPPER_KEY = "network_diagnostics_wrapper"
    }
}
