package com.brivanix.zapya.lock;

import android.app.Activity;

import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;

/**
 * Checks the drawn pattern against the stored one: a match unlocks (RESULT_OK), anything else
 * shakes the tips and clears the pattern.
 */
class LoginLocusCompleteListener implements LocusPassWordView.OnCompleteListener {
    final LoginLocusActivity activity;

    LoginLocusCompleteListener(LoginLocusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String password) {
        if (password.equals(UserPreferences.getInstance().getLockPassword())) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.mTipsView.setText(R.string.password_error);
            activity.mTipsView.startAnimation(activity.shake);
            activity.lpwv.clearPassword();
        }
    }
}
