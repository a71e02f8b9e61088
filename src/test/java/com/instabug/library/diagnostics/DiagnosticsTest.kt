/*
 * Exercises the diagnostics storage and its request mappers on a Robolectric runtime, with the SDK
 * started before each test. Rows go straight into the diagnostics database through insert. The
 * custom traces and SDK events mappers are then checked for what they send, and the migrator and
 * cleaner for which tables exist and hold rows. Preference flags written through setPref decide
 * whether a mapper sends data, so each test sets them before mapping. A separate file-backed
 * database checks that the crashes fingerprint migration adds its column only once.
 */
package com.instabug.library.diagnostics

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.instabug.library.Instabug
import com.instabug.library.diagnostics.customtraces.network.CustomTracesNetworkMapper
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDatabase
import com.instabug.library.diagnostics.diagnostics_db.DiagnosticsDbCleaner
import com.instabug.library.diagnostics.diagnostics_db.migration.DiagnosticsDbMigrator
import com.instabug.library.diagnostics.sdkEvents.mappers.SdkEventsRequestMapper
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.db.migrations.CrashesFingerprintMigration
import com.instabug.library.networkv2.request.RequestParameter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    /**
     * A getter, not a stored value, so each use asks the singleton for its writable database again
     * instead of keeping one handle across the test.
     */
    private val db get() = DiagnosticsDatabase.getInstance().writableDatabase

    @Before
    fun start() {
        // Starting the SDK is what sets up the service locator whose core preferences setPref
        // writes through.
        Instabug.start(RuntimeEnvironment.getApplication(), "token")
    }

    /**
     * commit writes synchronously, so the flag is already visible to the mapper created on the
     * next line.
     */
    private fun setPref(key: String, value: Boolean) = CoreServiceLocator.corePreferences!!.edit().putBoolean(key, value).commit()

    /**
     * Returns the new row id, which later inserts use as a trace_id to link attribute rows to a
     * trace.
     */
    private fun insert(table: String, vararg values: Pair<String, Any>) = db.insert(table, null, ContentValues().apply {
        // Strings are stored as text and every other value must be a Number stored as a long, so
        // "start_time" to 1 becomes 1L; a Boolean would fail the cast with ClassCastException.
        values.forEach { (key, value) -> if (value is String) put(key, value) else put(key, (value as Number).toLong()) }
    })

    /**
     * The mappers return a pair of a request parameter and a Boolean; in the assertions below the
     * Boolean is true when nothing is to be sent and false when traces or events are present.
     */
    private fun parameter(pair: kotlin.Pair<*, *>) = pair.first as RequestParameter<*>

    @Test
    fun customTracesMapperSendsEndedTraces() {
        // With the flag not yet set, the mapper still returns a parameter, whose value is an empty
        // JSON object.
        val empty = CustomTracesNetworkMapper().map()
        assertEquals("{}", parameter(empty).value.toString())
        assertEquals(true, empty.second)

        setPref("custom_traces_enabled", true)
        assertEquals(true, CustomTracesNetworkMapper().map().second)
        // A trace with no duration counts as still running, so the traces array stays empty.
        val running = insert("diagnostics_custom_traces", "name" to "running", "start_time" to 1)
        assertEquals("{\"traces\":[]}", parameter(CustomTracesNetworkMapper().map()).value.toString())

        val ended = insert("diagnostics_custom_traces", "name" to "load", "start_time" to 10, "duration" to 5)
        insert("custom_traces_attributes", "trace_id" to ended, "attribute_key" to "screen", "attribute_value" to "home")
        // An attribute on the running trace, which must not appear because its trace is not sent.
        insert("custom_traces_attributes", "trace_id" to running, "attribute_key" to "a", "attribute_value" to "b")
        val pair = CustomTracesNetworkMapper().map()
        assertEquals("custom_traces", parameter(pair).key)
        assertEquals(false, pair.second)
        val traces = (parameter(pair).value as JSONObject).getJSONArray("traces")
        assertEquals(1, traces.length())
        assertEquals("load", traces.getJSONObject(0).getString("name"))
        assertEquals(5, traces.getJSONObject(0).getLong("duration"))
        assertEquals("home", traces.getJSONObject(0).getJSONObject("attributes").getString("screen"))

        // Turning the flag off again reports nothing to send even though the ended trace is still
        // stored.
        setPref("custom_traces_enabled", false)
        assertEquals(true, CustomTracesNetworkMapper().map().second)
    }

    @Test
    fun sdkEventsMapperSendsEventsWithPositiveDuration() {
        // Durations 5, 0 and -1; only e5 is expected once enabled, so zero and negative durations
        // are dropped.
        listOf(5, 0, -1).forEach { insert("sdk_events", "event_key" to "e$it", "duration" to it) }
        // Before sdk_events_enabled is set, the mapper sends an empty array even though three rows
        // exist.
        val disabled = SdkEventsRequestMapper().map()
        assertEquals(true, disabled.second)
        assertEquals(0, (parameter(disabled).value as JSONArray).length())

        setPref("sdk_events_enabled", true)
        val pair = SdkEventsRequestMapper().map()
        assertEquals("sdk_events", parameter(pair).key)
        assertEquals(false, pair.second)
        assertEquals("[{\"key\":\"e5\",\"duration\":5}]", parameter(pair).value.toString())
    }

    /**
     * generateSequence stops at the first null, which comes when the cursor has no next row, and
     * use closes the cursor afterwards.
     */
    private fun tables(db: SQLiteDatabase) = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)
        .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toSet() }

    /**
     * The five tables the migrator must create, the cleaner must empty and a failed migration must
     * leave dropped.
     */
    private val diagnosticsTables = setOf("sdk_events", "diagnostics_custom_traces", "custom_traces_attributes", "non_fatal", "non_fatal_occurrence")

    @Test
    fun diagnosticsDatabaseIsCreatedCleanedMigratedAndDropped() {
        // One row in each of the five tables, so each count starts at 1.
        insert("sdk_events", "event_key" to "e", "duration" to 1)
        insert("diagnostics_custom_traces", "name" to "t", "start_time" to 1)
        insert("custom_traces_attributes", "trace_id" to 1, "attribute_key" to "k")
        insert("non_fatal", "exception" to "x")
        insert("non_fatal_occurrence", "non_fatal_id" to 1)
        val count = { table: String -> DatabaseUtils.queryNumEntries(db, table) }
        assertEquals(List(5) { 1L }, diagnosticsTables.map(count))
        // The tables are emptied but kept, since counting them afterwards gives zero instead of an
        // error.
        DiagnosticsDbCleaner.cleanTables()
        assertEquals(List(5) { 0L }, diagnosticsTables.map(count))

        // An in-memory database apart from the singleton, so dropping its tables leaves the shared
        // one alone.
        val other = SQLiteDatabase.create(null)
        DiagnosticsDbMigrator.onCreate(other)
        assertTrue(tables(other).containsAll(diagnosticsTables))
        DiagnosticsDbMigrator.dropTables(other)
        // Migrating from version 0 rebuilds every table that dropTables removed.
        DiagnosticsDbMigrator.migrate(other, 0)
        assertTrue(tables(other).containsAll(diagnosticsTables))

        // A migration that fails part way drops the tables and rethrows.
        DiagnosticsDbMigrator.dropTables(other)
        // SQLite keeps tables and indexes in one namespace, so an index named non_fatal_occurrence
        // makes creating that table fail part way through the migration.
        other.execSQL("CREATE TABLE t (c)")
        other.execSQL("CREATE INDEX non_fatal_occurrence ON t (c)")
        assertThrows(SQLiteException::class.java) { DiagnosticsDbMigrator.migrate(other, 0) }
        // Tables created before the failing step are gone too, so none of the five remain.
        assertEquals(emptySet<String>(), tables(other).intersect(diagnosticsTables))
    }

    @Test
    fun fingerprintColumnIsAddedOnce() {
        // Parent directories are made because the database folder may not exist yet in the test
        // runtime.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("crashes.db").apply { parentFile?.mkdirs() }
        // Each call opens a new connection to the same file.
        val open = { SQLiteDatabase.openOrCreateDatabase(file, null) }
        open().apply { execSQL("CREATE TABLE crashes_table (id INTEGER)") }.close()
        // The first migration adds the column, then the connection is closed.
        open().apply { CrashesFingerprintMigration().migrate(this) }.close()
        // A later run, on a new connection as at the next start, finds the column.
        val crashes = open()
        CrashesFingerprintMigration().migrate(crashes)
        crashes.rawQuery("SELECT * FROM crashes_table", null).use {
            // Exactly two columns, so the second migration neither added another fingerprint
            // column nor failed.
            assertEquals(listOf("id", "fingerprint"), it.columnNames.toList())
        }
    }
}
