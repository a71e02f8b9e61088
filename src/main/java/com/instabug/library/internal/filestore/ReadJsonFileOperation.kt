/*
 * Reads a file picked by the FileSelector from the given directory as JSON Lines, one JSONObject
 * per line, feeding each into the aggregator and returning its array. A missing selection or file
 * returns the array unchanged, and exceptions go to logResult with defaultArray as the fallback.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.util.extenstions.asLogMessage
import com.instabug.library.util.extenstions.existingFile
import com.instabug.library.util.extenstions.logDebug
import com.instabug.library.util.extenstions.logInfo
import com.instabug.library.util.extenstions.logResult
import org.json.JSONArray
import org.json.JSONObject

class ReadJsonFileOperation(
    private val fileSelector: FileSelector,
    private val aggregator: JsonAggregator
) : FileOperation<ManagedFile, JSONArray> {

    override fun invoke(input: ManagedFile): JSONArray {
        // With JsonArrayAggregator this is the same array that later receives lines, so objects
        // added before a failing line stay in it: a file whose third line is blank or malformed
        // leaves two objects behind.
        val defaultArray = aggregator.getArray()
        return runCatching {
            logInfo("[File Op] Reading JSON from file in parent directory $input")
            fileSelector(input)?.let { selected ->
                logDebug("[File Op] Selected $selected for operations")
                selected.existingFile()
            }?.bufferedReader()?.use {
                // Each line is parsed and handed to the aggregator as soon as it is read.
                it.lineSequence()
                    .map { line ->
                        JSONObject(line)
                    }.forEach( aggregator::add )
            } ?: logInfo("[File Op] Selected file for operations doesn't exist")
            // Read after use closes the reader; with JsonArrayAggregator it also holds objects
            // added by earlier calls on the same instance.
            aggregator.getArray()
        }.logResult(
            defaultArray,
            "[File Op] Error while Reading JSON from file".asLogMessage(),
        )
    }
}
