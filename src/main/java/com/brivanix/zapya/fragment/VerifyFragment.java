/*
 * Screen where the user enters a verification code sent to an account. The code is checked in a
 * background task. A 60-second countdown keeps the resend button disabled until it ends. The
 * resend path is chosen by isForgetPassword. After a successful check, the fragment either moves
 * to the next step or finishes registration by opening profile editing.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.EditProfileActivity;
import com.brivanix.zapya.sns.SnsManager2;
import com.brivanix.zapya.uninstall.UninstallHelper;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;

public class VerifyFragment extends BaseRegisterOrRetrieveFragment {
    private EditText verifyEditText;
    private Button retryButton;
    /**
     * Created and started in initView, restarted on each resend and cancelled in onDestroy.
     */
    private VerifyCountDownTimer mTimeCount;
    LinearLayout verifyLayout;

    /**
     * The account travels in the arguments Bundle, so initView can read it back when the fragment
     * is recreated.
     */
    public static final Fragment newInstance(String account) {

        Fragment fragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_verify;
    }

    @Override
    protected boolean initView() {
        // Requires the fragment to have been made with newInstance; without arguments,
        // getArguments() returns null and this throws.
        mAccount = getArguments().getString("account");
        getCustomActionBar().setTitle(0, R.string.get_verification_code);
        View contentView = getView();
        verifyEditText = (EditText) contentView.findViewById(R.id.et_verify);
        // VerifyCodeWatcher gets this fragment so it can react to what is typed in the code field.
        verifyEditText.addTextChangedListener(new VerifyCodeWatcher(this));

        retryButton = (Button) contentView.findViewById(R.id.btn_verify_retry);
        retryButton.setOnClickListener(this);

        verifyLayout = (LinearLayout) contentView.findViewById(R.id.ll_verify);
        verifyLayout.setOnClickListener(this);
        // The verify area starts disabled, so it cannot be tapped until it is enabled again.
        setLayoutEnable(verifyLayout, false);

        // 60000 ms total with a tick every 1000 ms, so the resend button shows about 60 seconds
        // counting down.
        mTimeCount = new VerifyCountDownTimer(60000, 1000);
        mTimeCount.start();

        mProgressDialog = new DmProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait_verification));
        // The dialog is cancelable, so the user can dismiss the wait message while a check is
        // running.
        mProgressDialog.setCancelable(true);

        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks and the final onFinish once the fragment is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_retry:

                // Forgot-password and registration flows resend the code through different tasks.
                if (isForgetPassword) {
                    new AccountExistsTask().execute();
                } else {
                    new RegisterAccountTask().execute();
                }

                // start() restarts the countdown from the full 60 seconds, so the button is
                // disabled again on its next tick.
                mTimeCount.start();
                break;
            case R.id.ll_verify:
                // Without a network, only a toast is shown and no task is started.
                if (NetworkUtil.isNetworkAvailable()) {
                    // The dialog is shown only while the activity is alive and not finishing.
                    if (getActivity() != null
                            && !getActivity().isFinishing()) {
                        mProgressDialog.show();
                    }
                    String verifyCode = verifyEditText.getText().toString();
                    if (TextUtils.isEmpty(verifyCode)) {
                        toast(R.string.input_verification_code);
                    } else {
                        // The trimmed code is not checked for length; any text that is not empty
                        // is sent.
                        new VerifyCodeTask().execute(verifyCode);

                    }
                } else {
                    toast(R.string.net_work_error);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Runs the code check off the main thread. Success or failure reaches the screen through the
     * stored mDmUser and through mHandler messages.
     */
    private class VerifyCodeTask extends AsyncTask<String, Void, DmAccount> {

        @Override
        protected DmAccount doInBackground(String... codes) {

            try {
                // On success the verified account is also stored as the uid in slot 4, and only
                // while the activity and account are both present.
                mDmUser = AccountManager.getInstance().bindWithVerifyCode(mAccount, codes[0]);
                if (mDmUser != null && getActivity() != null
                        && mAccount != null) {
                    SnsManager2.setSnsUid(getActivity(), mAccount, 4);
                }

            } catch (VolleyError e) {
                // On failure, the error code goes in what and the message resource id in arg1, for
                // the handler to show on the main thread.
                Message msg = new Message();
                msg.what = e.errorCode;
                msg.arg1 = NetworkErrorUtils.getErrorMessageRes(e);
                mHandler.sendMessage(msg);

            }
            // The value of the mDmUser field is returned whether or not the call threw.
            return mDmUser;
        }

        @Override
        protected void onPostExecute(DmAccount mDmUser) {
            super.onPostExecute(mDmUser);
            // The dialog is dismissed only while the activity is alive, so a result that comes
            // after the screen has closed touches no window.
            if (mProgressDialog != null && getActivity() != null
                    && !getActivity().isFinishing()) {
                mProgressDialog.dismiss();

            }

            if (mDmUser != null) {
                if (isForgetPassword) {
                    // Forgot-password continues to step 2 of the flow instead of opening profile
                    // editing.
                    showFragment(2);
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    // The mDmUser parameter shadows the field; VerifyFragment.this.mDmUser reads
                    // the field.
                    if (VerifyFragment.this.mDmUser != null) {
                        SnsManager2.setPasswordEnabled(getActivity(), true);
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditProfileActivity.class);
                    // startMode "regist" tells EditProfileActivity it was opened after
                    // registration.
                    intent.putExtra("startMode", "regist");
                    getActivity().startActivity(intent);

                    UninstallHelper.start(getActivity());

                    // The hosting activity is finished after the profile screen is started, so the
                    // user cannot go back to the code screen.
                    getActivity().finish();
                }

            }
        }
    }

    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Ticks can arrive after the fragment is detached, so the button is updated only while
            // it is still added.
            if (getActivity() != null && isAdded()) {
                // With "" as the argument, the retry text shows no number, and the button becomes
                // usable again.
                retryButton.setText(getResources().getString(R.string.retry_send, ""));
                retryButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null && isAdded()) {
                retryButton.setEnabled(false);
                // Integer division shows whole seconds; for example, 45500 ms left is shown as 45.
                retryButton.setText(getResources().getString(R.string.retry_send,
                        millisUntilFinished / 1000));
            }

        }
    }
}
