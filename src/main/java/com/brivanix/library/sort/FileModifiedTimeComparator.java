/*
 * Sorts File objects with directories ahead of plain files, then by lastModified. Sign multiplies
 * the whole result, so descending order also puts files ahead of directories.
 */
package com.brivanix.library.sort;

import java.io.File;
import java.util.Comparator;

public class FileModifiedTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    int sign;

    public FileModifiedTimeComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    public int compareFiles(File f1, File f2) {
        return sign * compareModified(f1, f2);
    }

    private int compareModified(File f1, File f2) {
        int ret;
        if (f1.isDirectory() == f2.isDirectory()) {
            // Two entries of the same kind compare by timestamp; 2000 against 1000 gives a diff of
            // 1000 and ret 1, which becomes -1 once sign is -1.
            long diff = f1.lastModified() - f2.lastModified();
            if (diff > 0) {
                ret = 1;
            } else if (diff < 0) {
                ret = -1;
            } else {
                ret = 0;
            }
        } else if (f1.isDirectory()) {
            ret = -1;
        } else {
            ret = 1;
        }
        return ret;
    }
}
