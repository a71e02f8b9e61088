/*
 * Sums the on-disk size of session directories. For each directory it adds the size of its logs
 * and the size of its screenshots. For each part, the uncompressed form is used when it exists,
 * and the compressed file counts only when that form is absent, giving 0 when neither exists.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation

internal class SessionDirectorySizeCalculator : FileOperation<List<SpanDirectory>, Long> {

    override fun invoke(input: List<SpanDirectory>): Long {
        return input.sumOf { dir -> getSessionSize(dir) }
    }


    private fun getLogsFileSize(dir: SpanDirectory): Long? =
        dir.logsFile.takeIf { it.exists() }?.length()

    private fun getCompressedLogsSize(dir: SpanDirectory) =
        dir.logsCpFile.takeIf { it.exists() }?.length()

    /**
     * Example: logsFile absent and logsCpFile at 2048 bytes gives 2048; if both exist, only
     * logsFile is counted.
     */
    private fun getLogsSize(dir: SpanDirectory): Long =
        getLogsFileSize(dir) ?: getCompressedLogsSize(dir) ?: 0

    private fun getScreenshotsDirSize(dir: SpanDirectory): Long? {
        val directory = dir.screenshotsDirectory.takeIf { it.exists() } ?: return null

        val files = directory.listFiles()

        // listFiles returns null when the directory cannot be read, which makes getScreenshotsSize
        // fall back to the compressed screenshots file.
        return files?.sumOf { it.length() }
    }

    private fun getCompressedScreenshotsSize(dir: SpanDirectory): Long? =
        dir.screenshotsCpFile.takeIf { it.exists() }?.length()

    private fun getScreenshotsSize(dir: SpanDirectory): Long =
        getScreenshotsDirSize(dir) ?: getCompressedScreenshotsSize(dir) ?: 0

    private fun getSessionSize(dir: SpanDirectory): Long =
        getLogsSize(dir) + getScreenshotsSize(dir)
}
