/*
 * Base activity that builds each screen in a fixed order. onCreate takes a layout from setLayoutId
 * or the setContentView hook, checks the account state, then createActivity lets the subclass
 * build views, pick an action bar and load data. Resume and pause report page start and end to
 * analytics under the subclass name. A login guide opened by needLogin answers through
 * onActivityResult, which calls the loginOK or loginFailed hooks.
 */
package com.brivanix.zapya.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.analytics.UmengAnalytics;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.VisitorLoginGuideActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.CustomActionBar;
import com.brivanix.zapya.component.ToastUtil;

public abstract class DmBaseActivity extends Activity implements View.OnClickListener {
    protected View contentView;
    protected boolean createPush;
    public CustomActionBar customActionBar;
    protected static final int DIALOG_DEFAULT = 1;
    protected ProgressDialog progressDialog;
    public static final int LOGIN_ACTIVITY_RESULT = 99;
    public static final int LOGIN_ACTIVITY_RESULT_OK = 100;
    public static final int LOGIN_ACTIVITY_RESULT_FAILED = 101;

    public DmBaseActivity() {
        this.createPush = true;
    }

    protected abstract void initData();

    protected abstract boolean initView();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(3);
        // Before API 14 the application is told about each activity directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).addActivity(this);
        }
        if (this.createPush) {
        }
        // A nonzero id from setLayoutId wins; otherwise the setContentView() hook may supply a
        // view, and if it returns null no content is set and contentView stays null.
        int layoutId = setLayoutId();
        if (layoutId != 0) {
            this.contentView = inflate(layoutId);
            setContentView(this.contentView);
        } else {
            this.contentView = setContentView();
            if (this.contentView != null) {
                setContentView(this.contentView);
            }
        }
        AccountManager.getInstance().checkUserState();
        // Content is set first so that initView can find views in it.
        createActivity();
    }

    protected void createActivity() {
        // initView runs first and its result picks the action bar: true installs the custom bar,
        // false hides it; initData runs only after both.
        setActionBar(initView());
        initData();
    }

    protected int setLayoutId() {
        return 0;
    }

    protected View setContentView() {
        return null;
    }

    protected void initActionBar() {
    }

    /**
     * With no action bar the method returns at once, so customActionBar stays null.
     */
    protected void setActionBar(boolean custom) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        if (custom) {
            this.customActionBar = new CustomActionBar(this);
            // setDisplayOptions replaces all display flags with this single value before the
            // custom view is installed.
            actionBar.setDisplayOptions(16);
            actionBar.setCustomView(this.customActionBar);
            // The left button goes through onBackPressed, so a subclass that overrides back
            // handling also handles taps on it.
            this.customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            initActionBar();
            return;
        }
        actionBar.hide();
    }

    protected View inflate(int layoutId) {
        return getLayoutInflater().inflate(layoutId, null);
    }

    protected void onResume() {
        super.onResume();
        UmengAnalytics.onResume(this);
        // Page start and end are keyed by the runtime subclass name, so each screen is counted on
        // its own.
        UmengAnalytics.onPageStart(getClass().getSimpleName());
    }

    protected void onPause() {
        super.onPause();
        UmengAnalytics.onPageEnd(getClass().getSimpleName());
        UmengAnalytics.onPause(this);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onStart() {
        super.onStart();
    }

    public void finish() {
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the view reference and asks for a collection; before API 14 the activity also
        // leaves the application's list it joined in onCreate.
        this.contentView = null;
        System.gc();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).removeActivity(this);
        }
    }

    public void toast(final int id) {
        // Posts to the UI thread, so toasts may be requested from worker threads.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(id);
            }
        });
    }

    public void toast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    public void onClick(View v) {
    }

    /**
     * Only id 1 (DIALOG_DEFAULT) gives a dialog; it is kept in progressDialog so showDefaultDialog
     * can set its message.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                this.progressDialog = new ProgressDialog(this);
                return this.progressDialog;
            default:
                return null;
        }
    }

    protected void showDefaultDialog(int msgId) {
        // showDialog must come first because it runs onCreateDialog, which creates progressDialog;
        // any exception here is caught and ignored, so the call never throws.
        try {
            showDialog(1);
            this.progressDialog.setMessage(getString(msgId));
        } catch (Exception e) {
        }
    }

    public void dismissDefaultDialog() {
        try {
            // dismissDialog throws IllegalArgumentException for an id never shown; that is caught,
            // so the call then has no effect.
            dismissDialog(1);
        } catch (Exception e) {
        }
    }

    public void startActivity(Intent intent, boolean honor) {
        super.startActivity(intent);
        if (isHuaweiHonor()) {
        }
    }

    protected boolean isHuaweiHonor() {
        return Build.MODEL.equals("H60-L02");
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean honor) {
        super.startActivityForResult(intent, requestCode);
        if (isHuaweiHonor()) {
        }
    }

    /**
     * Returns false and does nothing when GlobalState is not ready; otherwise opens the guide in
     * visitor mode for a result and returns true.
     */
    public boolean needLogin() {
        if (!GlobalState.isReady()) {
            return false;
        }
        Intent intent = new Intent(this, VisitorLoginGuideActivity.class);
        intent.putExtra("startMode", "visitor");
        startActivityForResult(intent, LOGIN_ACTIVITY_RESULT);
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: result 100 calls loginOK; 101 or RESULT_CANCELED (0) calls loginFailed; any
        // other code, such as RESULT_OK (-1), calls neither.
        if (requestCode == LOGIN_ACTIVITY_RESULT) {
            if (resultCode == LOGIN_ACTIVITY_RESULT_OK) {
                loginOK();
            } else if (resultCode == LOGIN_ACTIVITY_RESULT_FAILED || resultCode == RESULT_CANCELED) {
                loginFailed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void loginOK() {
    }

    protected void loginFailed() {
    }
}
