package com.brivanix.zapya.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brivanix.library.common.cache.AvatarCacheManager;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.ui.drag.DmUserHead;
import com.brivanix.zapya.util.BitmapUtil;

/**
 * Loads a user's avatar (its profile's first one) into the avatar cache; with true it is also
 * shown on the head.
 */
class AvatarAsyncTask extends AsyncTask<Boolean, Void, Bitmap> {
    final UserheadFragment fragment;
    final DmUserHead head;
    final UserInfo userInfo;
    private boolean update;

    AvatarAsyncTask(UserheadFragment fragment, DmUserHead head, UserInfo userInfo) {
        this.fragment = fragment;
        this.head = head;
        this.userInfo = userInfo;
    }

    @Override
    protected Bitmap doInBackground(Boolean... params) {
        update = params.length > 0 && params[0];
        ProfileManager manager = ProfileManager.getInstance();
        DmProfileV2 profile = manager.getProfile(userInfo.userId);
        if (profile == null) {
            profile = manager.loadProfile(userInfo.userId);
        }
        if (profile == null || profile.getAvatarCount() == 0) {
            return null;
        }
        String path = AvatarFileManager.getInstance().getFilePath(profile.getAvatar(0), true);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        bitmap = BitmapUtil.toAvatarBitmap(bitmap, true);
        AvatarCacheManager.getInstance().getBitmapCache().putBitmap(userInfo.userId, bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && update && fragment.getActivity() != null) {
            head.setUserHeadBitmap(bitmap);
        }
    }
}
