/*
 * Stores a page of feed entries in the profile provider's subscribes table, and clears the table
 * first when the page is the first one (mOffset 0).
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.library.object.FeedEntry;

import java.util.List;

class ProfileCardReplaceTask implements Runnable {

    final ProfilePagerView view;
    final List list;

    ProfileCardReplaceTask(ProfilePagerView view, List list) {
        this.view = view;
        this.list = list;
    }

    @Override
    public void run() {
        if (view.mOffset == 0) {
            view.mContentResolver.delete(ProfileProvider.SUBSCRIBES_URI, null, null);
        }

        // An empty list skips the insert, so a first page with no entries leaves the table empty.
        if (list.size() > 0) {
            ContentValues[] values = new ContentValues[list.size()];
            int i = 0;
            for (Object data : list) {
                FeedEntry card = (FeedEntry) data;
                values[i] = card.toContentValues();
                i++;
            }

            view.mContentResolver.bulkInsert(ProfileProvider.SUBSCRIBES_URI, values);
        }
    }
}
