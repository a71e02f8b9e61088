/*
 * Creates a managed directory along with its ancestors when it isn't there yet, otherwise only
 * logs; runCatching catches any exception and hands it to logResult with an error message.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import com.instabug.library.util.extenstions.makeDirectories
import com.instabug.library.util.extenstions.nonExistingFile

class CreateDirectoriesOperation : FileOperation<ManagedFile, Unit> {
    override operator fun invoke(input: ManagedFile) {
        runCatching {
            logInfo("[File Op] Making directory $input with ancestors.")
            // A null from nonExistingFile() skips creation and leads to the "already exists" log.
            input.nonExistingFile()?.makeDirectories()
                ?: logInfo("[File Op] Directory already exists.")
        }.logResult("[File Op] Error while making directory with ancestors.".asLogMessage())
    }
}
