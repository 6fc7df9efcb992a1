package com.brivanix.zapya.fragment;

import android.database.DatabaseUtils;

import com.brivanix.zapya.util.SelectionBuilder;

/**
 * Selects the rows of the transfer table that belong to one address of the session.
 */
final class SelectionFormatter implements SelectionBuilder.Formatter {
    final SessionFragment fragment;

    SelectionFormatter(SessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String format(String address) {
        return "userid=" + DatabaseUtils.sqlEscapeString(address);
    }
}
