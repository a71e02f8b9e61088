/*
 * Replaces the entire content of an existing file, picked by the FileSelector from the given
 * directory, with the cacheable's JSON text as UTF-8 bytes. Nothing is written when no file is
 * selected, existingFile() returns null, or toJson() yields null; exceptions are caught and sent
 * to logResult.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.existingFile
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import java.io.FileOutputStream

class OverwriteFileOperation(private val fileSelector: FileSelector, private val cacheable: Cacheable) : FileOperation<ManagedFile, Unit> {
    override operator fun invoke(input: ManagedFile) {
        runCatching {
            logInfo("[File Op] Overwriting file in parent directory $input")
            // The selected file must already exist: a null from existingFile() goes to the
            // "doesn't exist" log and no stream is opened.
            fileSelector(input)?.let {
                logDebug("[File Op] Selected $it for operations")
                it.existingFile()
            }?.let { selectedFile ->
                // The JSON is taken before the stream opens, as opening it empties the file.
                cacheable.toJson()?.toString()?.let { json ->
                    FileOutputStream(selectedFile).use { it.write(json.toByteArray()) }
                } ?: logInfo("[File Op] Cacheable has no JSON to write")
            } ?: logInfo("[File Op] Selected file doesn't exist")
        }.logResult("[File Op] Error while overwriting file.".asLogMessage())
    }

}
