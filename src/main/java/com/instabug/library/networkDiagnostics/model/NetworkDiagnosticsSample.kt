package com.instabug.library.networkDiagnostics.model

/**
 * Counts of succeeded and failed network requests.
 */
data class NetworkDiagnosticsSample(var succeeded: Int = 0, var failed: Int = 0)
