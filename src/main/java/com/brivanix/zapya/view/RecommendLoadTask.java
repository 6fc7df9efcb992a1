/*
 * Reads one page of recommended cards from the local recommend table on a background thread and
 * shows it in ProfilePagerView's list on the UI thread. The view holds the paging state: isRefresh
 * decides between replacing and appending, mOffset is the first row to read, and mLimit caps the
 * page. Each update sets mOffset to the adapter's data count, which the next load starts from.
 */
package com.brivanix.zapya.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.library.object.Video;

import java.util.ArrayList;
import java.util.List;

class RecommendLoadTask extends AsyncTask<Void, Void, List<Video>> {

    final ProfilePagerView view;

    RecommendLoadTask(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    protected List<Video> doInBackground(Void... params) {
        return queryRecommends(params);
    }

    @Override
    protected void onPostExecute(List<Video> cards) {
        if (cards == null) {
            return;
        }
        updateRecommends(cards);
    }

    protected List<Video> queryRecommends(Void... param) {
        final List<Video> cards = new ArrayList<>();
        Cursor cursor = view.mContentResolver.query(CardProvider.REC_CONTENT_URI, null, null, null, null);
        try {
            cursor.moveToFirst();
            // A refresh starts at row 0; a later page skips the rows already loaded, e.g. mOffset
            // 40 begins at row 40.
            cursor.move(view.isRefresh ? 0 : view.mOffset);

            int i = 0;
            while (!cursor.isAfterLast() && i < view.mLimit) {
                final Video card = new Video();
                card.loadFromCursor(cursor);
                cards.add(card);

                i++;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals failure, including for a null cursor, and onPostExecute then changes
            // nothing.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cards;
    }

    protected void updateRecommends(List<Video> cards) {
        if (view.isRefresh) {
            view.mRecommendAdapter.setData(cards);
        } else {
            view.mRecommendAdapter.addData(cards);
        }

        // The adapter is attached only for the first page; later pages grow the adapter already in
        // place.
        if (view.mOffset == 0) {
            view.listView.setAdapter(view.mRecommendAdapter);
        }
        if (cards.size() != 0) {
            view.errorTip.setVisibility(View.GONE);
        }

        if (cards.size() < view.mLimit) {
            view.noMoreData = true;
            view.listView.setLoadMoreEnable(false);
        } else {
            view.noMoreData = false;
            view.listView.setLoadMoreEnable(true);
        }

        view.mOffset = view.mRecommendAdapter.getDataCount();
    }
}
