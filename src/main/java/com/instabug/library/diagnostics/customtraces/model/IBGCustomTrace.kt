package com.instabug.library.diagnostics.customtraces.model

/**
 * A trace the app measured; its duration is -1 while it runs.
 */
data class IBGCustomTrace(
    val id: Long,
    val name: String,
    val startTime: Long,
    val duration: Long = -1L,
    val attributes: Map<String, String?> = emptyMap()
)
