package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Saves the edited signature to the profile on the server and tells the profile editor; the
 * screen closes on success.
 */
class SaveSignTask extends AsyncTask<Void, Void, String> {
    final UserSignEditActivity activity;
    final String sign;

    SaveSignTask(UserSignEditActivity activity) {
        this.activity = activity;
        this.sign = activity.signEdit.getText().toString();
    }

    @Override
    protected String doInBackground(Void... params) {
        activity.profile.setSignature(sign);
        try {
            UserManager.getInstance().updateProfile(activity.profile);
        } catch (ApiException e) {
            return ErrorMessages.getMessage(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        activity.dismissDefaultDialog();
        if (error == null) {
            Intent intent = new Intent("com.brivanix.update.sign.action");
            intent.putExtra("newSign", sign);
            activity.sendBroadcast(intent);
            activity.finish();
        } else {
            activity.toast(error);
        }
    }
}
