/*
 * Holds whether custom traces are on, as the settings provider builds it.
 */
package com.instabug.library.diagnostics.customtraces.settings

class CustomTracesSettings(val isEnabled: Boolean)
