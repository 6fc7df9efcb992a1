package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Saves the edited nickname (kept encoded) to the profile on the server and tells the profile
 * editor; the screen closes with NICK_CHANGED_RESULT_CODE on success.
 */
class SaveNickTask extends AsyncTask<Void, Void, String> {
    final UserNickEditActivity activity;
    final String nick;

    SaveNickTask(UserNickEditActivity activity) {
        this.activity = activity;
        this.nick = activity.mNickView.getText().toString();
    }

    @Override
    protected String doInBackground(Void... params) {
        activity.profile.setNickName(TextCodec.encode(nick.getBytes()));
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
            Intent intent = new Intent("com.brivanix.update.nick.action");
            intent.putExtra("newNick", nick);
            activity.sendBroadcast(intent);
            activity.setResult(UserNickEditActivity.NICK_CHANGED_RESULT_CODE);
            activity.finish();
        } else {
            activity.toast(error);
        }
    }
}
