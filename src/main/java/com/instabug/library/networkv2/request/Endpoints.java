package com.instabug.library.networkv2.request;

/**
 * The backend's endpoints, relative to its base URL.
 */
public final class Endpoints {

    /**
     * Each path starts with a slash because it is appended to the base URL.
     */
    public static final String FIRST_SEEN = "/first_seen";
    public static final String SESSION_LOGS = "/sessions/:session_id/logs";
    public static final String SESSION_SCREENSHOTS = "/sessions/:session_id/screenshots";

    private Endpoints() {
    }
}
