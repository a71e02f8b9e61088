package com.instabug.library.internal.filestore

/**
 * With index 2, three children are needed before the oldest is returned; fewer gives null.
 */
class OldestFileSelector(private val index: Int) : SpanSelector {
    // Picks the least recently modified child, only once there are more than [index] children.
    override fun invoke(input: ScopedFile): ManagedFile? =
        input.children()
            .takeIf { it.size > index }
            ?.minByOrNull { it.lastModified() }
}
