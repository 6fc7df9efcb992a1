package com.brivanix.zapya.util;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

/**
 * The look shared by the app's lists: no cache color behind the rows, and over-scrolling
 * (API 9 and up) only where the list asks for it.
 */
public class ListViewUtils {

    public static void configure(ListView list, boolean overScroll) {
        list.setCacheColorHint(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            list.setOverScrollMode(overScroll ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }
}
