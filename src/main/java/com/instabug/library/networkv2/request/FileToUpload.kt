package com.instabug.library.networkv2.request

/**
 * A file sent as the part [key] of a multipart upload, named [name], read from [path], of MIME
 * type [type].
 */
class FileToUpload(val key: String, val name: String?, val path: String?, val type: String)
