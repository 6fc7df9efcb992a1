/*
 * Loads a page of cached album cards from the local card provider off the UI thread and shows
 * them. doInBackground reads up to mLimit rows for the current album, starting at mOffset.
 * onPostExecute hands the result to showCards, which appends it to the adapter, sets the load-more
 * state and advances mOffset.
 */
package com.brivanix.zapya.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.brivanix.library.object.Video;
import com.brivanix.library.provider.card.CardProvider;

import java.util.ArrayList;
import java.util.List;

class AlbumCardsLoadTask extends AsyncTask<Void, Void, List<Video>> {
    final AlbumDetailActivity activity;

    AlbumCardsLoadTask(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Video> doInBackground(Void... params) {
        List<Video> videos = new ArrayList<Video>();
        Cursor cursor = activity.mContentResolver.query(CardProvider.ALBUM_CONTENT_URI, null,
                "album_id=?",
                new String[]{
                        String.valueOf(activity.mAlbum.id)
                }, null);
        // A null cursor gives an empty list. An exception while reading gives the cards read so
        // far. The result is never null.
        if (cursor != null) {
            try {

                cursor.moveToFirst();
                // This puts the cursor at row mOffset. For example, offset 20 starts reading at
                // the 21st stored card.
                cursor.move(activity.mOffset);
                int i = 0;
                // Reading stops at the end of the rows or after mLimit cards, whichever comes
                // first.
                while (!cursor.isAfterLast() && i < activity.mLimit) {
                    Video video = new Video();
                    video.loadFromCursor(cursor);
                    videos.add(video);
                    i++;
                    cursor.moveToNext();
                }
                return videos;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return videos;
    }

    @Override
    protected void onPostExecute(List<Video> result) {
        showCards(result);
    }

    protected void showCards(List<Video> cards) {
        activity.mAdapter.addData(cards);
        if (activity.mOffset == 0) {
            // The adapter is attached to the list only for the first page; later pages just add to
            // it.
            activity.listView.setAdapter(activity.mAdapter);
        }
        // This compares the adapter's total count, not this page's size, with mLimit. For example,
        // 8 cards with mLimit 20 turns load-more off. An empty adapter keeps load-more on and gets
        // the error tip below.
        if (activity.mAdapter.getCount() > 0 && activity.mAdapter.getCount() < activity.mLimit) {
            activity.noMoreData = true;
            activity.listView.setLoadMoreEnable(false);
        } else {
            activity.noMoreData = false;
            activity.listView.setLoadMoreEnable(true);
        }
        activity.mOffset = activity.mAdapter.getCount();
        if (activity.mAdapter.getCount() == 0) {
            activity.showErrorTip(1, 1);
        }
    }
}
