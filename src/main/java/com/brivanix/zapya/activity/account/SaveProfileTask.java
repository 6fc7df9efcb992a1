package com.brivanix.zapya.activity.account;

import android.os.AsyncTask;

import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

/**
 * Saves the edits: the nickname, signature and gender when one of them changed, then the avatar.
 * The screen closes on success; on a failure it stays open and shows why.
 */
class SaveProfileTask extends AsyncTask<Void, Void, String> {
    final UserDetailEditActivity activity;

    SaveProfileTask(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (activity.checkChanged()) {
            DmProfile profile = activity.dmProfile;
            if (activity.newNickName != null) {
                profile.setDisplayName(TextCodec.encode(activity.newNickName.trim().getBytes()));
            }
            if (activity.newSign != null) {
                profile.setSignature(activity.newSign);
            }
            if (activity.newGender != null) {
                profile.setGender(activity.newGender);
            }
            try {
                UserManager.getInstance().updateProfile(profile);
            } catch (VolleyError e) {
                return ErrorMessages.getMessage(e);
            }
        }
        return activity.saveAvatar();
    }

    @Override
    protected void onPostExecute(String error) {
        activity.dismissDefaultDialog();
        if (error == null) {
            activity.finish();
        } else {
            activity.toast(error);
        }
    }
}
