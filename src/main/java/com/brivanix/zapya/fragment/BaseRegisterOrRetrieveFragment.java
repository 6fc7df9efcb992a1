/*
 * Shared base for the account-number steps. It reads the forget-password flag from the host
 * intent, holds the number, progress dialog and account manager that subclasses use, and runs the
 * two network checks as AsyncTasks. Each task calls the account manager off the UI thread. On a
 * VolleyError it sends mHandler a Message whose what is the error code and whose arg1 is a message
 * resource, then returns false. On the UI thread onPostExecute dismisses the dialog and, on
 * success, asks the host activity to show step 1 with mAccount.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmAccount;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.RegisterOrRetrieveActivity;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;

public class BaseRegisterOrRetrieveFragment extends DmBaseFragment {
    /**
     * Error codes that VolleyError.errorCode is compared against; RegisterAccountTask tests the
     * literal 7.
     */
    public static final int USER_HAS_EXISTED_OR_NEED_REGISTE = 7;
    public static final int USER_HAS_NOT_EXISTED = 12;// 手机账号不存在
    public static final int USER_HAS_NOT_EXISTED_OTHER = 19;// 用户不存在
    public static final int VERIFICATION_CODE_ERROR = 10;
    public static final int DATA_VERIFY_FAIL = 5;
    public static final int PASSWORD_ERROR = 13;
    public static final String ACCOUNT_NUMBER = "account";
    protected DmProgressDialog mProgressDialog;
    protected String mAccount;
    protected AccountManager mUserManager;
    protected DmAccount mDmUser;
    protected boolean isForgetPassword;
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new RegisterErrorHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing extra means registration mode (false).
        isForgetPassword = getActivity().getIntent().getBooleanExtra("isforgetpassword", false);
        mUserManager = AccountManager.getInstance();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        // Neutral defaults that subclasses replace with their own layout and view setup.
        return 0;
    }

    @Override
    protected boolean initView() {
        return false;
    }

    @Override
    protected void initData() {

    }

    public void showFragment(int layoutId) {
        // The cast requires the host to be a RegisterOrRetrieveActivity; a detached fragment does
        // nothing.
        if (getActivity() != null) {
            ((RegisterOrRetrieveActivity) getActivity()).showFragment(layoutId, mAccount);
        }
    }

    protected void setLayoutEnable(View view, boolean enable) {
        // Clickability and background change together, so the look always matches whether taps are
        // accepted.
        view.setClickable(enable);
        if (enable) {
            view.setBackgroundResource(R.drawable.selector_btn_radius_red);
        } else {
            view.setBackgroundResource(R.drawable.shape_btn_red_disable);
        }
    }

    public class AccountExistsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            new DmAccount().username = mAccount;
            try {
                // Asks for a code for the stored number; true lets onPostExecute open the next
                // step.
                return mUserManager.requestRegisterCode(mAccount);
            } catch (VolleyError e) {
                // The error reaches the UI through mHandler, since this method runs off the main
                // thread.
                Message msg = new Message();
                msg.what = e.errorCode;
                msg.arg1 = NetworkErrorUtils.getErrorMessageRes(e);
                mHandler.sendMessage(msg);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean exists) {
            super.onPostExecute(exists);
            // Dismisses only while the host is alive; otherwise the dialog is left alone.
            if (mProgressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            // On error the task returned false, so the handler message is the only outcome.
            if (exists) {
                showFragment(1);
            }
        }
    }

    public class RegisterAccountTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            DmAccount mDmUser = new DmAccount();
            mDmUser.username = mAccount;
            Boolean isSuccess;
            try {
                // Registration requests its code through requestLoginCode with the number held in
                // mAccount.
                isSuccess = mUserManager.requestLoginCode(mDmUser.username);
            } catch (VolleyError e) {
                isSuccess = false;
                // 7 equals USER_HAS_EXISTED_OR_NEED_REGISTE. The host activity, unless the fragment
                // is already detached, is finished and the error is still posted.
                Activity activity = getActivity();
                if (e.errorCode == 7 && activity != null) {
                    activity.finish();
                }
                Message msg = new Message();
                msg.what = e.errorCode;
                msg.arg1 = NetworkErrorUtils.getErrorMessageRes(e);
                mHandler.sendMessage(msg);
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            // Only a true result moves to step 1; failures rely on the handler message posted
            // above.
            if (result) {
                showFragment(1);
            }
        }
    }

}
