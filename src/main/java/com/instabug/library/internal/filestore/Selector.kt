package com.instabug.library.internal.filestore

/**
 * Selects a file from a parent file, or null when there is none.
 */
fun interface Selector {
    operator fun invoke(input: ManagedFile): ManagedFile?
}

/**
 * Both are aliases of Selector, so the two names are interchangeable.
 */
typealias FileSelector = Selector

typealias DirectorySelector = Selector

/**
 * Selects one file of a scope, or null when there is none.
 */
fun interface SpanSelector {
    operator fun invoke(input: ScopedFile): ManagedFile?
}

/**
 * Selects the files of a scope.
 */
fun interface ListSelector {
    operator fun invoke(input: ScopedFile): List<ManagedFile>
}

typealias SpansSelector = ListSelector
