/*
 * Locates session-replay storage on disk: a "session-replay" folder under a base directory taken
 * from a Context, holding one SpanDirectory per span id. Every read of these paths, and every
 * change of the current span id, is handed to the executor under the key "SR-dir-exec". The
 * property getters block until the task returns. The submitOn methods return the future without
 * waiting. The wrapper tasks catch any throwable, report it through InstabugCore, log it and yield
 * null. Paths are only built, never created.
 */
package com.instabug.library.sessionreplay

import android.content.Context
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import com.instabug.library.util.threading.OrderedExecutorService
import java.io.File
import java.io.FileFilter
import java.util.concurrent.Callable

internal class SessionReplayDirectories(
    private val executor: OrderedExecutorService,
    private val ctxGetter: () -> Context?,
    private val baseDirectoryGetter: (Context) -> File?
) : SessionFileStore {

    /**
     * Touched only inside tasks run on the executor. Null means no current span: current-span
     * lookups yield null, and no folder is left out of the old-spans listing.
     */
    private var currentSpanId: String? = null

    /**
     * Null when there is no Context, the base directory is null, or the lookup threw.
     */
    override val filesDirectory: File?
        get() = executor.submit(
            "SR-dir-exec",
            FilesDirectoryTask(executor, "IBG-SR", "Failure while retrieving files dir", this)
        ).get()

    override val currentSpanDirectory: SpanDirectory?
        get() = executor.submit(
            "SR-dir-exec",
            CurrentSpanDirectoryTask(executor, "IBG-SR", "Failure while retrieving current dir", this)
        ).get()

    /**
     * A failed listing comes back as null and is turned into an empty list here.
     */
    override val oldSpansDirectories: List<SpanDirectory>
        get() = executor.submit(
            "SR-dir-exec",
            OldSpansDirectoriesTask(executor, "IBG-SR", "Failure while retrieving old dirs", this)
        ).get().orEmpty()

    /**
     * The operation runs only if the session-replay folder resolves; otherwise the future yields
     * null. There is no catch of its own, unlike the blocking getters.
     */
    override fun <Out> submitOnFilesDirectory(operation: FileOperation<File, Out>) = executor.submit(
        "SR-dir-exec",
        Callable {
            sessionReplayDirectory()?.let { operation.invoke(it) }
        }
    )

    fun <Out> submitOnCurrentSpan(operation: FileOperation<SpanDirectory, Out>) = executor.submit(
        "SR-dir-exec",
        Callable {
            buildCurrentSpanDirectory()?.let { operation.invoke(it) }
        }
    )

    /**
     * The operation always runs, with an empty list when the folder cannot be resolved or listed.
     */
    fun <Out> submitOnOldSpans(operation: FileOperation<List<SpanDirectory>, Out>) = executor.submit(
        "SR-dir-exec",
        Callable {
            operation.invoke(listOldSpanDirectories())
        }
    )

    /**
     * Fire-and-forget: returns before the id is stored, and the change is visible only to tasks
     * that run after it on the executor.
     */
    override fun setCurrentSpanId(id: String?) {
        executor.execute(
            "SR-dir-exec",
            SetCurrentSpanIdTask(executor, "IBG-SR", "Failure while setting current span ID", this, id)
        )
    }

    private fun buildCurrentSpanDirectory(): SpanDirectory? = currentSpanId?.let { sessionId ->
        sessionReplayDirectory()?.let { parent ->
            SpanDirectory(sessionId, parent)
        }
    }

    /**
     * Base directory B gives B/session-replay. Null if ctxGetter gives no Context or
     * baseDirectoryGetter returns null.
     */
    private fun sessionReplayDirectory(): File? = ctxGetter()?.let(baseDirectoryGetter)?.let {
        File(it, SESSION_REPLAY_DIR)
    }

    /**
     * Keeps every child whose name differs from currentSpanId, plain files included, since only
     * the name is checked. Example: children "a" and "b" with current "b" give
     * [SpanDirectory("a")]. A null from listFiles gives an empty list.
     */
    private fun listOldSpanDirectories(): List<SpanDirectory> {
        return sessionReplayDirectory()?.let { srDir ->
            srDir.listFiles(
                FileFilter { spanDir ->
                    spanDir.name != currentSpanId
                }
            )?.map {
                SpanDirectory(it.name, srDir)
            }
        }.orEmpty()
    }

    /**
     * Turns any throwable from the lookup into a null result after reporting and logging it, so
     * the blocked getter gets null instead of an exception.
     */
    private class FilesDirectoryTask(
        private val executor: OrderedExecutorService,
        private val tag: String,
        private val errorMessage: String,
        private val directories: SessionReplayDirectories
    ) : Callable<File?> {
        override fun call(): File? = kotlin.runCatching {
            directories.sessionReplayDirectory()
        }.onFailure {
            val errMessage = errorMessage.constructErrorMessage(it)
            InstabugCore.reportError(it, errMessage)
            InstabugSDKLogger.e(tag, errMessage, it)
        }.getOrNull()
    }

    /**
     * Same reporting path as FilesDirectoryTask. The result is null both on failure and when no
     * span id is set.
     */
    private class CurrentSpanDirectoryTask(
        private val executor: OrderedExecutorService,
        private val tag: String,
        private val errorMessage: String,
        private val directories: SessionReplayDirectories
    ) : Callable<SpanDirectory?> {
        override fun call(): SpanDirectory? = kotlin.runCatching {
            directories.buildCurrentSpanDirectory()
        }.onFailure {
            val errMessage = errorMessage.constructErrorMessage(it)
            InstabugCore.reportError(it, errMessage)
            InstabugSDKLogger.e(tag, errMessage, it)
        }.getOrNull()
    }

    /**
     * A failure yields null, which the oldSpansDirectories getter turns into an empty list.
     */
    private class OldSpansDirectoriesTask(
        private val executor: OrderedExecutorService,
        private val tag: String,
        private val errorMessage: String,
        private val directories: SessionReplayDirectories
    ) : Callable<List<SpanDirectory>?> {
        override fun call(): List<SpanDirectory>? = kotlin.runCatching {
            directories.listOldSpanDirectories()
        }.onFailure {
            val errMessage = errorMessage.constructErrorMessage(it)
            InstabugCore.reportError(it, errMessage)
            InstabugSDKLogger.e(tag, errMessage, it)
        }.getOrNull()
    }


    /**
     * Stores the id from inside the executor so it is ordered with the read tasks. A failure is
     * reported and logged, and the old id is kept.
     */
    private class SetCurrentSpanIdTask(
        private val executor: OrderedExecutorService,
        private val tag: String,
        private val errorMessage: String,
        private val directories: SessionReplayDirectories,
        private val spanId: String?
    ) : Runnable {
        override fun run() {
            kotlin.runCatching {
                directories.currentSpanId = spanId
            }.onFailure {
                val message = errorMessage.constructErrorMessage(it)
                InstabugCore.reportError(it, message)
                InstabugSDKLogger.e(tag, message, it)
            }
        }
    }

    companion object {
        /**
         * Name of the folder created under the base directory to hold all span folders.
         */
        internal const val SESSION_REPLAY_DIR = "session-replay"
    }
}
