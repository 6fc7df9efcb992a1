/*
 * Base activity that routes the volume keys to media volume and starts push when createPush is
 * set. Before Ice Cream Sandwich it registers with DmApplication and unregisters on destroy. It
 * reports page start and end to Umeng analytics around resume and pause. It also offers toast
 * helpers that post to the UI thread, a managed progress dialog and an OK alert.
 */
package com.brivanix.zapya.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.push.PushManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import roboguice.activity.RoboActivity;

@SuppressWarnings("deprecation")
public class DmBaseActivity extends RoboActivity {
    protected static final int DIALOG_DEFAULT = 1;
    private WeakReference<Activity> reference;
    protected boolean mBackgroundCreated = false;
    /**
     * Checked in onCreate, so a subclass must set it to false before onCreate runs to skip
     * PushManager.start().
     */
    protected boolean createPush = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registration here is paired with removal in onDestroy under the same version check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).addActivity(this);
        }
		if (createPush) {
			PushManager.start();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is recorded before the session pause, the reverse of the order in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBackgroundCreated = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication) getApplication()).removeActivity(this);
        }
    }

    public static void toastIfNetworkUnwork() {
        CommonUtil.isNetworkAvailable();
    }

    /**
     * Posting through runOnUiThread lets background code, such as an AsyncTask's doInBackground,
     * call this.
     */
    public void toast(int id) {
        runOnUiThread(new ResourceToastRunnable(this, id));
    }

    public void toast(String string) {
        runOnUiThread(new TextToastRunnable(this, string));
    }

    protected ProgressDialog progressDialog;

    /**
     * showDialog calls this only the first time for DIALOG_DEFAULT and reuses that instance
     * afterwards, so progressDialog keeps pointing at the dialog being shown.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DEFAULT:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Sets the message after showDialog, replacing the default processing text; any exception from
     * either step is swallowed.
     */
    protected void showDefaultDialog(int resid) {
        try {
            showDialog(DIALOG_DEFAULT);
            progressDialog.setMessage(getString(resid));
        } catch (Exception e) {
        }
    }

    public void dismissDefaultDialog() {
        try {
            dismissDialog(DIALOG_DEFAULT);
        } catch (Exception e) {
        }
    }

    public void alertOk(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dm_dialog_ok, new OkClickListener(this));
        builder.create().show();
    }
}
