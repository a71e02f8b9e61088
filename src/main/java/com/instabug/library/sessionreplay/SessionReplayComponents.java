package com.instabug.library.sessionreplay;

import com.instabug.library.InstabugNetworkJob;
import com.instabug.library.internal.filestore.Operation;
import com.instabug.library.sessionreplay.configurations.ConfigurationsHandler;
import com.instabug.library.sessionreplay.monitoring.SessionProfilerConfigurations;
import com.instabug.library.util.threading.OrderedExecutorService;
import com.instabug.library.visualusersteps.ReproCapturingProxy;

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
    SessionReplayDirectories getController();

    /**
     * Gets the InstabugNetworkJob instance responsible for managing network jobs.
     *
     * @return The InstabugNetworkJob instance.
     */
    InstabugNetworkJob getNetworkJob();

    /**
     * Gets the SessionReplayListener instance for handling boolean callbacks.
     *
     * @return The SessionReplayListener instance.
     */
    SessionReplayListener getBooleanCallback();

    /**
     * Gets the SessionSyncer instance responsible for syncing session replay data.
     *
     * @return The SessionSyncer instance.
     */
    SessionSyncer getWriter();

    /**
     * Gets the file store Operation.
     *
     * @return The Operation instance.
     */
    Operation getFileStore();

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
     * Gets the SessionProfilerConfigurations instance responsible for monitoring.
     *
     * @return The SessionProfilerConfigurations instance.
     */
    SessionProfilerConfigurations getMonitoring();

    /**
     * Returns the SessionMetadataHandler that adds, removes and lists session metadata entries and
     * stores session links.
     */
    SessionMetadataHandler getTagStore();

    /**
     * Returns the LoggingController that inserts, deletes and clears session replay logs and sets
     * their size limit and sync time.
     */
    LoggingController getCache();

    /**
     * Returns the ConfigurationsHandler used for session replay configurations.
     */
    ConfigurationsHandler getConfigurations();
}
