/*
 * Loads one page of fans from the local profile provider on a background thread and applies it to
 * ProfilePagerView's list on the UI thread. The paging state lives on the view: isRefresh chooses
 * between replacing and appending, mOffset is where the read starts, and mLimit caps the page
 * size. After each update, mOffset is reset to the adapter's item count, so the next non-refresh
 * load continues where this one stopped.
 */
package com.brivanix.zapya.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.library.object.UserInfo;

import java.util.ArrayList;
import java.util.List;

class FansLoadTask extends AsyncTask<Void, Void, List<UserInfo>> {

    final ProfilePagerView view;

    FansLoadTask(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    protected List<UserInfo> doInBackground(Void... params) {
        return queryFans(params);
    }

    @Override
    protected void onPostExecute(List<UserInfo> infos) {
        if (infos == null) {
            return;
        }
        updateFans(infos);
    }

    protected List<UserInfo> queryFans(Void... params) {
        List<UserInfo> infos = new ArrayList<>();
        Cursor cursor = view.mContentResolver.query(ProfileProvider.FANS_URI, null, null, null, null);
        try {
            cursor.moveToFirst();
            // A refresh reads from the first row; otherwise the rows already shown are skipped,
            // e.g. mOffset 20 moves the cursor from row 0 to row 20.
            cursor.move(view.isRefresh ? 0 : view.mOffset);

            int i = 0;
            while (!cursor.isAfterLast() && i < view.mLimit) {
                UserInfo userInfo = new UserInfo(cursor);
                infos.add(userInfo);
                i++;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null cursor, yields null, so onPostExecute leaves the list
            // untouched.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infos;
    }

    protected void updateFans(List<UserInfo> infos) {
        if (view.isRefresh) {
            view.mFansAdapter.setData(infos);
        } else {
            view.mFansAdapter.addData(infos);
        }

        if (view.mOffset == 0) {
            view.listView.setAdapter(view.mFansAdapter);
        }
        if (infos.size() != 0) {
            view.errorTip.setVisibility(View.GONE);
        }

        // A short page, e.g. 7 rows with mLimit 10, means the end was reached, so load-more is
        // turned off.
        if (infos.size() < view.mLimit) {
            view.noMoreData = true;
            view.listView.setLoadMoreEnable(false);
        } else {
            view.noMoreData = false;
            view.listView.setLoadMoreEnable(true);
        }

        view.mOffset = view.mFansAdapter.getCount();
    }
}
