/*
 * Uploads a chosen avatar off the main thread and reports the outcome on the edit profile screen.
 * doInBackground delegates to uploadAvatar, which returns either the key string from
 * generateProfileKey or the VolleyError it caught. onPostExecute tells the two apart by type,
 * toasting a network error message or a success message and then loading the key into the avatar
 * view.
 */
package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

class AvatarUploadTask extends AsyncTask<Void, Void, Object> {
    final EditProfileActivity activity;
    final String avatarPath;
    final DmProfile profile;

    AvatarUploadTask(EditProfileActivity activity, String avatarPath, DmProfile profile) {
        super();
        this.activity = activity;
        this.avatarPath = avatarPath;
        this.profile = profile;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return uploadAvatar(params);
    }

    protected Object uploadAvatar(Void... params) {
        Object result = null;
        try {
            result = AccountManager.getInstance().generateProfileKey(this.avatarPath, this.profile);
        } catch (VolleyError e) {
            result = e;
        }
        return result;
    }

    protected void onPostExecute(Object key) {
        if (key instanceof Exception) {
            this.activity.toast(NetworkErrorUtils.getErrorMessageRes((Exception) key));
        } else {
            this.activity.toast(R.string.change_avatar_success);
            // Any result that is not an Exception takes this branch, null included, and is cast to
            // String and used as the image URI.
            ImageLoader.getInstance().displayImage((String) key, this.activity.avatar, DmApplication.instance.profileOptions);

        }
    }
}
