/*
 * Builds the POST request that uploads one span's file. It fills the endpoint's ":session_id"
 * placeholder and attaches the file with a MIME type guessed from its extension.
 */
package com.instabug.library.sessionreplay

import android.net.Uri
import android.webkit.MimeTypeMap
import com.instabug.library.networkv2.request.FileToUpload
import com.instabug.library.networkv2.request.Request
import com.instabug.library.settings.SettingsManager
import java.io.File

internal object SessionReplayUploadRequestBuilder {
    fun buildUploadRequest(
        composite: Pair<SessionMetadata, SpanDirectory>,
        fileGetter: (SpanDirectory) -> File,
        endpoint: String
    ): Request? {
        val meta = composite.first
        // Example: token T, start time 1000 and partial id 2 give "T-1000-2". Every ":session_id"
        // in the endpoint is replaced with that value.
        val tag = "${SettingsManager.getInstance().appToken}-${meta.startTime}-${meta.partialId}"
        val pathName = Regex(":session_id").replace(endpoint, tag)
        // If fileGetter throws or the path cannot be split, both values become null and the method
        // returns null instead of a request.
        val (filePath, fileName) = kotlin.runCatching {
            Uri.parse(fileGetter(composite.second).absolutePath)
                .let { uri -> uri.path to uri.lastPathSegment }
        }.getOrDefault(null to null)
        return takeIf { filePath != null && fileName != null }?.let {
            val extension = MimeTypeMap.getFileExtensionFromUrl(fileName)
            // A missing extension or an extension with no known mapping gives an empty type string
            // rather than null.
            val type = when {
                extension != null -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                else -> ""
            } ?: ""
            Request.Builder()
                .method("POST")
                .url(pathName)
                .type(2)
                .fileToUpload(FileToUpload("file", fileName, filePath, type))
                .build()
        }
    }
}
