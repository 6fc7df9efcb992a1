/*
 * Caches one page of UserInfo profiles under ProfileProvider.FANS_URI through the view's
 * ContentResolver.
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.object.UserInfo;
import com.brivanix.library.provider.profile.ProfileProvider;

import java.util.List;

class ProfileSaveTask implements Runnable {

    final ProfilePagerView view;
    final List profiles;

    ProfileSaveTask(ProfilePagerView view, List profiles) {
        this.view = view;
        this.profiles = profiles;
    }

    @Override
    public void run() {
        // Offset 0 marks the first page, so old rows are removed before the insert and the table
        // matches the freshly loaded list; later pages are appended.
        if (view.mOffset == 0) {
            view.mContentResolver.delete(ProfileProvider.FANS_URI, null, null);
        }
        // An empty list inserts nothing, and any element that is not a UserInfo throws
        // ClassCastException at the cast.
        if (profiles.size() > 0) {
            ContentValues[] values = new ContentValues[profiles.size()];
            int index = 0;
            for (Object data : profiles) {
                UserInfo profile = (UserInfo) data;
                values[index] = profile.toContentValues();
                index++;
            }
            view.mContentResolver.bulkInsert(ProfileProvider.FANS_URI, values);
        }
    }
}
