package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.zapya.R;

/**
 * The login guide shown to a guest who touches a feature that needs an account (extra
 * "startMode" = "visitor"). It runs in dialog mode: after a login it only closes, answering
 * LOGIN_ACTIVITY_RESULT_OK (100); a failed login answers 101 and back answers RESULT_CANCELED.
 */
public class VisitorLoginGuideActivity extends BaseLoginGuideActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login_guide;
    }

    @Override
    protected void initData() {
        super.initData();
        mLoginGuideType = LOGIN_GUIDE_TYPE_DIALOG;
    }

    @Override
    public void loginEnd(int loginResult) {
        if (loginResult != Activity.RESULT_CANCELED) {
            setResult(LOGIN_ACTIVITY_RESULT_OK);
        }
        super.loginEnd(loginResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 is the phone login; its RESULT_OK closes this screen in the base class.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            setResult(LOGIN_ACTIVITY_RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
