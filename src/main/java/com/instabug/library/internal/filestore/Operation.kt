package com.instabug.library.internal.filestore

/**
 * Work done on an input, such as a file or a directory, giving a result.
 */
fun interface Operation<in In, out Out> {
    /**
     * In is contravariant and Out covariant, so wider inputs or narrower outputs fit.
     */
    operator fun invoke(input: In): Out
}

/**
 * These are aliases only, so these names add no type checking.
 */
typealias FileOperation<In, Out> = Operation<In, Out>

typealias ManagedSpan = ManagedFile

typealias ManagedDirectory = ManagedFile
