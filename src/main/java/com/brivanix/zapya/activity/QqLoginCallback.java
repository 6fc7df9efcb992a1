package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.sns.TencentQqLogin;

import org.json.JSONObject;

/**
 * QQ sign-in of the SNS login screen: the open id is then bound to a user (QqUserInfoTask).
 */
class QqLoginCallback implements TencentQqLogin.LoginListener {
    final LoginBySnsActivity activity;
    final LoginBySnsActivity context;

    QqLoginCallback(LoginBySnsActivity activity, LoginBySnsActivity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onComplete(JSONObject values) {
        activity.new QqUserInfoTask().execute(values.optString("openid"));
    }

    @Override
    public void onError(String message) {
        Toast.makeText(context, R.string.auth_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
    }
}
