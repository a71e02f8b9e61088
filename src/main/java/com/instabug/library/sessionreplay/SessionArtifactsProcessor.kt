/*
 * Prepares a batch of span directories in two passes: compressor runs on every directory first,
 * then screenshotZipper runs on every directory, and the session ids are returned in input order.
 * Exceptions from either operation are not caught, so one failing directory stops the rest of the
 * batch, while directories already handled stay as they are. Empty input returns an empty list
 * without calling either operation.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionreplay.monitoring.CompressionException
import com.instabug.library.sessionreplay.monitoring.FileWriteException
import com.instabug.library.sessionreplay.monitoring.StorageException
import com.instabug.library.sessionreplay.monitoring.ZippingException
import org.json.JSONException

internal class SessionArtifactsProcessor(
    private val compressor: FileOperation<SpanDirectory, *> = LogsCompressor.compressLogsOperation,
    private val screenshotZipper: FileOperation<SpanDirectory, *> = LogArchiver()
) : FileOperation<List<SpanDirectory>, List<String>> {

    @Throws(
        CompressionException::class,
        FileWriteException::class,
        ZippingException::class,
        StorageException::class,
        JSONException::class
    )
    override fun invoke(input: List<SpanDirectory>): List<String> {
        for (session in input) {
            compressor.invoke(session)
        }

        for (session in input) {
            screenshotZipper.invoke(session)
        }

        return input.map { it.sessionId }
    }
}
