package com.instabug.library.sessionreplay;

import com.instabug.library.InstabugNetworkJob;
import com.instabug.library.internal.filestore.Operation;
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigs;
import com.instabug.library.sessionreplay.monitoring.SessionMonitor;
import com.instabug.library.util.threading.OrderedExecutorService;
import com.instabug.library.visualusersteps.ReproCapturingProxy;

import java.util.List;

/**
 * Interface for accessing session replay components.
 * This interface provides access to various components
 * necessary for handling session replay functionality within the application SDK.
 */
public interface SessionReplayComponents {

    /**
     * Gets the SessionReplayDirectories instance responsible for managing directories.
     *
     * @return The SessionReplayDirectories instance.
     */
    SessionReplayDirectories getSpanController();

    /**
     * Gets the InstabugNetworkJob instance responsible for managing network jobs.
     *
     * @return The InstabugNetworkJob instance.
     */
    InstabugNetworkJob getNetworkJob();

    /**
     * Gets the SessionReplayListener instance told of feature state changes.
     *
     * @return The SessionReplayListener instance.
     */
    SessionReplayListener getFeatureStateListener();

    /**
     * Gets the SessionSyncer instance responsible for syncing session replay data.
     *
     * @return The SessionSyncer instance.
     */
    SessionSyncer getSessionSyncer();

    /**
     * Gets the file store Operation, which processes the files of the given spans.
     *
     * @return The Operation instance.
     */
    Operation<List<SpanDirectory>, List<String>> getFileStore();

    /**
     * Gets the ReproCapturingProxy instance responsible for capturing visual screenshots.
     *
     * @return The ReproCapturingProxy instance.
     */
    ReproCapturingProxy getReproCapturingProxy();

    /**
     * Gets the OrderedExecutorService instance responsible for executing operations in order.
     *
     * @return The OrderedExecutorService instance.
     */
    OrderedExecutorService getOrderedExecutor();

    /**
     * Gets the SessionMonitor instance responsible for monitoring.
     *
     * @return The SessionMonitor instance.
     */
    SessionMonitor getMonitoring();

    /**
     * Returns the SessionMetadataHandler that inserts, deletes and lists session metadata entries and
     * updates their statuses.
     */
    SessionMetadataHandler getMetadataHandler();

    /**
     * Returns the LoggingController that enables and disables storing session replay logs and
     * gives their statuses.
     */
    LoggingController getLoggingController();

    /**
     * Returns the SessionReplayConfigs used for session replay configurations.
     */
    SessionReplayConfigs getConfigurations();
}
