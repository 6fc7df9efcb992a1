/*
 * Receives the album details response. If the activity is still alive and the album is non-null,
 * it stores the album in mAlbum and passes it to the album info views and the player layout.
 * Errors get only the destroyed check.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.google.volley.VolleyError;

class AlbumInfoCallback implements ParsedRequest.ResponseListener {
    final AlbumDetailActivity activity;

    AlbumInfoCallback(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, String cacheKey, boolean responseDelivered) {
        handleAlbum((Album) response, cacheKey, responseDelivered);
    }

    public void handleAlbum(Album album, String cacheKey, boolean responseDelivered) {
        if (activity.mDestroyed) {
            return;
        }
        // A null album leaves the previous mAlbum in place, so the screen keeps what it already
        // shows.
        if (album != null) {
            activity.mAlbum = album;
            activity.setAlbuminfo(activity.mAlbum);
            activity.mPlayerLayout.setAlbum(activity.mAlbum);
        }
    }

    @Override
    public void onError(String cacheKey, VolleyError error) {
        if (activity.mDestroyed) {
            return;
        }

    }
}
