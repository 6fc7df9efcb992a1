/*
 * Binds the device identifier to an account on a background thread while a waiting screen shows,
 * then hands an outcome code to setResult and finishes. onCreate starts BindImeiTask. Its
 * background step logs in with the device id and picks the code, and onPostExecute delivers it.
 */
package com.brivanix.zapya.activity.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import roboguice.inject.InjectView;

public class BindImeiActivity extends DmBaseActivity {
    public static final String TAG = BindImeiActivity.class.getSimpleName();
    public static final int REQUEST_CODE = 74759;
    @InjectView(R.id.message)
    TextView text;
    /**
     * Result codes given to setResult; of the failure codes, this class only returns BIND_ERROR.
     */
    public static final int BIND_OK_NEW_USER = 1;
    public static final int BIND_OK_EXISTED_USER = 2;
    public static final int BIND_ERROR = -1;
    public static final int SYNC_PROFILE_ERROR = -2;

    private final class BindImeiTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected final void onPostExecute(Integer result) {
            setResult(result.intValue());
            finish();
        }

        @Override
        protected final Integer doInBackground(Void... params) {
            return bindImei();
        }

        private Integer bindImei() {
            UserManager um = UserManager.getInstance();
            try {
                // Logs in with the device id and login type 6; a null user and a network error
                // both end in BIND_ERROR.
                DmUser user = um.login(CommonUtil.getDeviceId(), 6);
                if (user != null) {
                    UserManager.BindCheckResult ret = UserManager.getInstance().checkBind(user.account);
                    // Whether the account already existed comes from the login's isNewUser and
                    // overrides the checkBind value; existing users get their relations refreshed
                    // before returning.
                    ret.exists = !user.isNewUser();
                    if (ret.exists) {
                        RelationManager.getInstance().refresh(user.account);
                        return BIND_OK_EXISTED_USER;
                    } else {
                        return BIND_OK_NEW_USER;
                    }
                }
            } catch (VolleyError e) {
                // The error text is shown and the task still reports BIND_ERROR.
                toast(ErrorMessages.getMessage(e));
            }
            return BIND_ERROR;
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_waiting_layout);
        // text is set after setContentView because the injected view comes from that layout.
        text.setText(R.string.binding_imei);
        new BindImeiTask().execute();
    }
}
