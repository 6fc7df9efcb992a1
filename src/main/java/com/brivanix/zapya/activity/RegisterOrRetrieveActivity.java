/*
 * Runs the account, verification and password steps of registration or password recovery as
 * fragments in one container. A "phoneNumber" extra jumps straight to the password step; otherwise
 * the flow starts at the account step. The forget-password flag only changes the title.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.AccountFragment;
import com.brivanix.zapya.fragment.PasswordFragment;
import com.brivanix.zapya.fragment.VerifyFragment;

public class RegisterOrRetrieveActivity extends DmBaseFragmentActivity {

    public static final String FORGET_PASSWORD_KEY = "isforgetpassword";
    public static final int FRAGMENT_ACCOUNT = 0;
    public static final int FRAGMENT_VERIFY = 1;
    public static final int FRAGMENT_PASSWORD = 2;
    private boolean isForgetPassword;

    @Override
    protected int setLayoutId() {
        return R.layout.layout_container;
    }

    @Override
    protected boolean initView() {
        // Read here and used by initActionBar, which therefore sees it only if initView has
        // already run.
        isForgetPassword = getIntent().getBooleanExtra(FORGET_PASSWORD_KEY, false);
        return true;
    }

    @Override
    protected void initData() {
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (phoneNumber != null) {
            showFragment(FRAGMENT_PASSWORD, phoneNumber);
        } else {
            showFragment(FRAGMENT_ACCOUNT, null);
        }
    }

    @Override
    protected void initActionBar() {
        if (isForgetPassword) {
            customActionBar.setTitle(0, R.string.find_password);
        }
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry or none, back finishes the activity instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * params carries the phone number to the verify and password steps and is ignored for the
     * account step; an unknown type shows nothing.
     */
    public void showFragment(int fragmentType, String params) {
        switch (fragmentType) {
            case FRAGMENT_ACCOUNT:
                showFragment(R.id.ll_container, AccountFragment.newInstance(), true);
                break;
            case FRAGMENT_VERIFY:
                showFragment(R.id.ll_container, VerifyFragment.newInstance(params), true);
                break;
            case FRAGMENT_PASSWORD:
                showFragment(R.id.ll_container, PasswordFragment.newInstance(params), true);
                break;
            default:
                break;
        }
    }
}
