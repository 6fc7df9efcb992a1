package com.brivanix.zapya.activity.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Takes the cropped avatar: decodes it, shows it, and marks the avatar as changed, so that saving
 * the profile uploads it (saveAvatar). A file that does not decode changes nothing.
 */
class AvatarUploadTask extends AsyncTask<Void, Void, Bitmap> {
    final UserDetailEditActivity activity;
    final String path;

    AvatarUploadTask(UserDetailEditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && !activity.isFinishing()) {
            activity.avatarView.setImageBitmap(bitmap);
            activity.changedSize.add("avatarChanged");
        }
    }
}
