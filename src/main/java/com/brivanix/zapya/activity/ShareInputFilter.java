package com.brivanix.zapya.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Names and descriptions of a share stay on one line: typed or pasted line breaks are dropped.
 */
class ShareInputFilter implements InputFilter {
    final EditShareItemActivity activity;

    ShareInputFilter(EditShareItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\n' || c == '\r') {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
