/*
 * Checks the helper for daily disk log files, named by a timestamp plus .txt: finding or creating
 * today's file, deleting the oldest one, parsing timestamps from names, and size checks. The size
 * checks use limits from the ConfigResolver singleton when set and defaults otherwise.
 */
package com.instabug.library.logging.disklogs

import com.instabug.library.internal.resolver.ConfigResolver
import com.instabug.library.internal.resolver.LogLimits
import android.os.SystemClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiskLogFilesTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Before
    fun alignClock() {
        // DateUtils reads Robolectric's clock, the SDK the system's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @After
    fun resetLimits() {
        // logLimits lives on a singleton, so it is set back to null to let later tests use the
        // defaults.
        ConfigResolver.getInstance().logLimits = null
    }

    @Test
    fun todayFileIsReusedOrCreatedAndOldestDeleted() {
        val dir = temp.root
        // Modified 1,000 ms after the epoch, so it is never from today and is the oldest file.
        val old = File(dir, "1000.txt").apply { writeText("old"); setLastModified(1_000) }
        val today = DiskLogFiles.getOrCreateTodayFile(dir)!!
        assertTrue(today.name.matches(Regex("\\d+\\.txt")))
        assertTrue(DiskLogFiles.isFromToday(today))
        assertFalse(DiskLogFiles.isFromToday(old))
        // The second call returns the same file instead of creating another.
        assertEquals(today, DiskLogFiles.getOrCreateTodayFile(dir))
        assertNull(DiskLogFiles.getOrCreateTodayFile(null))

        DiskLogFiles.deleteOldestFile(dir)
        // Only the old file is deleted; today's file stays.
        assertFalse(old.exists())
        assertTrue(today.exists())
    }

    @Test
    fun timestampsAreParsedFromNames() {
        assertEquals(1234L, DiskLogFiles.parseFileTimestamp(File("1234.txt")))
        // A name that is not a number gives -1, as does a null file.
        assertEquals(-1L, DiskLogFiles.parseFileTimestamp(File("log.txt")))
        assertEquals(-1L, DiskLogFiles.parseFileTimestamp(null))
    }

    @Test
    fun sizeChecksUseConfiguredLimitsOrDefaults() {
        val file = File(temp.root, "1.txt").apply { writeBytes(ByteArray(5_000)) }
        // With the defaults a 5,000-byte file is over the threshold, yet 5,000 bytes in the folder
        // is under the maximum size.
        assertTrue(DiskLogFiles.isOverThreshold(file))
        assertFalse(DiskLogFiles.isOverMaxSize(temp.root))
        File(temp.root, "2.txt").writeBytes(ByteArray(15_000))
        // Adding 15,000 bytes makes the folder 20,000 bytes, which is over the default maximum.
        assertTrue(DiskLogFiles.isOverMaxSize(temp.root))
        assertFalse(DiskLogFiles.isOverMaxSize(null))

        ConfigResolver.getInstance().logLimits = LogLimits(maxSize = 100_000, threshold = 6_000)
        // With a threshold of 6,000 and a maximum of 100,000, the 5,000-byte file and the
        // 20,000-byte folder pass both checks.
        assertFalse(DiskLogFiles.isOverThreshold(file))
        assertFalse(DiskLogFiles.isOverMaxSize(temp.root))
    }
}
