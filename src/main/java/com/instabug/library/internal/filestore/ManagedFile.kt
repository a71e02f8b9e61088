/*
 * An open File subtype, built from a parent and a child name, that file-store operations take.
 */
package com.instabug.library.internal.filestore

import java.io.File

open class ManagedFile(parent: File, child: String) : File(parent, child)
