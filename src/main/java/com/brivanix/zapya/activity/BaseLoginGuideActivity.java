/*
 * Hosts the login choices: two third-party logins (types 7 and 2), phone login through
 * LoginActivity, and a guest login by device id. A third-party click shows a progress dialog and
 * calls SnsManager.authorize. SnsLoginListener then binds the returned openId to an account,
 * builds a fresh profile from the third-party data when consumeDirty reports true, starts friend
 * paging and calls nextPage. The guest path runs LoginTask in the background. Both routes end in
 * loginEnd, while isResumed and needDismiss let an error that arrives while paused close the
 * dialog on the next resume.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmToggleState;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.sns.UserProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.AppServiceManager;
import com.brivanix.zapya.base.DmBaseActivity;
import com.brivanix.zapya.sns.ShareUtils;
import com.brivanix.zapya.sns.SnsManager;
import com.brivanix.zapya.sns.ThirdPartyAccount;
import com.brivanix.zapya.uninstall.UninstallHelper;
import com.brivanix.zapya.util.NetworkErrorUtils;
import com.brivanix.zapya.view.DmProgressDialog;
import com.google.volley.VolleyError;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class BaseLoginGuideActivity extends DmBaseActivity {
    private static final String TAG = "BaseLoginGuideActivity";

    public static final int LOGIN_GUIDE_TYPE_NORMAL = 0;
    public static final int LOGIN_GUIDE_TYPE_DIALOG = 1;

    private SnsManager mController;
    DmProgressDialog dialog;
    boolean isResumed = false;
    boolean needDismiss = false;
    /**
     * Holds one of the two constants above: NORMAL opens HomeActivity after login and finishes
     * when phone login starts, DIALOG starts phone login for a result instead.
     */
    protected int mLoginGuideType = LOGIN_GUIDE_TYPE_NORMAL;
    /**
     * Time of the last back press, from SystemClock.elapsedRealtime(), used by the double-press
     * exit check.
     */
    private long mLastBackPressedTime = 0;


    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    protected boolean initView() {
        return false;
    }

    @Override
    protected void initData() {
        mController = SnsManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // A dismissal that onError2 deferred while paused is applied here, and the flag is cleared
        // so it runs once.
        if (needDismiss) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            needDismiss = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results from SDK login screens go to the SSO handler for their request code, so the
            // pending authorize call can receive its outcome; failures are only logged.
            UMSsoHandler ssoHandler = mController.getSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "error", e);
        }

        // Request 4 is the phone login started in DIALOG mode; RESULT_OK coming back from it
        // closes this screen as well.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            finish();
        }

    }


    @Override
    public void onClick(View v) {
        // Only the four login buttons need the network; offline they show a toast instead.
        if (NetworkUtil.isNetworkAvailable()) {
            Intent it;
            switch (v.getId()) {
                case R.id.ll_login_use_qq:
                    doLoginAction(7);
                    break;
                case R.id.ll_login_use_weibo:
                    doLoginAction(2);
                    break;
                case R.id.ll_login_use_phone_number:
                    it = new Intent(this, LoginActivity.class);
                    it.putExtra("loginGuideType", mLoginGuideType);
                    if (mLoginGuideType == LOGIN_GUIDE_TYPE_NORMAL) {
                        startActivity(it);
                        finish();
                    } else {
                        startActivityForResult(it, 4);
                    }
                    break;
                case R.id.ll_login_stroll:
                    new LoginTask().execute();
                    break;
            }
        } else {
            toast(R.string.common_network_error);
        }

        // The close button is checked outside the network branch, so it finishes the screen even
        // offline.
        if (v.getId() == R.id.ib_ll_login_guide_close) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With a startMode extra, one back press cancels and closes this screen. Otherwise two
        // presses within 2500 ms quit the app: a press at 10,000 ms only toasts and records the
        // time, one at 11,500 ms (1,500 later) cancels, finishes and calls quitApp2, while one at
        // 13,000 ms would toast again and restart the window.
        if (getIntent().hasExtra("startMode")) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (SystemClock.elapsedRealtime() - mLastBackPressedTime < 2500) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
            finish();
            AppServiceManager.getInstance().quitApp2();
        } else {
            toast(R.string.click_again_exit_login);
            mLastBackPressedTime = SystemClock.elapsedRealtime();
        }
    }

    // 登录结束
    public void loginEnd(int loginResult) {
        // RESULT_CANCELED toasts and sets result 101 but keeps the screen open for another try.
        // Any other result reloads subscribed albums, resets GlobalState.ready, opens HomeActivity only
        // in NORMAL mode, and finishes.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
        }
        if (loginResult == Activity.RESULT_CANCELED) {
            toast(R.string.network_error_login_again);
            setResult(101);
        } else {
            AlbumManager.INSTANCE.loadSubscribedAlbums();
            GlobalState.setReady(false);
            if (mLoginGuideType == LOGIN_GUIDE_TYPE_NORMAL) {
                Intent it = new Intent(this, HomeActivity.class);
                startActivity(it);
            }
            UninstallHelper.start3(this);
            finish();
        }

    }

    private void doLoginAction(int type) {
        // The dialog text names the provider for types 2 and 7; the shared dialog from getDialog
        // is made cancelable and shown before authorize, and SnsLoginListener dismisses it.
        String logingInText = "";
        if (type == 2) {
            logingInText = String.format(getResources().getString(R.string.login_sns_type), getResources().getString(R.string.sina_weibo));
        } else if (type == 7) {
            logingInText = String.format(getResources().getString(R.string.login_sns_type), getResources().getString(R.string.qq));
        }
        dialog = getDialog(logingInText);
        dialog.setCancelable(true);
        dialog.show();
        mController.authorize(this, type, new SnsLoginListener());
    }

    private void nextPage(DmToggleState toggleState) {
        // A non-null toggle marks the user as registered under "registed_" plus the user id, e.g.
        // "registed_12345"; the key is written only when it is not already true.
        if (toggleState != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseLoginGuideActivity.this);
            boolean isRegisted = sp.getBoolean("registed_" + AccountManager.getUserId(), false);
            if (!isRegisted) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("registed_" + AccountManager.getUserId(), true);
                editor.commit();
            }
        }
        // Password use is switched off on every login, and loginEnd gets RESULT_OK only when a
        // profile was loaded.
        disablePassword();
        loginEnd(AccountManager.getInstance().getProfile() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }



    /**
     * Callback passed to authorize in doLoginAction; the same instance is reused for each friends
     * page request.
     */
    class SnsLoginListener extends SnsManager.SnsCallback {
        final BaseLoginGuideActivity activity = BaseLoginGuideActivity.this;

        @Override
        public void onComplete(ThirdPartyAccount account) {
            boolean hasError = false;
            try {
                DebugLog.debug(TAG, ThirdPartyAccount.toJson(account).toString());
                // bindUser maps the openId to an account. A null result, or any VolleyError other
                // than 403, counts as failure and toasts and logs out; 403 posts
                // BindBannedToastRunnable without logging out.
                DmAccount dmAccount = bindUser(account.openId, account.loginType);
                if (dmAccount != null) {
                    String uid = dmAccount.username;
                    DmToggleState toggle = AccountManager.getInstance().loadUserByUserId(uid);
                    // consumeDirty() returning true leaves toggle.enabled false, which is the case
                    // that builds a new profile from the third-party nickname (text-encoded),
                    // gender (0 becomes "f", anything else "m") and avatar.
                    toggle.enabled = !dmAccount.consumeDirty();
                    if (!toggle.enabled) {
                        DmProfile profile = new DmProfile();
                        profile.setDisplayName(TextCodec.encodeText(account.nickname));
                        profile.setGender(account.gender == 0 ? "f" : "m");
                        AccountManager.getInstance().verifyProfile(profile);
                        // An avatar failure only dismisses the dialog; login continues with the
                        // verified profile.
                        try {
                            if (!toggle.enabled) {
                                setAvatar(account.avatarUrl, account.loginType, profile);
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                    // Friend paging starts at 0; onFriendsLoaded continues it for type 2.
                    mController.requestFriends(BaseLoginGuideActivity.this, account.loginType, 0, this);
                    toggle.label = uid;
                    nextPage(toggle);
                } else {
                    hasError = true;
                }
            } catch (VolleyError e) {
                DebugLog.errorWithException(TAG, "", e);
                if (e.statusCode == 403) {
                    runOnUiThread(new BindBannedToastRunnable(this));
                } else {
                    hasError = true;
                }
            }
            if (hasError) {
                runOnUiThread(new BindFailToastRunnable(this));
                AccountManager.getInstance().logout();
            }
            if (dialog != null && !isFinishing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFriendsLoaded(ThirdPartyAccount account, int remains, List<UserProfile> datas) {
            // Each non-empty type 2 page is uploaded; a positive remains requests the next page
            // with that value, so remains 0 or an empty page ends the chain.
            if (account.loginType == 2 && datas.size() > 0) {
                ShareUtils.uploadFriends(account, datas);
                if (remains > 0) {
                    mController.requestFriends(BaseLoginGuideActivity.this, 2, remains, this);
                }
            }
        }

        @Override
        public void onError2(int on, int errorCode, String error) {
            super.onError2(on, errorCode, error);
            // If the screen is paused, the dismissal waits for onResume via needDismiss; otherwise
            // the dialog is closed now unless the activity is finishing.
            if (!isResumed) {
                needDismiss = true;
            } else {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onCancel2(int v) {
            // Only a cancel reported with value 1 closes the dialog, through
            // DismissLoginDialogRunnable on the UI thread.
            if (v == 1) {
                runOnUiThread(new DismissLoginDialogRunnable(this));
            }
        }
    }


    /**
     * Guest login: binds the device id with type 6 off the main thread. When the account comes
     * back dirty, it creates a default profile named from menu_default_profile_name plus the
     * username. Returns true for any bound account, and false for a null account or a VolleyError,
     * which also shows that error's message.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... args) {
            AccountManager ap = AccountManager.getInstance();
            try {
                DmAccount dmAccount = ap.bindByCode(NetworkUtil.getDeviceId(), 6);
                if (dmAccount != null) {
                    DmToggleState toggle = AccountManager.getInstance().loadUserByUserId(dmAccount.username);
                    toggle.enabled = !dmAccount.consumeDirty();
                    if (!toggle.enabled) {
                        DmProfile profile = new DmProfile(TextCodec.encodeText(getString(R.string.menu_default_profile_name) + dmAccount.username));
                        AccountManager.getInstance().verifyProfile(profile);
                    }
                    return true;
                }
            } catch (VolleyError volleyError) {
                toast(NetworkErrorUtils.getErrorMessageRes(volleyError));
                return false;
            }
            return false;
        }


        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                dialog = DmProgressDialog.show(BaseLoginGuideActivity.this, R.string.common_please_wait);
            }
        }

        /**
         * AsyncTask runs this on the main thread after doInBackground, so loginEnd and the dialog
         * work happen on the UI thread.
         */
        protected void onPostExecute(Boolean result) {
            onLoginResult(result);
        }

        /**
         * Skipped entirely once finishing. A true result calls loginEnd with RESULT_OK only if a
         * profile loaded; false just closes the dialog and leaves the screen open.
         */
        protected void onLoginResult(Boolean result) {
            if (!isFinishing()) {
                if (result) {
                    int loginResult = AccountManager.getInstance().getProfile() == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
                    loginEnd(loginResult);
                }
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    private DmAccount bindUser(final String token, int type) throws VolleyError {
        final AccountManager ap = AccountManager.getInstance();
        return ap.bindByCode(token, type);
    }

    /**
     * Types 2, 3 and 7 download the avatar, save it as snsheader.jpg in the cache dir and return
     * the key from generateProfileKey; any other type does nothing and returns null.
     */
    private String setAvatar(String url, int type, DmProfile profile) throws VolleyError, IOException {
        String profileKey = null;
        switch (type) {
            case 2:
            case 3:
            case 7:
                Bitmap bitmap = downloadBitmapFromSns(url);
                String newFile = saveFile(bitmap, "snsheader.jpg").getAbsolutePath();
                final AccountManager ap = AccountManager.getInstance();
                profileKey = ap.generateProfileKey(newFile, profile);
                break;
        }
        return profileKey;
    }

    /**
     * The file name is fixed, so each call overwrites the previous file; JPEG quality is 80, and
     * the stream is closed even when compress throws.
     */
    private File saveFile(final Bitmap bm, String newFile) throws IOException {
        final StorageManager2 storage = StorageManager2.getInstance();
        final File file = new File(storage.getCacheDir(), newFile);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return file;
    }

    private void disablePassword() {
        PrefsManager prefs = PrefsManager.getInstance();
        prefs.setUsePassword(false);
        prefs.setSignalPassword("");
    }

    /**
     * Returns null when the URL is malformed, the connection fails or BitmapFactory cannot decode
     * the stream; once opened, the stream and the connection are closed in finally blocks.
     */
    private Bitmap downloadBitmapFromSns(String url) {
        Bitmap mBitmap = null;
        URL imgUrl;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            try {
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    mBitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Creates the dialog lazily and then reuses it, replacing its message on each call; LoginTask
     * also reassigns the same field.
     */
    public DmProgressDialog getDialog(String message) {
        if (dialog == null) {
            dialog = new DmProgressDialog(this);
        }
        dialog.setMessage(message);
        return dialog;
    }
}
