/*
 * Caches one page of Video cards in the REC_CONTENT_URI table through the view's ContentResolver.
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.object.Video;
import com.brivanix.library.provider.card.CardProvider;

import java.util.List;

class CardSaveTask implements Runnable {

    final ProfilePagerView view;
    final List cards;

    CardSaveTask(ProfilePagerView view, List cards) {
        this.view = view;
        this.cards = cards;
    }

    @Override
    public void run() {
        // An offset of 0 marks the first page, so old rows are deleted and the table then holds
        // only the freshly loaded cards; later pages are appended.
        if (view.mOffset == 0) {
            view.mContentResolver.delete(CardProvider.REC_CONTENT_URI, null, null);
        }
        // An empty list skips bulkInsert. Each element must be a Video, or the cast throws
        // ClassCastException.
        if (cards.size() > 0) {
            ContentValues[] values = new ContentValues[cards.size()];
            int index = 0;
            for (Object data : cards) {
                Video card = (Video) data;
                values[index] = card.toContentValues();
                index++;
            }
            view.mContentResolver.bulkInsert(CardProvider.REC_CONTENT_URI, values);
        }
    }
}
