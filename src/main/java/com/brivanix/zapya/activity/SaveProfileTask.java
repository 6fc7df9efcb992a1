package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Saves the edited fields (those marked changed) to the profile on the server, then the avatar.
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
            DmProfileV2 profile = activity.dmProfile;
            if (activity.newNickName != null) {
                profile.setNickName(TextCodec.encode(activity.newNickName.trim().getBytes()));
            }
            if (activity.newSign != null) {
                profile.setSignature(activity.newSign);
            }
            if (activity.newGender != null) {
                profile.setGender(activity.newGender);
            }
            if (activity.newHobby != null) {
                profile.setHobby(activity.newHobby);
            }
            if (activity.changedSize.contains("professionChanged")) {
                profile.setProfession(activity.mProfession.getText().toString());
            }
            if (activity.changedSize.contains("provinceChanged")) {
                profile.setProvince(activity.mPorvinceView.getText().toString());
                profile.setCity(activity.isLast ? null : activity.newCity);
            }
            try {
                UserManager.getInstance().updateProfile(profile);
            } catch (ApiException e) {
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
