/*
 * Returns wall-clock milliseconds since the epoch, taken from System.currentTimeMillis.
 */
package com.instabug.library.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
