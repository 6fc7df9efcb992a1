package com.brivanix.zapya.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.util.BitmapUtil;

/**
 * Loads the dialog user's first avatar off the UI thread (fetching the file when the argument is
 * true), keeps it in the avatar cache and shows it.
 */
class AvatarLoadTask extends AsyncTask<Boolean, Void, Bitmap> {
    final GainsPlusDialog dialog;
    final ImageView imageView;

    AvatarLoadTask(GainsPlusDialog dialog, ImageView imageView) {
        this.dialog = dialog;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Boolean... download) {
        DmProfileV2 profile = ProfileManager.getInstance().getProfile(dialog.userId);
        if (profile == null || profile.getAvatarCount() == 0) {
            return null;
        }
        try {
            String path = AvatarFileManager.getInstance().getAvatarPath(profile.getAvatar(0),
                    download.length > 0 && download[0]);
            return path == null ? null : BitmapUtil.toAvatarBitmap(BitmapFactory.decodeFile(path), true);
        } catch (ApiException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            AvatarCacheManager.getInstance().getCache().put(dialog.userId, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
