/*
 * Clears each of the five diagnostics tables listed below, in list order, through one clearTable
 * call per table on the shared DiagnosticsDatabase instance.
 */
package com.instabug.library.diagnostics.diagnostics_db;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class DiagnosticsDbCleaner {

    /**
     * Only tables named here are cleared, so a new diagnostics table must be added to this list to
     * be wiped.
     */
    private static final List<String> tables = CollectionsKt.listOf(
        "sdk_events",
        "diagnostics_custom_traces",
        "custom_traces_attributes",
        "non_fatal",
        "non_fatal_occurrence"
    );

    public static void cleanTables() {
        final DiagnosticsDatabase diagnosticsDatabase = DiagnosticsDatabase.Companion.getInstance();
        for (String table : tables) {
            diagnosticsDatabase.clearTable(table, null, null);
        }
    }

}
