package com.instabug.library.util.extenstions

import java.io.File

fun <T : File> T.existingFile(): T? = takeIf { it.exists() }

fun <T : File> T.nonExistingFile(): T? = takeUnless { it.exists() }

fun File.makeDirectory(): Boolean = mkdir()

fun File.makeDirectories(): Boolean = mkdirs()

fun File.removeDirectory(): Boolean = deleteRecursively()

fun File.createFile(): Boolean = createNewFile()
