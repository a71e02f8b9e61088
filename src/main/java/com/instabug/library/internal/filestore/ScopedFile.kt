/*
 * Abstract ManagedFile that also implements FileSource; span and list selectors take it as input.
 */
package com.instabug.library.internal.filestore

import java.io.File

abstract class ScopedFile(parent: File, child: String) : ManagedFile(parent, child), FileSource
