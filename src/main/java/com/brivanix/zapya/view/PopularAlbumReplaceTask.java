/*
 * Replaces the stored album list: every row in the album provider is deleted, then the page in
 * data is written back with one bulkInsert.
 */
package com.brivanix.zapya.view;

import android.content.ContentValues;

import com.brivanix.library.provider.album.AlbumProvider;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.object.Album;

class PopularAlbumReplaceTask implements Runnable {

    final PopularAlbumLayout layout;
    final AlbumManager.AlbumPage data;

    PopularAlbumReplaceTask(PopularAlbumLayout layout, AlbumManager.AlbumPage data) {
        this.layout = layout;
        this.data = data;
    }

    @Override
    public void run() {
        // The delete must come first, or the new page would be added on top of the old rows.
        layout.mContextResolver.delete(AlbumProvider.CONTENT_URI, null, null);
        ContentValues[] values = new ContentValues[data.count];

        int i = 0;
        for (final Album album : data.albums) {
            values[i] = album.toContentValues();
            i++;
        }

        layout.mContextResolver.bulkInsert(AlbumProvider.CONTENT_URI, values);
    }
}
