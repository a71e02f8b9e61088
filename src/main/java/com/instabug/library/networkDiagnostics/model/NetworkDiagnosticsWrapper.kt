package com.instabug.library.networkDiagnostics.model

/**
 * The current sample, and the previous one.
 */
data class NetworkDiagnosticsWrapper(
    val current: NetworkDiagnosticsSample,
    val previous: NetworkDiagnosticsSample
)
