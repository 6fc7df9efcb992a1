/*
 * Stores a page of album cards in the local card provider. It tags each Video with the current
 * album id and inserts them all in one bulkInsert call.
 */
package com.brivanix.zapya.activity;

import android.content.ContentValues;

import com.brivanix.library.object.Video;
import com.brivanix.library.provider.card.CardProvider;

import java.util.Iterator;
import java.util.List;

class AlbumCardsSaver implements Runnable {

    final AlbumCardsCallback outer;
    final List cards;

    AlbumCardsSaver(AlbumCardsCallback album, List data) {
        this.outer = album;
        this.cards = data;
    }

    @Override
    public void run() {
        // For the first page (mOffset 0) the album's stored rows are deleted first, so the cache
        // is replaced rather than added to.
        if (outer.activity.mOffset == 0) {
            outer.activity.mContentResolver.delete(CardProvider.ALBUM_CONTENT_URI,
                    "album_id=?",
                    new String[]{
                            String.valueOf(outer.activity.mAlbum.id)
                    });
        }
        ContentValues[] valuesArray = new ContentValues[cards.size()];
        int i = 0;
        // i advances with the iterator, so each ContentValues lands in the slot that matches its
        // card's position.
        for (Iterator<Video> iterator = cards.iterator(); iterator.hasNext(); i++) {
            Video video = (Video) iterator.next();
            video.albumId = outer.activity.mAlbum.id;
            valuesArray[i] = video.toContentValues();
        }

        outer.activity.mContentResolver.bulkInsert(CardProvider.ALBUM_CONTENT_URI, valuesArray);
    }
}
