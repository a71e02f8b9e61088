/*
 * Zips every regular file directly inside a span's screenshots directory into that span's
 * screenshots archive file, then deletes the directory. zipLogs is the entry point, also reached
 * through invoke; createZipStream makes the archive's parent directory and file and opens a
 * stream, and zipFiles writes one entry per file before closing it. Any failure along this path
 * comes out as LogArchiveException.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionreplay.monitoring.LogArchiveException
import com.instabug.library.sessionreplay.monitoring.LogFileNotFoundException
import com.instabug.library.util.extenstions.copyFrom
import com.instabug.library.util.extenstions.createDirectory
import com.instabug.library.util.extenstions.createFile
import com.instabug.library.util.extenstions.getWritableFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Archives the files of the screenshots directory into a zip file, then deletes the directory
 */
internal class LogArchiver : FileOperation<SpanDirectory, Unit> {
    override fun invoke(input: SpanDirectory) = zipLogs(input)

    private fun createZipStream(file: File): ZipOutputStream {
        if (file.parentFile?.exists() == false) {
            file.parentFile?.createDirectory()
        }
        if (!file.exists()) {
            file.createFile()
        }
        // A null writable file raises LogFileNotFoundException, which zipLogs then wraps like any
        // other failure.
        val writableFile = file.getWritableFile()
            ?: throw LogFileNotFoundException(file.toString())
        return ZipOutputStream(FileOutputStream(writableFile))
    }

    private fun zipFiles(file: File, files: List<File>) = createZipStream(file).use { zipOutputStream ->
        files.forEach { inputFile -> addFileToZip(zipOutputStream, inputFile) }
    }

    private fun addFileToZip(zipOutputStream: ZipOutputStream, inputFile: File) {
        FileInputStream(inputFile).use {
            // Entries are named by bare file name only, so no directory path is kept inside the
            // archive.
            zipOutputStream.putNextEntry(ZipEntry(inputFile.name))
            zipOutputStream.copyFrom(it)
        }
    }

    fun zipLogs(input: SpanDirectory) {
        runCatching {
            val files = input.screenshotsDirectory.listFiles()?.filter { !it.isDirectory }
            // This returns from zipLogs itself: with no files, or an unlistable directory, no
            // archive is written and the directory is kept.
            if (files.isNullOrEmpty()) return
            zipFiles(input.screenshotsCpFile, files)
            // Deletion runs only after the zip stream is closed, so a failed zip leaves the
            // screenshots in place.
            input.screenshotsDirectory.deleteRecursively()
        }.onFailure {
            throw LogArchiveException(it)
        }
    }
}
