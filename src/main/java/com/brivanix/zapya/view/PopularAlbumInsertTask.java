/*
 * Writes one page of albums into the local album provider with a single bulkInsert, adding to any
 * rows already stored.
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.provider.album.AlbumProvider;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.object.Album;

class PopularAlbumInsertTask implements Runnable {

    final PopularAlbumLayout layout;
    final AlbumManager.AlbumPage data;

    PopularAlbumInsertTask(PopularAlbumLayout layout, AlbumManager.AlbumPage data) {
        this.layout = layout;
        this.data = data;
    }

    @Override
    public void run() {
        // The array is sized by data.count, so count must equal the number of albums; extra albums
        // would overrun the array.
        final ContentValues[] values = new ContentValues[data.count];

        int i = 0;
        for (final Album album : data.albums) {
            values[i] = album.toContentValues();
            i++;
        }

        layout.mContextResolver.bulkInsert(AlbumProvider.CONTENT_URI, values);
    }
}
