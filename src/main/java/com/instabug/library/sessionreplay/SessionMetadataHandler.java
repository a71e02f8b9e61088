package com.instabug.library.sessionreplay;

import java.util.List;

/**
 * Interface for storing and retrieving session metadata entries.
 */
public interface SessionMetadataHandler {

    void insertMetadata(SessionMetadata metadata);

    void deleteMetadata(String uuid);

    /**
     * Accepts any number of statuses, including none; getAllSessions takes no arguments.
     */
    List<SessionMetadata> getSessionsByStatus(String... statuses);

    List<SessionMetadata> getAllSessions();

    void updateStatus(String uuid, String status);
}
