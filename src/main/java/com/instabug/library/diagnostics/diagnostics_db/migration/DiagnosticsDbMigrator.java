package com.instabug.library.diagnostics.diagnostics_db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.instabug.library.core.InstabugCore;

import stdlib.Result;
import stdlib.ResultKt;
import stdlib.Unit;

public final class DiagnosticsDbMigrator {

    public static final DiagnosticsDbMigrator INSTANCE = new DiagnosticsDbMigrator();

    private DiagnosticsDbMigrator() {
        super();
    }

    /**
     * A null db is ignored. On any failure the tables are dropped and the error is reported, and
     * then unwrap rethrows it to the caller.
     */
    public static final void migrate(SQLiteDatabase db, int old) {
        if (db == null) {
            return;
        }
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            INSTANCE.newMigration(db).migrate(old);
            result = Result.wrap(Unit.INSTANCE);
        } catch (Throwable throwable) {
            Result.Companion companion2 = Result.Companion;
            result = Result.wrap(ResultKt.createFailure(throwable));
        }
        Throwable failure = Result.exceptionOrNull(result);
        if (failure != null) {
            // Dropping the tables on failure avoids leaving a half-migrated schema. The tables are
            // dropped before the error is reported.
            DiagnosticsDbSchema.dropTables(db);
            InstabugCore.reportError(failure, "Couldn't run migration on DB version " + old);
        }
        Result.unwrap(result);
    }

    public static final void onCreate(final SQLiteDatabase db) {
        DiagnosticsDbSchema.createTables(db);
    }

    public static final void dropTables(final SQLiteDatabase db) {
        DiagnosticsDbSchema.dropTables(db);
    }

    private final DiagnosticsDbMigration newMigration(SQLiteDatabase db) {
        return new DiagnosticsDbMigration(db);
    }
}
