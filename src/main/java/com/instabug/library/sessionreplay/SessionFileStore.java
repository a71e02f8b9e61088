package com.instabug.library.sessionreplay;

import com.instabug.library.Registrable;

/**
 * Interface for a session replay file store that accepts operations
 * and provides default methods to register the store implementation.
 */
public interface SessionFileStore extends Registrable, SessionReplayFilesDirectory {

    /**
     * Helper class to provide default methods for registering the session replay file store.
     */
    abstract class Defaults {

        /**
         * Register the session replay file store.
         *
         * @param sessionFileStore The session replay file store to register.
         */
        public static void register(SessionFileStore sessionFileStore) {
            // Delegates to the shared Registrable default, so this store registers the same way as
            // any other Registrable.
            Registrable.DefaultImpls.register(sessionFileStore);
        }
    }
}
