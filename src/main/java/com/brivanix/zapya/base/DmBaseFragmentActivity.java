/*
 * FragmentActivity version of the base screen. onCreate starts the analytics stub, sets content
 * from setLayoutId or the setContentView hook, checks the account state, then createActivity runs
 * initView, sets up the action bar from its result, and runs initData. showFragment swaps
 * fragments into a container, optionally onto the back stack.
 */
package com.brivanix.zapya.base;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.analytics.AnalyticsStub;
import com.brivanix.library.analytics.UmengAnalytics;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.VisitorLoginGuideActivity;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.CustomActionBar;
import com.brivanix.zapya.component.ToastUtil;

public abstract class DmBaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    protected View contentView;
    public CustomActionBar customActionBar;

    protected abstract void initData();

    protected abstract boolean initView();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 14 the application is told about each activity directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).addActivity(this);
        }
        // The stub is started before any content or subclass code runs.
        AnalyticsStub.start();
        int layoutId = setLayoutId();
        if (layoutId != 0) {
            this.contentView = inflate(layoutId);
            setContentView(this.contentView);
        } else {
            // Used only when setLayoutId returns 0; a null view leaves the activity without
            // content.
            this.contentView = setContentView();
            if (this.contentView != null) {
                setContentView(this.contentView);
            }
        }
        AccountManager.getInstance().checkUserState();
        createActivity();
    }

    protected void createActivity() {
        // initView runs after content is set, and its result picks the custom bar (true) or a
        // hidden bar (false).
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

    protected void setActionBar(boolean custom) {
        ActionBar actionBar = getActionBar();
        if (custom) {
            this.customActionBar = new CustomActionBar(this);
            actionBar.setDisplayOptions(16);
            actionBar.setCustomView(this.customActionBar);
            this.customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new View.OnClickListener() {
                public void onClick(View v) {
                    // The back button calls finish, so the whole activity closes even when
                    // fragments are on the back stack.
                    finish();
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

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        UmengAnalytics.onResume(this);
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

    public void finish() {
        super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the view reference and asks for a collection; before API 14 the activity is also
        // removed from the application's list.
        this.contentView = null;
        System.gc();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).removeActivity(this);
        }
    }

    protected void toast(final int id) {
        // Posted to the UI thread so that worker threads may call it.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(id);
            }
        });
    }

    protected void toast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    public void showFragment(int containerViewId, Fragment fragment, boolean isBack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment's class name is both its tag and its back-stack entry name, so a later
        // lookup by class name finds the most recent instance.
        fragmentTransaction.replace(containerViewId, fragment, fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (isBack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets this run after state has been saved, but the change may
        // then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startActivity(Intent intent, boolean honor) {
        super.startActivity(intent);
        if (isHuaweiHonor()) {
        }
    }

    protected boolean isHuaweiHonor() {
        // True only when Build.MODEL exactly equals one fixed model string.
        return Build.MODEL.equals("H60-L02");
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean honor) {
        super.startActivityForResult(intent, requestCode);
        if (isHuaweiHonor()) {
        }
    }

    public void onClick(View v) {
    }

    /**
     * Returns false when GlobalState is not ready; otherwise opens the visitor guide without
     * asking for a result and returns true.
     */
    public boolean needLogin() {
        if (!GlobalState.isReady()) {
            return false;
        }
        Intent intent = new Intent(this, VisitorLoginGuideActivity.class);
        intent.putExtra("startMode", "visitor");
        startActivity(intent);
        return true;
    }
}
