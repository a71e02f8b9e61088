/*
 * Removes a managed directory when it exists; a missing directory is logged as already deleted,
 * and any exception is caught by runCatching and reported through logResult.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.existingFile
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import com.instabug.library.util.extenstions.removeDirectory

class DeleteDirectoryOperation : FileOperation<ManagedFile, Unit> {
    override operator fun invoke(input: ManagedFile) {
        runCatching {
            logInfo("[File Op] Deleting directory $input")
            // A null from existingFile() skips removeDirectory() and leads to the "already
            // deleted" log.
            input.existingFile()?.removeDirectory()
                ?: logInfo("[File Op] Directory doesn't exist (already deleted)")
        }.logResult("[File Op] Error while deleting directory.".asLogMessage())
    }
}
