/*
 * Uploads stored session replay data in two stages per session, logs first and then screenshots.
 * Each session's metadata status moves from READY_FOR_SYNC to READY_FOR_SCREENSHOTS_SYNC and then
 * to SYNCED. start queues runSync on the "CORE" queue, and runSync loads sessions in either
 * pending status and resolves each one's SpanDirectory. Each session then goes through
 * fireLogsRequest and syncScreenshots. The rate limiter can stop log uploads, and its onCleanup
 * deletes a session's files and metadata.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.InstabugNetworkJob
import com.instabug.library.networkv2.INetworkManager
import com.instabug.library.networkv2.RequestResponse
import com.instabug.library.networkv2.limitation.RateLimitedFeature
import com.instabug.library.networkv2.limitation.RateLimiter
import com.instabug.library.networkv2.request.Endpoints
import com.instabug.library.networkv2.request.Request
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.util.TimeUtils
import com.instabug.library.util.extenstions.log
import com.instabug.library.util.extenstions.logError
import java.io.File

internal class SessionReplaySyncJob(
    private val networkManager: INetworkManager,
    private val metadataHandler: SessionMetadataHandler,
    private val filesDirectory: SessionReplayFilesDirectory,
    private val configurations: SessionReplayConfigs,
    private val rateLimiter: RateLimiter = RateLimiter.create(
        feature = RateLimitedFeature.SESSION_REPLAY,
        onCleanup = { session ->
            filesDirectory.submitOnFilesDirectory(SessionFilesDeleter(session.uuid))
            metadataHandler.deleteMetadata(session.uuid)
        }
    )
) : InstabugNetworkJob() {

    override fun start() {
        enqueueJob("CORE") {
            runSync()
        }
    }

    private fun runSync() {
        // When repro steps are not allowed, nothing is uploaded or deleted and every pending
        // session stays for a later run.
        if (!configurations.isReproStepsAllowed) {
            return
        }

        val sessions = metadataHandler.getSessionsByStatus(
            "READY_FOR_SYNC",
            "READY_FOR_SCREENSHOTS_SYNC"
        )

        // The sequence is lazy, so each session is resolved, sent through fireLogsRequest and then
        // syncScreenshots before the next one is resolved; a null list does nothing.
        sessions
            ?.asSequence()
            ?.mapNotNull(::toCompositeSession)
            ?.onEach(::fireLogsRequest)
            ?.forEach(::syncScreenshots)
    }

    private fun toCompositeSession(
        session: SessionMetadata
    ): Pair<SessionMetadata, SpanDirectory>? {
        // Any exception here, including one from get(), yields null, so the session is skipped but
        // its data is kept.
        return runCatching {
            val dir = filesDirectory.submitOnFilesDirectory(
                SessionDirectoryResolver(session.uuid)
            ).get()

            // A session is kept only if at least one compressed file exists; otherwise its
            // metadata and files are deleted.
            if (dir != null && (dir.logsCpFile.exists() || dir.screenshotsCpFile.exists())) {
                session to dir
            } else {
                deleteSessionWithoutAssets(session)
                null
            }
        }.getOrNull()
    }

    private fun deleteSessionWithoutAssets(session: SessionMetadata) {
        "No logs or screenshots found for session ${session.uuid}, deleting...".log()
        metadataHandler.deleteMetadata(session.uuid)
        filesDirectory.submitOnFilesDirectory(SessionFilesDeleter(session.uuid))
    }

    private fun fireLogsRequest(pair: Pair<SessionMetadata, SpanDirectory>) {
        // A true result means the limiter took over this session, so no logs request is sent;
        // syncScreenshots still runs but acts only if the status is already
        // READY_FOR_SCREENSHOTS_SYNC.
        if (rateLimiter.applyIfPossible(pair.first)) {
            return
        }

        val (session, dir) = pair

        when {
            // Sessions already past the logs stage skip straight to syncScreenshots.
            session.status != "READY_FOR_SYNC" -> return

            // With no logs file there is nothing to upload, so the session moves directly to the
            // screenshots stage.
            !dir.logsCpFile.exists() -> {
                markLogsSynced(session, dir)
                return
            }
        }

        val callback = object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) {
                "Replay logs for session ${session.uuid} sent successfully".log()
                markLogsSynced(session, dir)
                "Replay logs file for session ${session.uuid} deleted".log()
                // A successful upload clears the limiter's state and records the time of the last
                // sync.
                rateLimiter.reset()
                configurations.lastSyncTime = TimeUtils.currentTimeMillis()
            }

            override fun onFailed(throwable: Throwable?) {
                // When inspect returns true, the limiter has handled the failure and no error is
                // logged; otherwise the status is unchanged and the logs are retried on the next
                // run.
                if (throwable != null && rateLimiter.inspect(throwable, session)) {
                    return
                }

                "Failed to send replay logs for session ${session.uuid}".logError(throwable)
            }
        }

        val request = SessionReplayUploadRequestBuilder.buildUploadRequest(
            composite = pair,
            fileGetter = { it.logsCpFile },
            endpoint = Endpoints.SESSION_LOGS
        )

        // A null request sends nothing and leaves the status unchanged, so the session is retried
        // later.
        if (request != null) {
            networkManager.doRequestOnSameThread(2, request, callback)
        }
    }

    private fun markLogsSynced(session: SessionMetadata, dir: SpanDirectory) {
        metadataHandler.updateStatus(
            session.uuid,
            "READY_FOR_SCREENSHOTS_SYNC"
        )

        // Update the in-memory status too
        session.status = "READY_FOR_SCREENSHOTS_SYNC"
        // The compressed logs are removed only after the status has moved past the logs stage.
        dir.logsCpFile.takeIf(File::exists)?.delete()
    }

    private fun syncScreenshots(pair: Pair<SessionMetadata, SpanDirectory>) {
        val (session, dir) = pair

        when {
            session.status != "READY_FOR_SCREENSHOTS_SYNC" -> {
                return
            }
            // With no screenshots file the session is complete, so it is marked SYNCED and cleaned
            // up at once.
            !dir.screenshotsCpFile.exists() -> {
                markSessionSynced(session, dir)
                return
            }
        }

        val callback = object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) {
                "Replay screenshots for session ${session.uuid} sent successfully".log()
                markSessionSynced(session, dir)
                "Replay dir & metadata for session ${session.uuid} deleted".log()
            }

            // The status stays READY_FOR_SCREENSHOTS_SYNC, so the next run retries only the
            // screenshots.
            override fun onFailed(throwable: Throwable?) {
                "Failed to send replay screenshots for session ${session.uuid}".logError(throwable)
            }
        }

        val request = SessionReplayUploadRequestBuilder.buildUploadRequest(
            composite = pair,
            fileGetter = { it.screenshotsCpFile },
            endpoint = Endpoints.SESSION_SCREENSHOTS
        )

        if (request != null) {
            networkManager.doRequestOnSameThread(2, request, callback)
        }
    }

    // The status is written as SYNCED before the directory and then the metadata are removed.
    private fun markSessionSynced(session: SessionMetadata, dir: SpanDirectory) {
        metadataHandler.updateStatus(
            session.uuid,
            "SYNCED"
        )

        dir.deleteFilesDirectory()
        metadataHandler.deleteMetadata(session.uuid)
    }
}
