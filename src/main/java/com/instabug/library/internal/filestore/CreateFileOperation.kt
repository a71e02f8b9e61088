/*
 * Creates a new file, chosen by the injected FileSelector from the given parent directory, only
 * when the selector returns a file and that file doesn't exist yet; exceptions are caught and
 * reported through logResult.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.createFile
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import com.instabug.library.util.extenstions.nonExistingFile

class CreateFileOperation(private val fileSelector: FileSelector) : FileOperation<ManagedFile, Unit> {
    override operator fun invoke(input: ManagedFile) {
        runCatching {
            logInfo("[File Op] Creating new file in parent directory $input")
            // A null selection and an already existing file both fall through to the same "already
            // exists" log, so that message doesn't tell the two cases apart.
            fileSelector(input)?.let { selected ->
                logDebug("[File Op] Selected file $selected for operations")
                selected.nonExistingFile()
            }?.let { nonExistingFile ->
                nonExistingFile.createFile()
            } ?: logInfo("[File Op] Selected file already exists")
        }.logResult("[File Op] Error while creating new file.".asLogMessage())
    }

}
