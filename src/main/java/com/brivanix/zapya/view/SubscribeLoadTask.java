/*
 * Loads one page of subscribed feed entries from the profile provider's subscribes table off the
 * UI thread, then shows it in ProfilePagerView's list. The view supplies the paging state:
 * isRefresh picks replace or append, mOffset is the starting row, and mLimit is the page size.
 * Once applied, mOffset becomes the adapter's item count, so the next load resumes after the last
 * entry shown.
 */
package com.brivanix.zapya.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.brivanix.library.provider.profile.ProfileProvider;
import com.brivanix.library.object.FeedEntry;

import java.util.ArrayList;
import java.util.List;

class SubscribeLoadTask extends AsyncTask<Void, Void, List<FeedEntry>> {

    final ProfilePagerView view;

    SubscribeLoadTask(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    protected List<FeedEntry> doInBackground(Void... params) {
        return querySubscribes(params);
    }

    @Override
    protected void onPostExecute(List<FeedEntry> cards) {
        if (cards == null) {
            return;
        }
        updateSubscribes(cards);
    }

    protected List<FeedEntry> querySubscribes(Void... param) {
        final List<FeedEntry> cards = new ArrayList<>();
        Cursor cursor = view.mContentResolver.query(ProfileProvider.SUBSCRIBES_URI, null, null, null, null);
        try {
            cursor.moveToFirst();
            // A refresh reads from the top; otherwise the cursor skips past the rows already in
            // the list, e.g. mOffset 10 starts at row 10.
            cursor.move(view.isRefresh ? 0 : view.mOffset);

            int i = 0;
            while (!cursor.isAfterLast() && i < view.mLimit) {
                final FeedEntry card = new FeedEntry(cursor);
                cards.add(card);

                i++;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null, also when the cursor is null, makes onPostExecute skip the update.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cards;
    }

    protected void updateSubscribes(List<FeedEntry> cards) {
        if (view.isRefresh) {
            view.mSubscribeAdapter.setData(cards);
        } else {
            view.mSubscribeAdapter.addData(cards);
        }

        if (view.mOffset == 0) {
            view.listView.setAdapter(view.mSubscribeAdapter);
        }
        if (cards.size() != 0) {
            view.errorTip.setVisibility(View.GONE);
        }

        // Fewer rows than mLimit, e.g. 3 of 10, marks the list as complete and disables load-more.
        if (cards.size() < view.mLimit) {
            view.noMoreData = true;
            view.listView.setLoadMoreEnable(false);
        } else {
            view.noMoreData = false;
            view.listView.setLoadMoreEnable(true);
        }

        view.mOffset = view.mSubscribeAdapter.getCount();
    }
}
