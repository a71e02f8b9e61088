package com.instabug.library.util;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Sorts the list in place, least recently modified first.
     */
    public static void sortByLastModifiedAsc(List<File> files) {
        // Long.compare avoids the overflow that subtracting times could cause. The sort is stable,
        // so equal times keep their order.
        Collections.sort(files, (first, second) -> Long.compare(first.lastModified(), second.lastModified()));
    }

    /**
     * The length of a file, or the total length of the files inside a folder.
     */
    public static long getSize(File file) {
        // A missing file is not a directory, and its length() is 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or a denied read, and such a folder counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
