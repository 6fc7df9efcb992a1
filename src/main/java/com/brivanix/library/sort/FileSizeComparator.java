/*
 * Sorts File objects with directories before files. Two directories compare by trimmed name
 * through a Chinese-locale Collator, and two files by byte length. Multiplying by sign reverses
 * every case, including the directory-first rule.
 */
package com.brivanix.library.sort;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileSizeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    Collator collator = Collator.getInstance(Locale.CHINA);
    int sign;

    public FileSizeComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    public int compareFiles(File f1, File f2) {
        return sign * compareNameOrSize(f1, f2);
    }

    private int compareNameOrSize(File f1, File f2) {
        int ret = 0;
        if (f1.isDirectory() == f2.isDirectory()) {
            if (f1.isDirectory()) {
                ret = collator.compare(f1.getName().trim(), f2.getName().trim());
            } else {
                // The length difference maps to -1, 0 or 1; files of 10 and 4 bytes give a diff of
                // 6, so ret is 1.
                long diff = f1.length() - f2.length();
                if (diff > 0) {
                    ret = 1;
                } else if (diff < 0) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            }
        } else if (f1.isDirectory()) {
            ret = -1;
        } else {
            ret = 1;
        }
        return ret;
    }
}
