package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.UserAlias;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

/**
 * Sends the remark as the user's alias ({"z": user id, "a": remark}) to the signed-in user's
 * aliases on the server; the screen closes on success.
 */
class SaveRemarkTask extends AsyncTask<Void, Void, Boolean> {
    private static final String ALIASES_PATH_FORMAT = "/v7/users/%s/aliases";

    final UserRemarkEditActivity activity;
    final UserAlias alias;

    SaveRemarkTask(UserRemarkEditActivity activity) {
        this.activity = activity;
        this.alias = new UserAlias(activity.userId, activity.mRemarkView.getText().toString().trim());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BaseUrlStringRequest request = new BaseUrlStringRequest(1,
                String.format(ALIASES_PATH_FORMAT, AccountManager.getUserId()));
        request.setBody(alias.toJson().toString());
        try {
            return RequestManager.executeSync(request).isSuccess();
        } catch (VolleyError e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        activity.dismissDefaultDialog();
        if (ok) {
            activity.finish();
        } else {
            activity.toast(R.string.operate_fail);
        }
    }
}
