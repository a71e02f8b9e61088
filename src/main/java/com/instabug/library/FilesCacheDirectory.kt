package com.instabug.library

import java.io.File

/**
 * A folder of the SDK's cached files.
 */
interface FilesCacheDirectory {
    val filesDirectory: File?

    fun deleteFilesDirectory() {
        // Does nothing when there is no folder; the result of the delete is ignored.
        filesDirectory?.deleteRecursively()
    }
}
