package com.brivanix.zapya.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;
import com.brivanix.zapya.sns.TencentQqLogin;

import org.json.JSONObject;

/**
 * QQ sign-in of the login guide and the QQ invite tab: on the guide, the open id is then bound
 * to a user (QqBindTask); on the invite tab the signed-in account is what it needed.
 */
class QqLoginListener implements TencentQqLogin.LoginListener {
    final Fragment fragment;
    final FragmentActivity activity;

    QqLoginListener(Fragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onComplete(JSONObject values) {
        String openId = values.optString("openid");
        if (fragment instanceof LoginGuideFragment) {
            ((LoginGuideFragment) fragment).new QqBindTask().execute(openId);
        } else {
            DebugLog.debug(LoginGuideFragment.TAG, "QQ signed in: " + openId);
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, R.string.auth_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
    }
}
