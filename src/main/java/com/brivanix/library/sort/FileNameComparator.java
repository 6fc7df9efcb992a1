/*
 * Sorts File objects with directories first, then by trimmed name using a Chinese-locale Collator.
 * A descending sign reverses both the name order and the directory-first rule.
 */
package com.brivanix.library.sort;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    Collator collator = Collator.getInstance(Locale.CHINA);
    int sign;

    public FileNameComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    public int compareFiles(File f1, File f2) {
        return sign * compareNames(f1, f2);
    }

    private int compareNames(File f1, File f2) {
        int ret;
        if (f1.isDirectory() == f2.isDirectory()) {
            // Names are trimmed so that leading or trailing spaces and control characters do not
            // affect the collation.
            ret = collator.compare(f1.getName().trim(), f2.getName().trim());
        } else if (f1.isDirectory()) {
            ret = -1;
        } else {
            ret = 1;
        }

        return ret;
    }
}
