/*
 * Image listener for one room member's icon. A loaded bitmap is wrapped in a circular drawable,
 * stored in the avatar view's drawableMap under cacheKey, and the view is redrawn; an error loads
 * the default image for that key.
 */
package com.brivanix.zapya.view;

import android.graphics.Bitmap;

import com.google.volley.VolleyError;
import com.google.volley.toolbox.ImageLoader;

class RoomIconLoadCallback implements ImageLoader.ImageListener {

    final RoomAvatarImageView avatarView;
    final String cacheKey;

    RoomIconLoadCallback(RoomAvatarImageView roomAvatarImageView, String cacheKey) {
        avatarView = roomAvatarImageView;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        avatarView.loadDefaultImage(cacheKey);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley can deliver a null bitmap in an immediate callback before loading finishes; that
        // changes nothing, and the later callback brings the image.
        if (bitmap != null) {
            com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable drawable =
                    new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable(bitmap, null, 0);
            avatarView.drawableMap.put(cacheKey, drawable);
            avatarView.invalidate();
        }
    }
}
