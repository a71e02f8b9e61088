/*
 * Gives File short aliases for existence checks, folder and file creation, deletion, and a stream
 * copy. The Safely variants turn a thrown exception, such as a SecurityException, into false.
 */
package com.instabug.library.util.extenstions

import java.io.File
import java.io.InputStream
import java.io.OutputStream

fun <T : File> T.existingFile(): T? = takeIf { it.exists() }

fun <T : File> T.takeIfExists(): T? = existingFile()

fun <T : File> T.nonExistingFile(): T? = takeUnless { it.exists() }

fun File.makeDirectory(): Boolean = mkdir()

fun File.createDirectory(): Boolean = makeDirectories()

fun File.makeDirectories(): Boolean = mkdirs()

/**
 * mkdirs also returns false when the folder already exists, so false does not mean the folder is
 * missing.
 */
fun File.mkdirsSafely(): Boolean = runCatching { makeDirectories() }.getOrDefault(false)

fun File.removeDirectory(): Boolean = deleteRecursively()

fun File.createFile(): Boolean = createNewFile()

fun File.deleteSafely(): Boolean = runCatching { delete() }.getOrDefault(false)

/**
 * This file when it exists and can be written, else null.
 */
fun File.getWritableFile(): File? = takeIf { it.exists() && it.canWrite() }

/**
 * Returns the number of bytes copied and leaves both streams open.
 */
fun OutputStream.copyFrom(input: InputStream): Long = input.copyTo(this)
