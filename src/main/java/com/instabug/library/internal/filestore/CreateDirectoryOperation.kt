/*
 * Creates the given managed directory when it doesn't exist yet, otherwise only logs; runCatching
 * catches any exception and passes it to logResult.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import com.instabug.library.util.extenstions.makeDirectory
import com.instabug.library.util.extenstions.nonExistingFile

class CreateDirectoryOperation : FileOperation<ManagedFile, Unit> {
    override operator fun invoke(input: ManagedFile) {
        runCatching {
            logInfo("[File Op] Making directory ${input}.")
            // A null from nonExistingFile() skips makeDirectory() and leads to the "already
            // exists" log.
            input.nonExistingFile()?.makeDirectory()
                ?: logInfo("[File Op] Directory already exists.")
        }.logResult("[File Op] Error while making directory.".asLogMessage())
    }
}
