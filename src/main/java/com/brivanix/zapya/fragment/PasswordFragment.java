/*
 * Collects a new password twice during registration or password reset and sends it through the
 * user manager on a background task. setCreatePasswordButtonEnable keeps the commit button enabled
 * only while both fields hold 6 to 16 characters. A tap runs checkPassword and, if it passes,
 * SetPasswordTask, which updates the password and reloads the local user. On success a reset goes
 * to the home screen, while a registration logs out, finishes all activities and restarts at the
 * startup screen carrying a login intent.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmToggleState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.LoginGuideActivity;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.sns.SnsManager2;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.google.volley.VolleyError;

public class PasswordFragment extends BaseRegisterOrRetrieveFragment {
    EditText passwordEditText;
    EditText passwordConfirmEditText;
    private TextView tips;
    private LinearLayout commitLayout;
    private ToggleButton toggleButton;
    /**
     * RESULT_NETERROR marks a failure of the update call itself, whose error is then posted to
     * mHandler.
     */
    private final int RESULT_PWDERROR = 1;
    private final int RESULT_SUCCESS = 0;
    private final int RESULT_NETERROR = 2;
    /**
     * Holds the user state reloaded after the update; its enabled field is derived from the local
     * user's dirty marker.
     */
    private DmToggleState flag;

    /**
     * The account is read back into mAccount in initView, where it also fills the tip text.
     */
    public static final Fragment newInstance(String account) {
        Fragment fragment = new PasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_password;
    }

    @Override
    protected boolean initView() {
        mAccount = getArguments().getString("account");
        View rootView = getView();
        tips = (TextView) rootView.findViewById(R.id.tv_password_tips);
        // isForgetPassword picks the title and the tip text between reset and registration.
        if (isForgetPassword) {
            getCustomActionBar().setTitle(0, R.string.reset_password);
            tips.setText(getResources().getString(R.string.password_verification_code_retrieve_success, mAccount));
        } else {
            getCustomActionBar().setTitle(0, R.string.set_password);
            tips.setText(getResources().getString(R.string.password_verification_code_register_success, mAccount));
        }
        passwordEditText = (EditText) rootView.findViewById(R.id.et_password_once);
        passwordEditText.addTextChangedListener(new PasswordFieldWatcher(this));
        passwordConfirmEditText = (EditText) rootView.findViewById(R.id.et_password_confirm);
        passwordConfirmEditText.addTextChangedListener(new PasswordConfirmWatcher(this));
        commitLayout = (LinearLayout) rootView.findViewById(R.id.ll_password);
        commitLayout.setOnClickListener(this);
        toggleButton = (ToggleButton) rootView.findViewById(R.id.tb_password_show);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Both fields switch together between visible and masked input.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordConfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordConfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // If this changes the state, the listener above applies the visible input type to both
        // fields.
        toggleButton.setChecked(true);

        // Stays disabled until both lengths fall in range.
        setLayoutEnable(commitLayout, false);
        return true;
    }

    @Override
    protected void initData() {
    }

    final void setCreatePasswordButtonEnable() {
        // Uses untrimmed lengths; checkPassword trims and applies the full format check before
        // anything is sent.
        int p1Length = passwordEditText.getText().length();
        int p2Length = passwordConfirmEditText.getText().length();
        if (p1Length >= 6 && p1Length <= 16 && p2Length >= 6 && p2Length <= 16) {
            setLayoutEnable(commitLayout, true);
        } else {
            setLayoutEnable(commitLayout, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_password:
                if (checkPassword()) {
                    // The trimmed first field is the value sent as params[0].
                    new SetPasswordTask().execute(passwordEditText.getText().toString().trim());
                }
                break;
            default:

                break;
        }
    }

    private boolean checkPassword() {
        String password = passwordEditText.getText().toString().trim();
        String confirmation = passwordConfirmEditText.getText().toString().trim();
        if (password.length() == 0) {
            toast(R.string.input_password);
            return false;
        }
        // Only ASCII letters, digits and underscore, 6 to 16 long: "abc_123" passes, while "abc
        // 123" and "abc12" fail.
        if (!password.matches("[0-9a-zA-Z_]{6,16}")) {
            toast(R.string.password_format_error);
            return false;
        }
        if (confirmation.length() == 0) {
            toast(R.string.input_password_again);
            return false;
        }
        if (!TextUtils.equals(password, confirmation)) {
            toast(R.string.password_not_same);
            return false;
        }
        return true;
    }

    class SetPasswordTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays RESULT_SUCCESS unless a VolleyError is caught. onPostResult shows a toast only for
         * RESULT_PWDERROR.
         */
        int resultCode = RESULT_SUCCESS;

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so UI work is left to onPostExecute.
            return updatePassword(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPostResult(result);
        }

        protected Boolean updatePassword(String... params) {
            // With no local user nothing is sent; false comes back with resultCode still
            // RESULT_SUCCESS, so no toast appears.
            mDmUser = AccountManager.getInstance().getLocalUser();
            if (mDmUser != null) {
                String uid = mDmUser.username;
                try {
                    mUserManager.updatePassword(params[0], uid);
                    flag = AccountManager.getInstance().loadUserByUserId(mDmUser.username);
                    // A detached fragment stops here after the password has already changed.
                    if (getActivity() == null) {
                        return false;
                    }
                    SnsManager2.setSnsUid(getActivity(), mAccount, 4);
                    // A VolleyError from reloading the user after the change logs out and reports
                    // RESULT_PWDERROR.
                    try {
                        flag = AccountManager.getInstance().loadUserByUserId(uid);
                        flag.enabled = !mDmUser.consumeDirty();
                    } catch (VolleyError e) {
                        mUserManager.logout();
                        resultCode = RESULT_PWDERROR;
                        return false;
                    }

                    return true;
                } catch (VolleyError e) {
                    // The error code and a message resource travel to mHandler as what and arg1,
                    // and false is returned.
                    resultCode = RESULT_NETERROR;
                    Message msg = new Message();
                    msg.what = e.errorCode;
                    msg.arg1 = NetworkErrorUtils.getErrorMessageRes(e);
                    mHandler.sendMessage(msg);
                }
            }
            return false;
        }

        protected void onPostResult(Boolean result) {
            // Dismisses the dialog only while the activity is attached and not finishing.
            if (mProgressDialog != null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }
            if (result) {
                if (getActivity() == null) {
                    return;
                }
                if (mDmUser != null) {
                    SnsManager2.setPasswordEnabled(getActivity(), false);
                }
                Intent intent = new Intent();
                // A reset goes straight home; a registration logs out, finishes all activities and
                // starts the startup screen with the login guide intent as "extra_intent".
                if (isForgetPassword) {
                    intent.setClass(getActivity(), HomeActivity.class);
                } else {
                    AccountManager.getInstance().logout();
                    ((DmApplication) getActivity().getApplicationContext()).finishAllActivities();
                    intent.setClass(getActivity(), StartupActivity.class);
                    Intent intentLogin = new Intent(getActivity(), LoginGuideActivity.class);
                    intent.putExtra("extra_intent", intentLogin);
                }
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                // Network failures were already reported through mHandler, so only the password
                // error is toasted here.
                if (resultCode == RESULT_PWDERROR) {
                    toast(R.string.password_error);
                }
            }
        }

    }

}
