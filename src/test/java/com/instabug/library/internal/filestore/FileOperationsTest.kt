/*
 * Tests the file store's parts against a temporary folder: operations that create, delete,
 * overwrite and read files, selectors that pick files inside a scope directory, and chains that
 * join a selector to an operation. Operations and selectors are invoked like functions on a
 * ManagedFile. The Scope subclass defines the self file and the children that the scope-aware
 * selectors rely on. Chains are expected to return null or an empty list, not throw, when nothing
 * is selected or the operation fails.
 */
package com.instabug.library.internal.filestore

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileOperationsTest {
    /**
     * Gives each test a fresh root folder that is deleted afterwards.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /** A scope whose own file is "self.json" and whose children are the other entries. */
    private class Scope(parent: File, name: String) : ScopedFile(parent, name) {
        // The self file is returned whether or not it exists on disk.
        override fun self() = ManagedFile(this, "self.json")
        // listFiles can return null, hence orEmpty; sorting by name gives a stable order for the
        // selectors to follow.
        override fun children() = listFiles().orEmpty().filter { it.name != "self.json" }
            .sortedBy { it.name }.map { ManagedFile(this, it.name) }
    }

    /**
     * The scope directory is created on disk before any selector reads it.
     */
    private fun scope() = Scope(temp.root, "scope").apply { mkdirs() }

    private fun child(parent: File, name: String) = ManagedFile(parent, name)

    @Test
    fun directoryOperationsCreateAndDeleteOnDisk() {
        val root = ManagedFile(temp.root, "a")
        CreateDirectoryOperation()(root)
        // A second create on an existing directory must not fail.
        CreateDirectoryOperation()(root)
        assertTrue(root.isDirectory)
        val nested = ManagedFile(temp.root, "b/c/d")
        CreateDirectoryOperation()(nested)
        // The single-level create does not make the missing parents b and c, so nothing is
        // created; CreateDirectoriesOperation does.
        assertFalse(nested.exists())
        CreateDirectoriesOperation()(nested)
        assertTrue(nested.isDirectory)
        File(nested, "f").writeText("x")
        // Deletes a non-empty tree; the repeat call on a missing directory must not throw.
        DeleteDirectoryOperation()(ManagedFile(temp.root, "b"))
        assertFalse(File(temp.root, "b").exists())
        DeleteDirectoryOperation()(ManagedFile(temp.root, "b"))
    }

    @Test
    fun fileIsCreatedOverwrittenAndReadAsJsonLines() {
        val dir = ManagedFile(temp.root, "dir").apply { mkdirs() }
        // Resolves the target file from whichever directory the operation is given.
        val selector = FileSelector { child(it, "data.txt") }
        val file = File(dir, "data.txt")
        val cacheable = object : Cacheable {
            override fun toJson() = JSONObject().put("a", 1)
        }
        OverwriteFileOperation(selector, cacheable)(dir)
        // Overwriting does nothing when the file does not exist yet.
        assertFalse(file.exists())

        CreateFileOperation(selector)(dir)
        file.writeText("old")
        CreateFileOperation(selector)(dir)
        // Creating a file that already exists keeps its content.
        assertEquals("old", file.readText())
        // A Cacheable whose toJson returns null leaves the file unchanged.
        OverwriteFileOperation(selector, object : Cacheable {
            override fun toJson(): JSONObject? = null
        })(dir)
        assertEquals("old", file.readText())
        OverwriteFileOperation(selector, cacheable)(dir)
        assertEquals("{\"a\":1}", file.readText())

        file.appendText("\n{\"b\":2}")
        val array = ReadJsonFileOperation(selector, JsonArrayAggregator())(dir)
        // Each line is parsed as one JSON object and added to the array, so two lines give length
        // 2.
        assertEquals(2, array.length())
        assertEquals(2, array.getJSONObject(1).getInt("b"))
        // A selector that returns null yields an empty array.
        assertEquals(0, ReadJsonFileOperation({ null }, JsonArrayAggregator())(dir).length())
        file.appendText("\nnot json")
        // The line that is not JSON is skipped, so the length stays 2 with no exception.
        assertEquals(2, ReadJsonFileOperation(selector, JsonArrayAggregator())(dir).length())
    }

    @Test
    fun selectorsPickFromTheScope() {
        val scope = scope()
        // Last-modified times are 3,000,000, 2,000,000 and 1,000,000 ms for x, y and z, so z is
        // the oldest.
        listOf("x", "y", "z").forEachIndexed { i, name ->
            File(scope, name).apply { writeText(name); setLastModified(1_000_000L * (3 - i)) }
        }
        assertEquals("y", FindByNameSelector("y")(scope)?.name)
        assertNull(FindByNameSelector("w")(scope))
        // Results follow the scope's name order, not the order of the list, and "w", absent on
        // disk, is dropped.
        assertEquals(listOf("x", "z"), FilterByNameSelector(listOf("z", "x", "w"))(scope).map { it.name })
        // With three children, a limit of 2 returns the oldest, z, while a limit of 3 returns
        // null.
        assertEquals("z", OldestFileSelector(2)(scope)?.name)
        assertNull(OldestFileSelector(3)(scope))
        assertEquals(3, ListChildrenSelector()(scope).size)
        // self.json is listed after the children even though it is not on disk yet.
        assertEquals("self.json", ListWithSelfSelector()(scope).last().name)
        assertEquals("self.json", SelfFileSelector()(scope)?.name)
        // Unlike SelfFileSelector, this returns the self file only once it exists.
        assertNull(ExistingFileSelector()(scope))
        File(scope, "self.json").writeText("{}")
        assertEquals("self.json", ExistingFileSelector()(scope)?.name)
    }

    @Test
    fun chainsRunOperationsOnSelectedFiles() {
        val scope = scope()
        File(scope, "s1").mkdirs()
        File(scope, "s2").mkdirs()
        // An operation that returns the name of the file it is given.
        val names = FileOperation<ManagedFile, String> { it.name }
        assertEquals("s2", FileOperationChain(names).withSpanSelector(FindByNameSelector("s2")).execute(scope))
        assertNull(FileOperationChain(names).withSpanSelector(FindByNameSelector("s3")).execute(scope))
        // A null scope gives null instead of an exception.
        assertNull(FileOperationChain(names).withSpanSelector(FindByNameSelector("s1")).execute(null))
        assertEquals(listOf("s1", "s2"), FileOperationChain(names).withListSelector(ListChildrenSelector()).execute(scope))
        val failing = FileOperation<ManagedFile, String> { throw IllegalStateException() }
        // The thrown exception is caught: the list chain gives an empty list and the span chain
        // null.
        assertEquals(emptyList<String>(), FileOperationChain(failing).withListSelector(ListChildrenSelector()).execute(scope))
        assertNull(FileOperationChain(failing).withSpanSelector(FindByNameSelector("s1")).execute(scope))

        // The directory selector resolves only an existing directory.
        val inDir = FileOperationChain(names).withDirectorySelector { child(it, "s1") }
            .withSpanSelector { it }
        assertEquals("s1", inDir.execute(scope))
        val missing = FileOperationChain(names).withDirectorySelector { child(it, "none") }
            .withSpanSelector { it }
        assertNull(missing.execute(scope))
    }
}
