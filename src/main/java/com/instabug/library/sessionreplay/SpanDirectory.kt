/*
 * Maps a span's session id to the folder parent/sessionId and to fixed paths inside it: logs.txt,
 * logs-cp.txt, a screenshots folder and screenshots-cp.zip. Each getter builds a new path object
 * on every call, and the File getters create nothing on disk.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.FilesCacheDirectory
import com.instabug.library.internal.filestore.ManagedFile
import java.io.File

internal class SpanDirectory(
    val sessionId: String,
    private val parent: File
) : FilesCacheDirectory {

    override val filesDirectory: File
        get() = File(parent, sessionId)

    val logsFile: File
        get() = File(filesDirectory, "logs.txt")

    val logsCpFile: File
        get() = File(filesDirectory, "logs-cp.txt")

    val screenshotsDirectory: ManagedFile
        get() = ManagedFile(filesDirectory, "screenshots")

    val screenshotsCpFile: File
        get() = File(filesDirectory, "screenshots-cp.zip")
}
