/*
 * Signs a user in with an account string and password, then either moves to the home screen or
 * returns a result. Text watchers on both fields re-evaluate the login button as the user types. A
 * click on the button validates the input, checks the network, shows a progress dialog and runs
 * LoginTask off the main thread. LoginTask logs in and loads the user's toggle state, reporting
 * failures through mHandler, a UI-thread toast or direct toasts; onPostExecute dismisses the
 * dialog and, on success, refreshes subscribed albums and calls nextPage. mLognGuideType, read
 * from the launch intent, decides both where success leads and whether back reopens
 * LoginGuideActivity.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmToggleState;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.sns.SnsManager2;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;

public class LoginActivity extends DmBaseActivity {

    /**
     * Shared by setLoginButtonEnable and checkValid, so the button state and the click-time check
     * agree on the shortest accepted account.
     */
    private static final int USERNAME_MINIMUM_LENGTH = 8;
    public static final String EXTRA_FROM_OFFLINE = "fromOffline";
    /**
     * Receives the failures LoginTask posts from its background thread, with the error code in
     * what and a message resource id in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new LoginResultHandler(this);
    /**
     * Zero when the extra is absent. Zero means success opens HomeActivity and back reopens
     * LoginGuideActivity; any other value means success only sets RESULT_OK and closes.
     */
    private int mLognGuideType = 0;
    private DmProgressDialog dialog;
    private LinearLayout loginButton;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView forgetPassword;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean initView() {
        accountEditText = (EditText) findViewById(R.id.et_login_account);
        accountEditText.addTextChangedListener(new LoginTextWatcher(LoginActivity.this));
        passwordEditText = (EditText) findViewById(R.id.et_login_password);
        passwordEditText.addTextChangedListener(new LoginTextWatcherAlt(LoginActivity.this));
        forgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
        forgetPassword.setOnClickListener(this);
        loginButton = (LinearLayout) findViewById(R.id.ll_login);
        // The button starts disabled and is re-enabled only through setLoginButtonEnable.
        setLayoutEnable(loginButton, false);
        return true;
    }

    @Override
    protected void initActionBar() {
        customActionBar.setTitle(0, R.string.login_actionbar_title);
        customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clickability and background change together, so a disabled button both ignores taps and
     * shows the disabled shape.
     */
    private void setLayoutEnable(View view, boolean enable) {
        view.setClickable(enable);
        if (enable) {
            view.setBackgroundResource(R.drawable.selector_btn_radius_red);
        } else {
            view.setBackgroundResource(R.drawable.shape_btn_red_disable);
        }
    }

    /**
     * Enables the button only when the account has at least 8 characters and the raw password
     * length lies in 6..16; for example, an 8-character account with a 5-character password stays
     * disabled. Lengths here are untrimmed, while checkValid trims the password and also checks
     * its characters, so an enabled button can still fail validation.
     */
    final void setLoginButtonEnable() {
        if (accountEditText.getText().length() < USERNAME_MINIMUM_LENGTH
                || passwordEditText.getText().length() < 6 || passwordEditText.getText().length() > 16) {
            setLayoutEnable(loginButton, false);
        } else {
            setLayoutEnable(loginButton, true);
        }
    }

    @Override
    protected void initData() {
        mLognGuideType = getIntent().getIntExtra("loginGuideType", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login:
                // Validation comes before the network check, so bad input gets its own toast even
                // when offline.
                if (checkValid()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        dialog = new DmProgressDialog(this);
                        dialog.setMessage(R.string.logining);
                        dialog.setCancelable(true);
                        // The dialog is skipped if the activity is finishing, but the task still
                        // runs.
                        if (!isFinishing())
                            dialog.show();
                        new LoginTask().execute();
                    } else {
                        toast(R.string.net_work_error);
                    }
                }
                break;
            case R.id.ll_register:
                startActivity(new Intent(this, RegisterOrRetrieveActivity.class));
                break;
            case R.id.tv_login_forget_password:
                Intent intent = new Intent(this, RegisterOrRetrieveActivity.class);
                intent.putExtra(RegisterOrRetrieveActivity.FORGET_PASSWORD_KEY, true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mLognGuideType == 0) {
            startActivity(new Intent(this, LoginGuideActivity.class));
        }
    }

    class LoginTask extends AsyncTask<Void, Void, Boolean> {
        final LoginActivity activity = LoginActivity.this;
        DmToggleState userInfo = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return login(params);
        }

        /**
         * Runs on the background thread and returns true only when both the login and the user
         * lookup succeed; each failure path shows or posts its own message first.
         */
        protected Boolean login(Void... params) {
            boolean ret = false;
            String account = accountEditText.getText().toString();
            // Only the last 11 characters are sent; a 14-character entry becomes substring(3, 14).
            if (account.length() > 11) {
                account = account.substring(account.length() - 11, account.length());
            }

            String password = passwordEditText.getText().toString().trim();
            DmAccount dmAccount = null;
            try {
                dmAccount = AccountManager.getInstance().login(account, password);
            } catch (VolleyError error) {
                // A 403 status gets its own toast posted to the UI thread, and any other failure
                // is handed to mHandler. Either way dmAccount stays null and the method returns
                // false.
                if (error.statusCode == 403) {
                    runOnUiThread(new BindBannedToast(this));
                } else {
                    Message msg = new Message();
                    msg.what = error.errorCode;
                    msg.arg1 = NetworkErrorUtils.getErrorMessageRes(error);
                    mHandler.sendMessage(msg);
                }
            }
            if (dmAccount != null) {
                ret = true;
                try {
                    userInfo = AccountManager.getInstance().loadUserByUserId(dmAccount.username);
                    // consumeDirty is called once per successful login; the user counts as enabled
                    // only when it returns false.
                    userInfo.enabled = !dmAccount.consumeDirty();
                    // The SNS uid is recorded only for an enabled user whose possibly shortened
                    // account string is exactly 11 characters long.
                    if (userInfo.enabled && account.length() == 11) {
                        SnsManager2.setSnsUid(LoginActivity.this, account, 4);
                    }
                } catch (VolleyError error) {
                    // A failed lookup turns the result to false and calls logout after the
                    // successful login. Error codes 13 and 12 have dedicated messages; all others
                    // go through NetworkErrorUtils.
                    ret = false;
                    AccountManager.getInstance().logout();
                    if (error.errorCode == 13) {
                        toast(R.string.password_error);
                    } else if (error.errorCode == 12) {
                        toast(R.string.user_has_not_register);
                    } else {
                        toast(NetworkErrorUtils.getErrorMessageRes(error));
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleLoginResult(result);
        }

        /**
         * Runs on the UI thread. The dialog is cancelable and may already be dismissed, so an
         * exception from dismiss is ignored and the navigation below still runs.
         */
        protected void handleLoginResult(Boolean result) {
            if (dialog != null && !isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // ignore exception
                }
            }
            // On false nothing else happens, and the user stays on this screen to retry.
            if (result) {
                // update Albums
                AlbumManager.INSTANCE.loadSubscribedAlbums();
                nextPage(userInfo);
            }
        }
    }

    /**
     * Called only after a successful login. The "registed_" flag for the current user id is
     * written the first time and left alone on later logins.
     */
    private void nextPage(DmToggleState userInfo) {
        if (userInfo != null) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            if (!shared.getBoolean("registed_" + AccountManager.getUserId(), false)) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("registed_" + AccountManager.getUserId(), true);
                editor.commit();
            }
        }
        PrefsManager prefsManager = PrefsManager.getInstance();
        // Clears the use-password flag and the signal password on every successful login, before
        // the profile check.
        prefsManager.setUsePassword(false);
        prefsManager.setSignalPassword("");
        // Without a loaded profile the user is asked to log in again and the activity stays open.
        if (AccountManager.getInstance().getProfile() == null) {
            toast(R.string.network_error_login_again);
        } else {
            if (mLognGuideType == 0) {
                startActivity(new Intent(this, HomeActivity.class), true);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Click-time check: the account must be non-empty with at least 8 characters, and the trimmed
     * password must be 6 to 16 letters, digits or underscores. For example, "abc_123" passes,
     * while "abc-123" and "ab12" fail.
     */
    private boolean checkValid() {
        String account = accountEditText.getText().toString();
        if (TextUtils.isEmpty(account) || account.length() < USERNAME_MINIMUM_LENGTH) {
            toast(R.string.please_input_valid_phone_number_or_kuaina_number);
            return false;
        }
        String pwd = passwordEditText.getText().toString().trim();
        if (!pwd.matches("[0-9a-zA-Z_]{6,16}")) {
            toast(R.string.password_format_error);
            return false;
        }
        return true;
    }

    /**
     * Background task that uploads the user's display name, or an empty string when there is no
     * profile, together with the given phone number through SnsManager2.
     */
    class SendInfoTask extends AsyncTask<Void, Void, Void> {

        String phoneNumber;

        public SendInfoTask(String phoneNumber) {
            super();
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sendInfo(params);
        }

        protected Void sendInfo(Void... params) {
            DmProfile profile = AccountManager.getInstance().getProfile();
            String userName = profile != null ? profile.getDisplayName() : "";
            SnsManager2 snsManager2 = new SnsManager2(LoginActivity.this);
            snsManager2.uploadPhoneContacts(userName, phoneNumber, "");
            return null;
        }

    }
}
