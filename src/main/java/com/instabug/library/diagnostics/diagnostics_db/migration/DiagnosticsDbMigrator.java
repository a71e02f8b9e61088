package com.instabug.library.diagnostics.diagnostics_db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.core.InstabugCore;

public final class DiagnosticsDbMigrator {

    public static final DiagnosticsDbMigrator INSTANCE = new DiagnosticsDbMigrator();

    private DiagnosticsDbMigrator() {
    }

    /**
     * A null db is ignored. On any failure the tables are dropped and the error is reported, and
     * then it is rethrown to the caller.
     */
    public static void migrate(SQLiteDatabase db, int old) {
        if (db == null) {
            return;
        }
        try {
            INSTANCE.newMigration(db).migrate(old);
        } catch (Throwable failure) {
            // Dropping the tables on failure avoids leaving a half-migrated schema. The tables are
            // dropped before the error is reported.
            DiagnosticsDbSchema.dropTables(db);
            InstabugCore.reportError(failure, "Couldn't run migration on DB version " + old);
            throw failure;
        }
    }

    public static void onCreate(final SQLiteDatabase db) {
        DiagnosticsDbSchema.createTables(db);
    }

    public static void dropTables(final SQLiteDatabase db) {
        DiagnosticsDbSchema.dropTables(db);
    }

    private DiagnosticsDbMigration newMigration(SQLiteDatabase db) {
        return new DiagnosticsDbMigration(db);
    }
}
