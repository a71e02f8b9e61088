/*
 * Persists session replay metadata (uuid, start time, partial id and status) in the
 * session_replay_metadata table through IBGDbManager. Reads turn each cursor row into a
 * SessionMetadata, writes go through IBGContentValues, and rows are addressed by the suuid column.
 * Every public method catches its own failures: queries report the error and return an empty list,
 * while insert, delete and status update report it and return nothing.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.storage.cache.dbv2.IBGContentValues
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.internal.storage.cache.dbv2.IBGDbManager
import com.instabug.library.internal.storage.cache.dbv2.IBGWhereArg
import com.instabug.library.internal.storage.cache.dbv2.asArgs
import com.instabug.library.internal.storage.cache.dbv2.joinToArgs
import com.instabug.library.internal.storage.cache.dbv2.kDelete
import com.instabug.library.internal.storage.cache.dbv2.kQuery
import com.instabug.library.util.extenstions.getLong
import com.instabug.library.util.extenstions.getOrReportError
import com.instabug.library.util.extenstions.getString
import com.instabug.library.util.extenstions.reportIfFailure

internal class SessionMetadataStore(
    private val databaseManager: IBGDbManager,
) : SessionMetadataHandler {

    override fun getAllSessions(): List<SessionMetadata> {
        return runCatching {
            // A null cursor from kQuery counts as no rows, and use closes the cursor once every
            // row has been read.
            databaseManager.kQuery(TABLE)?.use { cursor -> cursor.readAllMetadata() } ?: emptyList()
        }.getOrReportError(
            emptyList(),
            "Failed to query SR sessions",
        )
    }

    /**
     * Matches any of the given statuses; for example, ("OFFLINE", "READY_FOR_SYNC") becomes a
     * status IN clause with two bound arguments.
     */
    override fun getSessionsByStatus(vararg statuses: String): List<SessionMetadata> {
        return runCatching {
            databaseManager.kQuery(
                table = TABLE,
                where = statusWhereClause(*statuses),
            )?.use { cursor -> cursor.readAllMetadata() } ?: emptyList()
        }.getOrReportError(
            emptyList(),
            "Failed to query SR sessions metadata by status",
        )
    }

    override fun insertMetadata(metadata: SessionMetadata) {
        runCatching {
            databaseManager.insert(TABLE, null, metadata.toContentValues())
        }.reportIfFailure("Failed to insert SR session metadata")
    }

    override fun deleteMetadata(uuid: String) {
        runCatching {
            databaseManager.kDelete(TABLE, "$COLUMN_SUUID = ?", listOf(IBGWhereArg(uuid, true)))
        }.reportIfFailure("Failed to delete SR session metadata")
    }

    override fun updateStatus(uuid: String, status: String) {
        runCatching {
            databaseManager.update(
                TABLE,
                IBGContentValues().apply { put(COLUMN_STATUS, status, true) },
                "$COLUMN_SUUID = ?",
                listOf(IBGWhereArg(uuid, true)),
            )
        }.reportIfFailure("Failed to update SR session metadata status")
    }

    private fun IBGCursor.readAllMetadata(): List<SessionMetadata> {
        val metadata: MutableList<SessionMetadata> = mutableListOf()
        // Reads rows until moveToNext returns false, so a cursor with no rows gives an empty list.
        while (moveToNext()) metadata.add(readMetadata())
        return metadata
    }

    /**
     * partial_id is read back as a Long, narrowed to Int and then reinterpreted as UInt, so a
     * stored 4294967295 returns as UInt.MAX_VALUE.
     */
    private fun IBGCursor.readMetadata() = SessionMetadata(
        uuid = getString(COLUMN_SUUID),
        startTime = getLong(COLUMN_START_TIME),
        partialId = getLong(COLUMN_PARTIAL_ID).toInt().toUInt(),
        status = getString(COLUMN_STATUS),
    )

    private fun SessionMetadata.toContentValues() = IBGContentValues().apply {
        put(COLUMN_SUUID, uuid, true)
        put(COLUMN_START_TIME, startTime, true)
        // Widening the UInt to Long keeps values above Int.MAX_VALUE positive in the database,
        // which readMetadata then reverses.
        put(COLUMN_PARTIAL_ID, partialId.toLong(), true)
        put(COLUMN_STATUS, status, true)
    }

    private fun statusWhereClause(vararg status: String): Pair<String, List<IBGWhereArg>> {
        val statusList = status.toList()
        return "$COLUMN_STATUS IN ${statusList.joinToArgs()}" to statusList.asArgs()
    }

    private companion object {
        const val TABLE = "session_replay_metadata"
        const val COLUMN_SUUID = "suuid"
        const val COLUMN_START_TIME = "start_time"
        const val COLUMN_PARTIAL_ID = "partial_id"
        const val COLUMN_STATUS = "status"
    }
}
