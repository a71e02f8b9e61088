/*
 * Builds session replay's components lazily, each on first access, and wires them together. One
 * executor is shared by the directories, the log store and the screenshot store. The throttler and
 * the compressor receive the same configurations instance, and the monitor receives the public
 * DataStore. Kotlin's default lazy is synchronized, so each component is built once even when
 * threads race. Reaching one component can build its dependencies in turn: for example, the first
 * access to screenshotStore builds the log store, directories, throttler, monitor and executor.
 * SessionReplayHandler receives the locator itself.
 */
package com.instabug.library.sessionreplay.di

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.dbv2.IBGDbManager
import com.instabug.library.sessionreplay.OfflineSessionSyncer
import com.instabug.library.sessionreplay.SessionArtifactsProcessor
import com.instabug.library.sessionreplay.SessionMetadataStore
import com.instabug.library.sessionreplay.SessionReplayComponents
import com.instabug.library.sessionreplay.SessionReplayDirectories
import com.instabug.library.sessionreplay.SessionReplayHandler
import com.instabug.library.sessionreplay.SessionReplayListeners
import com.instabug.library.sessionreplay.SessionReplayLogStore
import com.instabug.library.sessionreplay.SessionReplayScreenshotStore
import com.instabug.library.sessionreplay.SessionReplayStore
import com.instabug.library.sessionreplay.SessionReplaySyncJob
import com.instabug.library.sessionreplay.StorageThrottler
import com.instabug.library.sessionreplay.bitmap.BitmapScaler
import com.instabug.library.sessionreplay.bitmap.QualityBitmapCompressor
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigurations
import com.instabug.library.sessionreplay.monitoring.DataStore
import com.instabug.library.sessionreplay.monitoring.LogMonitoringController
import com.instabug.library.util.threading.KeyedOrderedExecutor
import com.instabug.library.util.threading.PriorityThreadFactory
import com.instabug.library.visualusersteps.ReproCapturingProxy
import java.util.concurrent.Executors

/**
 * Holds session replay's single instances.
 */
internal object SessionReplayServiceLocator : SessionReplayComponents {

    /**
     * Two threads, since tasks on "SR-ordered-exec" wait on tasks on "SR-dir-exec".
     */
    private val executor by lazy {
        // A fixed pool of two threads at normal priority, named from "session-replay", wrapped in
        // KeyedOrderedExecutor.
        KeyedOrderedExecutor(Executors.newFixedThreadPool(2, PriorityThreadFactory("session-replay", Thread.NORM_PRIORITY)))
    }

    private val replayConfigurations by lazy { SessionReplayConfigurations() }

    private val directories by lazy {
        // The context and the files folder are passed as lambdas, so they are looked up only when
        // the directories call them.
        SessionReplayDirectories(executor, { Instabug.getApplicationContext() }, { it.filesDir })
    }

    /**
     * The throttler gets the same configurations instance that getConfigurations returns.
     */
    private val throttler by lazy { StorageThrottler(replayConfigurations) }

    /**
     * Public so the analytics the monitor saves can be read directly; the monitor below writes to
     * this same instance.
     */
    val dataStore by lazy { DataStore() }

    private val monitor by lazy { LogMonitoringController(dataStore) }

    /**
     * The log store and the screenshot store share the executor, directories, throttler and
     * monitor, and the screenshot store also takes the log store itself.
     */
    private val logStore by lazy { SessionReplayLogStore(executor, directories, throttler, monitor) }

    val screenshotStore by lazy {
        SessionReplayScreenshotStore(
            logStore, BitmapScaler(), directories, QualityBitmapCompressor(replayConfigurations), executor, throttler, monitor
        )
    }

    /**
     * The offline syncer and the sync job share this one metadata store, which is backed by the
     * database manager's singleton.
     */
    private val metadataStore by lazy { SessionMetadataStore(IBGDbManager.getInstance()) }

    private val offlineSessionSyncer by lazy { OfflineSessionSyncer(replayConfigurations, metadataStore) }

    private val syncJob by lazy {
        // Uses the core network manager together with the shared metadata store, directories and
        // configurations.
        SessionReplaySyncJob(CoreServiceLocator.networkManager, metadataStore, directories, replayConfigurations)
    }

    private val artifactsProcessor by lazy { SessionArtifactsProcessor() }

    private val capturingProxy by lazy { ReproCapturingProxy() }

    val listeners by lazy { SessionReplayListeners() }

    val handler by lazy { SessionReplayHandler(this) }

    /**
     * Exposes the log store only through its SessionReplayStore interface, while the property
     * itself stays private.
     */
    fun getLogStore(): SessionReplayStore = logStore

    /**
     * The directories object also fills the span-controller role.
     */
    override fun getSpanController() = directories

    override fun getNetworkJob() = syncJob

    override fun getFeatureStateListener() = listeners

    override fun getSessionSyncer() = offlineSessionSyncer

    /**
     * The artifacts processor fills the file-store role.
     */
    override fun getFileStore() = artifactsProcessor

    override fun getReproCapturingProxy() = capturingProxy

    override fun getOrderedExecutor() = executor

    override fun getMonitoring() = monitor

    override fun getMetadataHandler() = metadataStore

    /**
     * The throttler fills the logging-controller role.
     */
    override fun getLoggingController() = throttler

    override fun getConfigurations() = replayConfigurations
}
