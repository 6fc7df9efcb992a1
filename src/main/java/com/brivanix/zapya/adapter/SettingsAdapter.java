/*
 * Declares one section of one row, so the first row gets both caps and all later rows form one
 * trailing group.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;

import java.util.List;

public class SettingsAdapter extends RoundListViewAdapter {

    public SettingsAdapter(List data, Context context, List header) {
        super(data, context, header);
    }

    @Override
    public int numberOfSectionsInList() {
        return 1;
    }

    @Override
    public int numberOfItemsInSection(int section) {
        return 1;
    }
}
