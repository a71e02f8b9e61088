/*
 * Gives each session replay failure a fixed kind string in error while keeping the underlying
 * cause. Each subclass fixes its own kind.
 */
package com.instabug.library.sessionreplay.monitoring

/**
 * A failure of session replay; [error] names its kind for the monitor.
 */
open class SessionReplayException(
    cause: Throwable?,
    val error: String = "SessionReplay",
    message: String? = cause?.toString()
) : Exception(message, cause)

class LogArchiveException(cause: Throwable) : SessionReplayException(cause, "LogArchive")

class LogCompressionException(cause: Throwable) : SessionReplayException(cause, "LogCompression")

class LogWriteException(cause: Throwable) : SessionReplayException(cause, "LogWrite")

class FileWriteException(cause: Throwable) : SessionReplayException(cause, "FileWrite")

/**
 * With no cause, the path is passed as the message, so getMessage returns the missing file's path.
 */
class LogFileNotFoundException(path: String) : SessionReplayException(null, "LogFileNotFound", path)

class DirectoryNotFoundException(path: String) : SessionReplayException(null, "DirectoryNotFound", path)

class CompressionException(cause: Throwable) : SessionReplayException(cause, "Compression")

class ZippingException(cause: Throwable) : SessionReplayException(cause, "Zipping")

class StorageException(cause: Throwable) : SessionReplayException(cause, "Storage")
