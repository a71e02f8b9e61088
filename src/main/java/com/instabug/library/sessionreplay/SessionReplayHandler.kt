/*
 * Coordinates session replay. Core events and every public call are queued on one ordered executor
 * under the same key, so the mutable fields below are only touched from tasks run one after
 * another. A foreground session start loads repro configurations, records a composite id, and
 * points the span controller at the session uuid. It then enables logging, marks earlier RUNNING
 * sessions OFFLINE, stores new metadata and starts sync. A session finish waits on any pending log
 * before tearing down. Configuration changes either tear everything down and delete stored
 * sessions, or try to start a session from the current V3 session.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.InstabugNetworkJob
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.Subscriber
import com.instabug.library.internal.filestore.FileStore
import com.instabug.library.model.v3Session.IBGSessionMapper
import com.instabug.library.sessionV3.manager.V3SessionManager
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs
import com.instabug.library.sessionreplay.monitoring.SessionConfigurations
import com.instabug.library.sessionreplay.monitoring.SessionMonitor
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import com.instabug.library.util.extenstions.log
import com.instabug.library.util.extenstions.logError
import com.instabug.library.util.threading.OrderedExecutorService
import com.instabug.library.visualusersteps.ReproCapturingProxy
import java.util.concurrent.Future

/**
 * Handles the session replay feature, coordinating between the session manager,
 * span controller, and logging controller.
 */
internal class SessionReplayHandler(dependencies: SessionReplayComponents) : Subscriber<IBGSdkCoreEvent> {

    private val sessionSyncer: SessionSyncer
    private val spanController: SessionReplayDirectories
    private val networkJob: InstabugNetworkJob
    private val loggingController: LoggingController
    private val executor: OrderedExecutorService
    private val sessionStore: SessionMetadataHandler
    private val fileStore: FileStore
    private val reproConfigurations: SessionReplayConfigs
    private val capturingProxy: ReproCapturingProxy
    private var monitor: SessionMonitor
    private val featureState: SessionReplayListener
    /**
     * Set only through setPendingLog; a session finish waits on it and then clears it, so the
     * queued log completes before logging is disabled.
     */
    private var pendingLogFuture: Future<*>? = null
    /**
     * Holds "startTime-partialId" of the running foreground session, and null while none runs;
     * buildSessionUrl depends on it.
     */
    private var sessionCompositeId: String? = null
    /**
     * Snapshot of isReproStepsAllowed taken when a start is triggered, and passed to the monitor
     * inside SessionConfigurations.
     */
    private var featureEnabled: Boolean = false

    init {
        this.sessionSyncer = dependencies.sessionSyncer
        this.spanController = dependencies.spanController
        this.networkJob = dependencies.networkJob
        this.loggingController = dependencies.loggingController
        this.executor = dependencies.orderedExecutor
        this.sessionStore = dependencies.metadataHandler
        this.fileStore = dependencies.fileStore
        this.reproConfigurations = dependencies.configurations
        this.capturingProxy = dependencies.reproCapturingProxy
        this.monitor = dependencies.monitoring
        this.featureState = dependencies.featureStateListener
    }

    /**
     * Yields null when there is no link prefix or no running session; with prefix P and id "100-7"
     * it yields "P/100-7?utm_source=sdk".
     */
    private fun buildSessionUrl(): String? {
        val baseUrl = reproConfigurations.getInternalSessionLinkPrefixOrNull() ?: return null
        val sessionId = sessionCompositeId ?: return null
        return "%s/%s?utm_source=sdk".format(baseUrl, sessionId)
    }

    private fun processFeaturesFetched(event: IBGSdkCoreEvent.FeaturesFetched) {
        log("Features configurations fetched, processing new configurations")
        reproConfigurations.updateConfigurations(event.response)
        // The monitor receives the updated configurations before handleFeatureChanges decides
        // whether to tear down or start a session.
        monitor.onConfigurations(SessionConfigurations(reproConfigurations, featureEnabled))
        handleFeatureChanges()
    }

    private fun startForegroundSession(event: IBGSdkCoreEvent.V3Session.V3StartedInForeground) {
        log("New session is starting")
        // Stored repro settings are applied first, so the gate below reads current values.
        applyReproConfigurations()
        if (!reproConfigurations.isReproStepsAllowed) {
            log("== Feature disabled, aborting starting process")
            return
        }
        // For example, startTime 100 and partialId 7 give "100-7".
        sessionCompositeId = "${event.startTime}-${event.partialId}"
        monitor.onSessionStart(event.uuid)
        monitor.onConfigurations(SessionConfigurations(reproConfigurations, featureEnabled))
        // The current span must be set before old spans are measured, and the size future from
        // that pass is handed to the logging controller.
        spanController.setCurrentSpanId(event.uuid)
        val calculator = SessionDirectorySizeCalculator()
        val deferredLog = spanController.submitOnOldSpans(calculator)
        loggingController.enable(deferredLog)
        // Runs before the new metadata is inserted, so the new RUNNING record cannot be finalized;
        // the current V3 session id is also filtered out there.
        finalizeOldSessions()
        val session = createSessionRecord(event)
        sessionStore.insertMetadata(session)
        // A false argument here contrasts with forceSync, which passes true.
        sessionSyncer.syncOfflineSessions(false)
        networkJob.start()
    }

    private fun processSessionEvent(event: IBGSdkCoreEvent.V3Session) {
        when (event) {
            is IBGSdkCoreEvent.V3Session.V3StartedInForeground -> {
                // The snapshot is taken before startForegroundSession reapplies stored
                // configurations, so it can differ from the value the gate then reads.
                featureEnabled = reproConfigurations.isReproStepsAllowed
                startForegroundSession(event)
            }

            IBGSdkCoreEvent.V3Session.V3SessionFinished -> {
                endRunningSession()
            }

            else -> Unit
        }
    }

    private fun finalizeSession(uuid: String) {
        val cleaner = SessionFilesDeleter(uuid)
        // get() blocks until the files are deleted, so metadata is removed only after the files
        // are gone; a failure propagates to the caller.
        val result = spanController.submitOnFilesDirectory(cleaner)
        result.get()
        sessionStore.deleteMetadata(uuid)
    }

    private fun processReproConfigs(configs: Map<Int, Int>) {
        log("Repro configurations changed, processing new configurations")
        // The monitor and the capturing proxy are both updated from the configurations just
        // modified here.
        reproConfigurations.handle(configs)
        val info = SessionConfigurations(reproConfigurations, featureEnabled)
        monitor.onConfigurations(info)
        capturingProxy.evaluate(reproConfigurations)
    }

    private fun createSessionRecord(event: IBGSdkCoreEvent.V3Session.V3StartedInForeground): SessionMetadata {
        return SessionMetadata(
        uuid = event.uuid,
        startTime = event.startTime,
        partialId = event.partialId,
        status = "RUNNING"
        )
    }

    private fun cleanupStaleSessions() {
        val sessions = sessionStore.getAllSessions()
        // Removes files and metadata of every stored session whatever its status, one session at a
        // time.
        sessions.map { it.uuid }.forEach(::finalizeSession)
    }

    private fun finalizeOldSessions() {
        runCatching {
            log("== Finalizing old sessions")
            // Candidates are RUNNING records other than the current V3 session. Only the ids the
            // file operation reports back are marked OFFLINE, and a null result marks none.
            val staleSessions = sessionStore.getSessionsByStatus("RUNNING")
            val readUuids = staleSessions.map { it.uuid }
            val currentId = V3SessionManager.currentSession()?.id
            val oldUuids = readUuids.filter { it != currentId }
            val deleter = MultiSessionFileOperation(oldUuids, fileStore)
            val result = spanController.submitOnFilesDirectory(deleter)
            val deletedIds = result.get()
            deletedIds?.forEach { id ->
                sessionStore.updateStatus(id, "OFFLINE")
            }
        }.onFailure { t -> monitor.onError(t) }.logError("Error finalizing old SR sessions")
    }

    private fun applyReproConfigurations() {
        val settings = SettingsManager.getInstance()
        val configs = settings.getReproConfigurations()
        // A null configuration or modes map leaves the current values, but the capturing proxy is
        // still re-evaluated.
        configs?.modesMap?.let { reproConfigurations.handle(it) }
        capturingProxy.evaluate(reproConfigurations)
    }

    private fun handleFeatureChanges() {
        log("== Handling feature configuration changes")
        applyReproConfigurations()
        val info = SessionConfigurations(reproConfigurations, featureEnabled)
        monitor.onConfigurations(info)
        val hasDisabledFeatures = !reproConfigurations.isReproStepsAllowed
        featureState.onSessionReplayStateChanged(!hasDisabledFeatures)
        // Teardown happens when repro steps are not allowed or when V3 sessions are disabled;
        // otherwise a session start is attempted.
        val isExternalSessionManagementEnabled = !InstabugCore.isV3SessionEnabled()
        if (hasDisabledFeatures || isExternalSessionManagementEnabled) {
            log("== Feature is disabled, cleansing old files")
            // Clearing the id first makes buildSessionUrl return null from here on.
            sessionCompositeId = null
            spanController.setCurrentSpanId(null)
            loggingController.disable()
            monitor.shutdown()
            cleanupStaleSessions()
        } else {
            startNewSession()
        }
    }

    private fun endRunningSession() {
        log("Running session ended, waiting on pending logs")
        // Blocks the ordered queue until the pending log finishes; with no pending log this is
        // skipped.
        pendingLogFuture?.get()
        pendingLogFuture = null
        // Teardown runs inline on the ordered queue, before any session start already waiting on it.
        safeRun("Failure while ending running session") {
            log("Ending running session")
            sessionCompositeId = null
            loggingController.disable()
            spanController.setCurrentSpanId(null)
            monitor.shutdown()
            finalizeOldSessions()
        }
    }

    private fun startNewSession() {
        // A non-null span directory means a session is already active, which prevents a double
        // start.
        if (spanController.currentSpanDirectory != null) {
            log("== A session already running, aborting session starting attempt")
            return
        }

        // Sessions that started in the background are skipped, and so are cases with no current
        // session or no mapped event; those leave isStarted false.
        val session = V3SessionManager.currentSession()?.takeUnless { it.startTime.isBackground() }
        val event = session?.let { IBGSessionMapper.getAsForegroundStartEvent(it) }
        val isStarted = event?.let {
            featureEnabled = reproConfigurations.isReproStepsAllowed
            startForegroundSession(it)
            true
        } ?: false
        if (!isStarted) {
            log("== Starting new session is not possible, v3 is not started")
        }
    }

    override fun onNewEvent(event: IBGSdkCoreEvent) {
        // The event is handled on the ordered executor, not on the publisher's thread.
        val task:() -> Unit = {
            safeRun("Failure while handling new event") {
                when (event) {
                    is IBGSdkCoreEvent.V3Session -> processSessionEvent(event)
                    is IBGSdkCoreEvent.FeaturesFetched -> processFeaturesFetched(event)
                    is IBGSdkCoreEvent.ReproState -> processReproConfigs(event.modesMap)
                    else -> Unit
                }
            }
        }
        executor.execute("SR-ordered-exec",task)
    }

    /**
     * Storing the future on the queue keeps it ordered with session finish events that read it.
     */
    fun setPendingLog(deferredLog: Future<*>) {
        val task:() -> Unit = {
            safeRun("Failure while setting pending log") {
                this@SessionReplayHandler.pendingLogFuture = deferredLog
            }
        }
        executor.execute("SR-ordered-exec",task)
    }

    /**
     * The callback mutates the shared configurations in place, then the same path as fetched
     * features decides teardown or start.
     */
    fun onRuntimeConfigChanged(change: (SessionReplayConfigs) -> Unit) {
        val task:() -> Unit = {
            safeRun("Failure while handling runtime configurations") {
                log("Feature runtime configurations changed, processing new configurations")
                change(reproConfigurations)
                handleFeatureChanges()
            }
        }
        executor.execute("SR-ordered-exec",task)
    }

    fun getRunningSessionIdAsync(): Future<String?> {
        // The future yields null when there is no URL, and also when building it fails.
        return executor.submit("SR-ordered-exec") {
            safeRun("Error while getting running session composite id") { buildSessionUrl() }
        }
    }

    fun forceSync() {
        val task: () -> Unit = {
            safeRun("Failure while forcing SR sync") {
                // Sync runs only while repro steps are allowed, after old RUNNING sessions are
                // finalized, and the true argument distinguishes it from the start-time sync.
                if (reproConfigurations.isReproStepsAllowed) {
                    finalizeOldSessions()
                    sessionSyncer.syncOfflineSessions(true)
                    networkJob.start()
                }
            }
        }
        executor.execute("SR-ordered-exec", task)
    }

    // Runs the block, reporting and logging any failure; yields null when it fails.
    private inline fun <T> safeRun(errorMessage: String, block: () -> T): T? =
        runCatching(block).onFailure { t ->
            val message = constructErrorMessage(errorMessage, t)
            InstabugCore.reportError(t, message)
            InstabugSDKLogger.e("IBG-SR", message, t)
        }.getOrNull()

    /**
     * All messages use the "IBG-SR" tag, the same one safeRun uses for errors.
     */
    private fun log(message: String) = message.log("IBG-SR")

}
