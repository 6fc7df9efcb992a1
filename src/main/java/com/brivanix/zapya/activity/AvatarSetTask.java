package com.brivanix.zapya.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Sets the cropped picture as the avatar in the background: uploads it, then shows it. A failure
 * is shown and the old avatar stays.
 */
class AvatarSetTask extends AsyncTask<Void, Void, String> {
    final UserDetailEditActivity activity;
    final String path;

    AvatarSetTask(UserDetailEditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            UserManager.getInstance().uploadAvatar(path);
            return null;
        } catch (ApiException e) {
            return ErrorMessages.getMessage(e);
        } catch (UserException e) {
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (activity.isFinishing()) {
            return;
        }
        if (error != null) {
            activity.toast(error);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            activity.avatarView.setImageBitmap(BitmapUtil.toAvatarBitmap(bitmap, true));
        }
        activity.toast(R.string.change_avatar_success);
    }
}
