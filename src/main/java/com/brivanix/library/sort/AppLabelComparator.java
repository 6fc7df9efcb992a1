/*
 * Orders ApplicationInfo objects by their trimmed labels from the PackageManager, using a
 * Chinese-locale Collator. The result is multiplied by sign, so descending order reverses every
 * rule, including where empty labels go.
 */
package com.brivanix.library.sort;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivanix.library.common.util.DebugLog;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AppLabelComparator implements Comparator {
	/**
	 * String.trim only removes characters up to U+0020, so a leading char 160 survives trimming
	 * and has to be checked explicitly.
	 */
	int placeholderChar = 160;

    @Override
    public int compare(Object o1, Object o2) {
        return compareApps((ApplicationInfo)o1, (ApplicationInfo)o2);
    }

    Collator collator = Collator.getInstance(Locale.CHINA);
    int sign;
    PackageManager packageManager;
    public AppLabelComparator(boolean ascending, PackageManager pm) {
        sign = ascending ? 1 : -1;
        this.packageManager = pm;
    }

    public int compareApps(ApplicationInfo a1, ApplicationInfo a2) {
        return sign * compareLabels(a1, a2);
    }

    private int compareLabels(ApplicationInfo f1, ApplicationInfo f2) {
        int ret = 0;
        try {
            String c1 = f1.loadLabel(packageManager).toString().trim();
            String c2 = f2.loadLabel(packageManager).toString().trim();
            // Rules applied before the Collator: an empty label sorts first, and a label starting
            // with char 160 sorts after any other non-empty label. For example, ascending ""
            // against "Maps" gives -1.
            if (c1.length() == 0 && c2.length() == 0) {
                ret = 0;
            } else if (c1.length() == 0) {
                ret = -1;
            } else if (c2.length() == 0) {
                ret = 1;
            } else {
                char ch1=c1.charAt(0);
                char ch2=c2.charAt(0);
                //两个特殊字符（160）比较大小：当成相同字符
                if(ch1==placeholderChar && ch2==placeholderChar)
                    return 0;
                if(c1.charAt(0)==placeholderChar)
                    return 1;
                if(c2.charAt(0)==placeholderChar)
                    return -1;
                ret = collator.compare(c1, c2);
            }
        } catch (Exception e) {
            // A failing loadLabel is logged and leaves ret at 0, so the two apps compare as equal.
            DebugLog.errorWithException("jdoe", "", e);

        }
        return ret;
    }
}
