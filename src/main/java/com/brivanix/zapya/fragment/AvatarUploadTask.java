package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.NetworkErrorUtils;

/**
 * Uploads the cropped avatar of the signed-in user off the main thread, then says how it went and
 * reloads the page's profile so the new avatar shows.
 */
class AvatarUploadTask extends AsyncTask<Void, Void, Object> {

    final Fragment fragment;
    final String path;

    AvatarUploadTask(Fragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return UserManager.getInstance().uploadAvatar(path);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (result instanceof Exception) {
            ToastUtil.show(activity, NetworkErrorUtils.getErrorMessageRes((Exception) result));
            return;
        }
        ToastUtil.show(activity, R.string.change_avatar_success);
        if (fragment instanceof MyPageFragment) {
            ((MyPageFragment) fragment).new ProfileLoadTask().execute();
        } else if (fragment instanceof ProfileAndFeedFragment) {
            ((ProfileAndFeedFragment) fragment).refresh();
        }
    }
}
