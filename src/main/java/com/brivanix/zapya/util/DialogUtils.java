package com.brivanix.zapya.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class DialogUtils {

    private static final DialogInterface.OnKeyListener SEARCH_KEY_BLOCKER = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    };

    /**
     * Keeps the search key from closing or covering a dialog; other keys work as usual.
     */
    public static DialogInterface.OnKeyListener getOnKeyListener() {
        return SEARCH_KEY_BLOCKER;
    }
}
