/*
 * Splash screen that prepares global state and then routes the user onward. onCreate records
 * whether the installed version code changed and reads registration state. It starts
 * CoverPreloadThread for registered users and posts CoverStartRunnable after 1.5 s. start() sends
 * unregistered users to SNS login when the network is up; without a network it shows a blocking
 * dialog. Registered users go through startMainActivity: the lock screen or main tabs if a base
 * profile exists, otherwise profile setup. onActivityResult finishes the lock-screen and retry
 * paths.
 */
package com.brivanix.zapya.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.account.LoginBySnsActivity;
import com.brivanix.zapya.application.AppController;
import com.brivanix.zapya.lock.LoginLocusActivity;
import com.brivanix.zapya.util.CrashHandler;

@SuppressLint("CommitPrefEdits")
public class CoverActivity extends Activity {
    /**
     * Splash delay in milliseconds before CoverStartRunnable runs.
     */
    private static final int WAIT_DURATION = 1500;
    private boolean isRegistered;
    SharedPreferences pref;
    private UserPreferences userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cover_layout);
        GlobalState.initialize(CommonUtil.getAccountConfig());
        userPref = UserPreferences.getInstance();
        pref = userPref.getPreferences();

        isVersionChanged = versionCodeChanged();

        try {
            // If the registration check throws, the user is treated as unregistered and sent to
            // login.
            isRegistered = UserManager.getInstance().isRegistered();
        } catch (Exception e) {
            isRegistered = false;
        }

        // The Handler is made on the main thread, so the delayed runnable also runs there.
        new Handler().postDelayed(new CoverStartRunnable(this), WAIT_DURATION);
        if (isRegistered) {
            new CoverPreloadThread(this).start();
        }
        // Replaces the process-wide default handler for uncaught exceptions from this point on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler("DmCoverActivity", getApplicationContext()));
    }

    /**
     * Set once in onCreate; versionCodeChanged writes the new code, so calling it a second time
     * would return false.
     */
    boolean isVersionChanged;

    /**
     * Example: nothing stored reads as 0, installed code 42 differs, so 42 is saved and true
     * returned; the next launch reads 42 and returns false. If the package lookup fails, -1 is
     * compared and saved instead.
     */
    private boolean versionCodeChanged() {
        int versionCode = -1;
        try {
            versionCode = getApplicationContext().getPackageManager().getPackageInfo("com.brivanix.zapya", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        SharedPreferences sp = getApplicationContext().getSharedPreferences("version", Context.MODE_PRIVATE);
        boolean changed = false;
        if (null != sp) {
            int version = sp.getInt("versionCode", 0);
            if (version != versionCode) {
                changed = true;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", versionCode);
                editor.commit();
            }
        }
        return changed;
    }

    /**
     * Saves the running version code under the guide key.
     */
    final void saveGuideFlag() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("dm_pref_display_guide", AppVersionInfo.getVersionCode(this));
        PrefsUtil.commit(editor);
    }

    private void startMainActivity() {
        DmUser dmu = UserManager.getInstance().getUser();
        if (dmu != null) {
            // Ready is set only for userType 6 and cleared for any other type; a null user leaves
            // the flag untouched.
            if (dmu.userType == 6) {
                GlobalState.setReady(true);
            } else
                GlobalState.setReady(false);
        }
        if (UserManager.getInstance().hasBaseProfile()) {
            Bundle b = getIntent().getExtras();
            // With the lock on, the method returns without finishing, so this screen stays below
            // the lock screen until request 100 returns.
            if (UserPreferences.getInstance().isLockEnabled()) {
                Intent i = new Intent(getApplicationContext(), LoginLocusActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(i, 100);
                return;
            } else {
                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
                intent.putExtras(getIntent());
                if (b != null) {
                    intent.putExtras(b);
                }
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), UserBaseProfileActivity.class);
            startActivity(intent);
        }
        // Reached by the main-tab and profile-setup paths, but never by the lock-screen path.
        finish();
    }

    final void start() {
        if (isRegistered == false) {
            if (CommonUtil.isNetworkAvailable()) {
                Intent in = new Intent(getApplicationContext(), LoginBySnsActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            } else {
                // The dialog cannot be cancelled, so only its OK button and
                // NoNetworkDialogListener lead on from here.
                new AlertDialog.Builder(this).setCancelable(false).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.login_no_network_tips)
                        .setPositiveButton(android.R.string.ok, new NoNetworkDialogListener(this)).show();
            }
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the lock-screen request; any result other than OK leaves the splash open.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = getIntent().getExtras();
                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
                intent.putExtras(getIntent());
                if (b != null) {
                    intent.putExtras(b);
                }
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits through AppController instead of simply closing this screen.
        AppController.getInstance().exit();
    }

}
