package com.instabug.library.internal.resolver

/**
 * Holds the configurations the SDK resolved; the disk logs limits are null until set.
 */
class ConfigResolver private constructor() {

    /**
     * Volatile, so a value set on one thread is seen on others. Replace the limits as a whole
     * object.
     */
    @Volatile
    var logLimits: LogLimits? = null

    companion object {
        private val resolver = ConfigResolver()

        @JvmStatic
        fun getInstance(): ConfigResolver = resolver
    }
}

/**
 * Disk logs limits in bytes: the logs folder's total and one log file's size.
 */
data class LogLimits(val maxSize: Long, val threshold: Long)
