package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.util.ErrorMessages;

import java.util.Locale;

/**
 * Saves the picked birthday (newYear, newMonth 1-12, newDay) to the profile on the server; on
 * success the age and constellation rows show it.
 */
class SaveBirthdayTask extends AsyncTask<Void, Void, String> {
    final UserDetailEditActivity activity;

    SaveBirthdayTask(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        activity.dmProfile.setBirthday(String.format(Locale.US, "%04d-%02d-%02d", activity.newYear,
                activity.newMonth, activity.newDay));
        try {
            UserManager.getInstance().updateProfile(activity.dmProfile);
        } catch (ApiException e) {
            return ErrorMessages.getMessage(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        activity.dismissDefaultDialog();
        if (error == null) {
            activity.updateAgeAndConstellation();
        } else {
            activity.toast(error);
        }
    }
}
