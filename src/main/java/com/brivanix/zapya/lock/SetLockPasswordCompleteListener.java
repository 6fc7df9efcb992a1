package com.brivanix.zapya.lock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;

/**
 * Takes a new pattern in two drawings: the first is kept, the second must repeat it, and then it
 * is stored as the lock password (RESULT_OK). A different second drawing is an error; the reset
 * button starts over.
 */
class SetLockPasswordCompleteListener implements LocusPassWordView.OnCompleteListener {
    final SetLockPasswordActivity activity;

    SetLockPasswordCompleteListener(SetLockPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String password) {
        if (activity.flag) {
            activity.password = password;
            activity.flag = false;
            activity.setNormalTips(R.string.input_password_again);
            activity.mResetBtn.setVisibility(View.VISIBLE);
        } else if (password.equals(activity.password)) {
            SharedPreferences.Editor editor = UserPreferences.getInstance().getPreferences().edit();
            editor.putString(UserPreferences.LOCK_PASSWORD, password);
            editor.commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.setErrorTips(R.string.password_not_same, true);
        }
    }
}
