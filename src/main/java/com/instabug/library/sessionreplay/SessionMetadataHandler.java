package com.instabug.library.sessionreplay;

import java.util.List;

/**
 * Interface for storing and retrieving session metadata entries.
 */
public interface SessionMetadataHandler {

    void addEntry(SessionMetadata metadata);

    void removeEntry(String sessionId);

    /**
     * Accepts any number of strings, including none; getAllEntries takes no arguments.
     */
    List getEntries(String... s);

    List getAllEntries();

    void putEntry(String sessionId, String sessionLink);
}
