package com.instabug.library.logging.disklogs

import android.text.format.DateUtils
import com.instabug.library.internal.resolver.ConfigResolver
import com.instabug.library.util.FileUtils
import com.instabug.library.util.TimeUtils
import java.io.File

/**
 * Encapsulates the logic for manipulating the disk log files
 */
internal object DiskLogFiles {

    /**
     * Creates a log file given its parent directory
     * @param logsDir the parent folder that contains the log files
     * @return the log file, null if it can't be created
     */
    @JvmStatic
    fun createLogFile(logsDir: File?): File? {
        if (logsDir == null) {
            return null
        }
        // The name is the creation time in milliseconds, for example 1234.txt. parseFileTimestamp
        // reads it back.
        val dataFile = File(logsDir.absolutePath + "/" + TimeUtils.currentTimeMillis() + ".txt")
        // An existing file with the same millisecond name is reused. A failed createNewFile
        // returns null.
        return if (!dataFile.exists()) {
            if (dataFile.createNewFile()) dataFile else null
        } else dataFile
    }

    /**
     * Deletes the oldest log file from the given log directory
     * @param file the parent folder that contains the log files
     */
    @JvmStatic
    fun deleteOldestFile(file: File?) {
        // A null directory, an unreadable listing or an empty folder deletes nothing.
        val files = file?.listFiles()?.toMutableList()
        if (files.isNullOrEmpty()) {
            return
        }
        // The ascending sort puts the least recently modified file first.
        FileUtils.sortByLastModifiedAsc(files)
        files.first().delete()
    }

    /**
     * Checks if the total size of some folder has exceeded the limit or not.
     * @param file the parent folder that needs to be checked
     * @return true if the size of the folder is over the configured max size limit
     */
    @JvmStatic
    fun isOverMaxSize(file: File?): Boolean {
        if (file == null) {
            return false
        }
        // Falls back to 20_000 when no log limits are configured. Reaching the limit exactly
        // counts as over.
        val maxSize = ConfigResolver.getInstance().logLimits?.maxSize ?: 20_000L
        return FileUtils.getSize(file) >= maxSize
    }

    /**
     * Checks if the size of one of the files is over the configured threshold or not.
     * @param logFile a file that needs to be checked
     * @return true if the size of the log file is over the configured threshold limit
     */
    @JvmStatic
    fun isOverThreshold(logFile: File): Boolean {
        // Falls back to 5_000 when no log limits are configured. Reaching the threshold exactly
        // counts as over.
        val threshold = ConfigResolver.getInstance().logLimits?.threshold ?: 5_000L
        return FileUtils.getSize(logFile) >= threshold
    }

    /**
     * Parses the timestamp from log file.
     * @param logFile a file that needs to be checked
     * @return the timestamp if it can be extracted, -1L otherwise
     */
    @JvmStatic
    fun parseFileTimestamp(logFile: File?): Long {
        return try {
            logFile ?: return -1L
            // "1234.txt" parses to 1234. Any name that is not a plain number, such as "log.txt",
            // gives -1.
            val timestamp: String = if (logFile.name.endsWith(".txt")) {
                logFile.name.replace(".txt", "")
            } else logFile.name
            timestamp.toLong()
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * Returns the latest file from the logs directory if it is from today,
     * Otherwise, Creates today's file and returns it
     * @param logsDir the parent folder that contains the log files
     * @return the file where logs can be stored in
     */
    @JvmStatic
    fun getOrCreateTodayFile(logsDir: File?): File? {
        if (logsDir == null) {
            return null
        }
        val files = logsDir.listFiles()?.toMutableList()
        if (!files.isNullOrEmpty()) {
            FileUtils.sortByLastModifiedAsc(files)
            // The most recently modified file is reused only when the timestamp in its name is
            // today. Its modification time alone does not decide.
            if (isFromToday(files.last())) {
                return files.last()
            }
        }
        return createLogFile(logsDir)
    }

    /**
     * Checks if the given file is from today
     * @param logFile the file holding logs
     * @return true if the log file is from today, false otherwise
     */
    @JvmStatic
    fun isFromToday(logFile: File?): Boolean {
        // A -1 from an unparsable name is never today, so such files are never reused.
        return logFile != null && DateUtils.isToday(parseFileTimestamp(logFile))
    }
}
