/*
 * Sends a request synchronously over HttpURLConnection to the base URL plus the request's path,
 * with the app token header when a token is set. A request with a file goes as one multipart part;
 * otherwise non-empty parameters go as a JSON object. The status code then picks success or a
 * RequestException for the callbacks.
 */
package com.instabug.library.networkv2

import com.instabug.library.networkv2.request.FileToUpload
import com.instabug.library.networkv2.request.Request
import com.instabug.library.settings.SettingsManager
import org.json.JSONObject
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Sends requests over HTTP to the backend's base URL with the app token: a multipart upload for a
 * request that carries a file, its parameters as a JSON body otherwise.
 */
class NetworkManager : INetworkManager {

    override fun doRequestOnSameThread(
        type: Int,
        request: Request,
        callbacks: Request.Callbacks<RequestResponse, Throwable>
    ) {
        // Only send is wrapped, so a missing base URL, an I/O error or a missing file path reaches
        // onFailed, while a throw from a callback reaches the caller.
        runCatching { send(request) }
            .onSuccess { response ->
                if (response.responseCode in 200..299) callbacks.onSucceeded(response)
                else callbacks.onFailed(RequestException(response))
            }
            .onFailure { callbacks.onFailed(it) }
    }

    private fun send(request: Request): RequestResponse {
        val baseUrl = checkNotNull(SettingsManager.getInstance().baseUrl) { "The backend's base URL is not set" }
        val connection = URL(baseUrl + request.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method
            SettingsManager.getInstance().appToken?.let { connection.setRequestProperty(APP_TOKEN_HEADER, it) }
            val file = request.fileToUpload
            // A file wins over parameters: they are not sent with it.
            if (file != null) {
                val boundary = UUID.randomUUID().toString()
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                connection.outputStream.use { writeMultipart(it, boundary, file) }
            } else if (request.parameters.isNotEmpty()) {
                // Reached only with no file; with no parameters either, no body is written.
                val body = JSONObject()
                request.parameters.forEach { body.put(it.key, it.value) }
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // Below 400 the body is read from the input stream, else from the error stream, which
            // can be null and then gives a null body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return RequestResponse(code, stream?.bufferedReader()?.use { it.readText() })
        } finally {
            // Runs even when sending throws, releasing the connection.
            connection.disconnect()
        }
    }

    private fun writeMultipart(out: OutputStream, boundary: String, file: FileToUpload) {
        out.write(
            ("--$boundary\r\nContent-Disposition: form-data; name=\"${file.key}\"; filename=\"${file.name}\"\r\n" +
                "Content-Type: ${file.type}\r\n\r\n").toByteArray()
        )
        // A null path fails here after the part header was written; the failure ends at onFailed.
        File(checkNotNull(file.path) { "No file to upload" }).inputStream().use { it.copyTo(out) }
        out.write("\r\n--$boundary--\r\n".toByteArray())
    }

    companion object {
        const val APP_TOKEN_HEADER = "IBG-APP-TOKEN"
    }
}
