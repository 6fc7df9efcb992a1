package com.brivanix.zapya.fragment;

import android.database.DatabaseUtils;

import com.brivanix.zapya.util.SelectionBuilder;

/**
 * Selects the message rows of one address for MarkAsReadRunnable, which adds the unread
 * conditions itself.
 */
final class UnreadSelectionFormatter implements SelectionBuilder.Formatter {
    final SessionFragment.MarkAsReadRunnable runnable;

    UnreadSelectionFormatter(SessionFragment.MarkAsReadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public String format(String address) {
        return "userid=" + DatabaseUtils.sqlEscapeString(address);
    }
}
