/*
 * Presents sign-in choices for Weibo, QQ, phone and guest, and sends each choice through its own
 * flow. Most of these flows end by starting MainTabActivity and calling the host's
 * LoginSuccessCallback. For Weibo, the SSO result arrives through onActivityResult and goes to
 * SinaAuthListener. That listener stores a static access token and runs SinaBindTask, which logs
 * in through UserManager, fills in a new user's profile and then starts SinaStatusSyncTask to
 * upload friend pages. QQ binding runs in QqBindTask and guest login in GuestLoginTask. Progress
 * dialogs are shared through the dialog and dialogs fields, and nickname and openid pass from the
 * Weibo bind step to the sync step.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MainTabActivity;
import com.brivanix.zapya.activity.account.LoginByPhone;
import com.brivanix.zapya.activity.account.LoginBySnsActivity;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.util.SinaTokenStore;
import com.brivanix.zapya.sns.TencentQqLogin;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The preference editor is applied through PrefsUtil.apply instead of commit, which lint
 * cannot see.
 */
@SuppressLint("CommitPrefEdits")
public class LoginGuideFragment extends DmBaseFragment implements View.OnClickListener {

    /**
     * Argument key: when true, the guest button is hidden and phone login gets a goback=false
     * extra.
     */
    public static final String EXTRA_HIDE_STROLL = "hideStroll";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subTitle";
    public static final int LOGIN_REQUEST = 157;
    /**
     * Prefix for a default-preferences flag key; nextPage appends the current user id, so user 42
     * gives "registed_42".
     */
    private static final String REGISTED = "registed_";
    // for qq
    private static final String QQ_DEFAULT_NAME = "QQ_USER";
    /**
     * Taken from LoginBySnsActivity, so this fragment's log lines appear under that class's name.
     */
    static final String TAG = LoginBySnsActivity.class.getSimpleName();

    @InjectView(R.id.loginTitle)
    private TextView titleView;

    @InjectView(R.id.loginSubTitle)
    private TextView subTitleView;

    @InjectView(R.id.login_sina)
    private TextView loginBySina;

    @InjectView(R.id.login_qq)
    private TextView loginByQQ;

    @InjectView(R.id.login_phone)
    private TextView loginByPhone;

    @InjectView(R.id.login_stroll)
    private TextView loginByStroll;

    /**
     * Kept between authorize() and onActivityResult so the SSO result can be handed back to the
     * SDK.
     */
    private com.weibo.sdk.android.sso.SsoHandler mSsoHandler;
    /**
     * Login result for the QQ flow; bindQq sets it through setProfile and passes it to nextPage.
     */
    private UserManager.LoginResult flag;
    /**
     * Weibo user id from the authorization bundle; it is the input to SinaBindTask.
     */
    private String uid = "";
    /**
     * Most recent progress dialog created by getDialog or GuestLoginTask; onPause and onDestroy
     * dismiss it.
     */
    private DmProgressDialog dialogs;
    /**
     * Recreated on each QQ click; onActivityResult forwards to it and QqBindTask reads the user
     * info from it.
     */
    private TencentQqLogin tencentQQ = null;
    /**
     * Static so the bind and sync tasks can build Weibo API objects from the same token.
     */
    public static com.weibo.sdk.android.Oauth2AccessToken accessToken;

    /**
     * Written by SinaBindTask and read by SinaStatusSyncTask, which starts only after these are
     * set.
     */
    private String nickname;
    private String openid;

    public boolean isVersionChanged = false;

    /**
     * Weibo/QQ progress dialog; getDialog stores the same object in dialogs, so both fields refer
     * to it.
     */
    Dialog dialog;

    /**
     * Set in onAttach only when the host implements the interface; every call site checks for
     * null.
     */
    private LoginSuccessCallback callback = null;
    private boolean hideStroll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_guide_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginBySina.setOnClickListener(this);
        loginByQQ.setOnClickListener(this);
        loginByPhone.setOnClickListener(this);
        // With no arguments, the guest button keeps its layout visibility but gets no click
        // listener, and the titles keep their layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideStroll = bundle.getBoolean(EXTRA_HIDE_STROLL, false);
            // login as guest
            if (hideStroll) {
                loginByStroll.setVisibility(View.GONE);
            } else {
                loginByStroll.setVisibility(View.VISIBLE);
                loginByStroll.setOnClickListener(this);
            }
            String title = bundle.getString(EXTRA_TITLE);
            String subTitle = bundle.getString(EXTRA_SUBTITLE);
            // A missing or empty title hides the title view; a missing subtitle leaves the
            // layout's text in place.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleView.setText(subTitle);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof LoginSuccessCallback) {
            callback = (LoginSuccessCallback) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Does nothing once detached. A non-null result marks the current user as registered, but only
     * the first time. Then the app password is cleared, the main tabs are started and the host is
     * notified. QqBindTask calls this from its background method.
     */
    private void nextPage(final UserManager.LoginResult loginResult) {
        if (getActivity() == null) {
            return;
        }
        if (loginResult != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean registed = preference.getBoolean(REGISTED + UserManager.getCurrentUserId(), false);
            if (!registed) {
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean(REGISTED + UserManager.getCurrentUserId(), true);
                PrefsUtil.apply(editor);
            }
        }
        // Clears the stored password settings before the main screen opens.
        disablePassword();
        startActivity(new Intent(getActivity(), MainTabActivity.class));
        if (callback != null) {
            callback.onLoginSuccess();
        }
    }

    /**
     * Needs a network; the authorization result comes back through onActivityResult into
     * SinaAuthListener.
     */
    protected void sinaWeibo() {
        if (CommonUtil.isNetworkAvailable()) {
            com.weibo.sdk.android.Weibo weibo = com.weibo.sdk.android.Weibo.getInstance("YOUR_WEIBO_APP_KEY",
                    "http://www.redirect.example");
            mSsoHandler = new com.weibo.sdk.android.sso.SsoHandler(getActivity(), weibo);
            mSsoHandler.authorize(new SinaAuthListener());
        } else {
            Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void tencentQQ() {
        if (CommonUtil.isNetworkAvailable()) {
            bindTencentQQ();
        } else {
            Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new TencentQqLogin replaces any earlier one each time, so onActivityResult reaches only
     * the latest.
     */
    private void bindTencentQQ() {
        QqLoginListener callBack = new QqLoginListener(this, getActivity());
        tencentQQ = new TencentQqLogin(getActivity());
        tencentQQ.login(callBack);
    }

    final class SinaAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
        @Override
        public final void onComplete(Bundle values) {
            dialog = getDialog(String.format(getActivity().getResources().getString(R.string.login_sns_type), getActivity().getResources().getString(R.string.sina)));
            dialog.setCancelable(true);
            dialog.show();
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            LoginGuideFragment.accessToken = new com.weibo.sdk.android.Oauth2AccessToken(token, expires_in);
            // The token is stored and the bind started only when isSessionValid() returns true.
            if (LoginGuideFragment.accessToken.isSessionValid()) {
                SinaTokenStore.save(getActivity(), accessToken);
                uid = values.getString("uid");
                // A missing uid skips the bind even when the token is valid.
                if (!TextUtils.isEmpty(uid)) {
                    new SinaBindTask().execute(uid);
                    return;
                }
            }
            dialog.dismiss();
        }

        @Override
        public final void onError(com.weibo.sdk.android.WeiboDialogError e) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // The toast is skipped when the fragment is no longer added; onCancel and
            // onWeiboException toast without this check.
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.auth_exception, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onCancel() {
            if (dialog != null) {
                dialog.dismiss();
            }

            Toast.makeText(getActivity(), R.string.auth_cancle, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onWeiboException(com.weibo.sdk.android.WeiboException e) {
            if (dialog != null) {
                dialog.dismiss();
            }

            Toast.makeText(getActivity(), R.string.auth_exception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fields are filled in the background and read in onPostExecute; profile stays null on any
     * failed path.
     */
    final class SinaBindTask extends AsyncTask<String, Void, Boolean> {
        DmUser user;
        String userId;
        JSONObject userJson;
        UserManager.LoginResult profile;

        @Override
        protected final Boolean doInBackground(String... params) {
            return bindSina(params);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // True is returned only on the path that set userId and profile, so these reads are
            // guarded by it.
            if (result) {
                profile.userId = userId;
                nextPage(profile);
            }
        }

        /**
         * Runs on the background thread. It fetches the Weibo user, logs in, sets up a new user's
         * profile and avatar, and then starts the friend sync. The uid must parse as a long.
         */
        private Boolean bindSina(String... params) {
            String uid = params[0];
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            com.weibo.sdk.android.api.UsersAPI usersAPI = new com.weibo.sdk.android.api.UsersAPI(accessToken);
            String json = usersAPI.syncshow(Long.parseLong(uid), new SinaUserListener(this));

            // An empty response means the request failed: toast and report failure.
            if (TextUtils.isEmpty(json)) {
                toast(R.string.err_request_failure);
                return false;
            }
            try {
                userJson = new JSONObject(json);
                nickname = userJson.optString("screen_name");
                openid = userJson.optString("id");
                AccountHelper.saveAccount(activity, openid, 0);
                // Type 2 marks a Weibo login here, in setAvatar and in buildSnsJson.
                user = bindUser(userJson.optString("id"), 2);
                if (user == null) {
                    toast("Bind error");
                    UserManager.getInstance().logout();
                    return false;
                } else {
                    userId = user.userId;
                    profile = UserManager.getInstance().getLoginResult(userId);
                    // Only new users get their nickname and gender from the Weibo profile;
                    // returning users keep theirs.
                    profile.isOldUser = !user.isNewUser();
                    if (!profile.isOldUser) {
                        DmProfile dmProfile = new DmProfile("");
                        dmProfile.setNickname(TextCodec.encodeText(userJson.optString("screen_name")));
                        dmProfile.setGender(userJson.optString("gender"));
                        UserManager.getInstance().updateProfile(dmProfile);
                    }
                    // Avatar and relation failures are caught so the login still counts as
                    // successful.
                    try {
                        if (!profile.isOldUser) {
                            setAvatar(userJson.optString("avatar_large"), 2);
                        } else {
                            UserManager.getInstance().reload();
                        }
                        RelationManager.getInstance().refresh(userId);
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                    new SinaStatusSyncTask().execute(uid);
                    return true;
                }
            } catch (JSONException e) {
                // A bad profile JSON logs the user out again and falls through to false.
                UserManager.getInstance().logout();
            } catch (VolleyError e) {
                UserManager.getInstance().logout();
                toast(ErrorMessages.getMessage(e));
            }
            return false;
        }
    }

    /**
     * Builds {"nick": nick, "openid": openid, "login": type}; for example ("a", "x1", 2) gives
     * login 2.
     */
    public JSONObject openidJson(String nick, String openid, int type) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("nick", nick);
        result.put("openid", openid);
        result.put("login", type);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both SDK handlers see every result; the SSO handler is cleared after one callback so a
        // later result is not delivered to it again.
        if (tencentQQ != null) {
            tencentQQ.onActivityResult(requestCode, resultCode, data);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            mSsoHandler = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pages through the Weibo bilateral friend list, 10 per page, and uploads each page through
     * SnsApi, using the nickname and openid saved by SinaBindTask.
     */
    final class SinaStatusSyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(String... params) {
            return syncStatuses(params);
        }

        private Boolean syncStatuses(String... params) {
            String uid = params[0];
            com.weibo.sdk.android.api.FriendshipsAPI mStatusesAPI = new com.weibo.sdk.android.api.FriendshipsAPI(accessToken);
            // Called once with an empty argument before paging begins.
            mStatusesAPI.createSync("", new SinaRequestListener(this));
            int count = 10;
            int page = 1;
            try {
                while (true) {
                    String json = mStatusesAPI.Syncbilateral(Long.parseLong(uid), count, page, new SinaPageListener(this));
                    JSONObject j = new JSONObject(json);
                    // total_number is read from the raw response before j is replaced by the
                    // parsed and rebuilt object.
                    int total = j.optInt("total_number");
                    j = AccountHelper.parseJson(json);
                    j = AccountHelper.buildSnsJson(j, 2, nickname, openid, 1);
                    // A null rebuild ends the loop without counting as a failure.
                    if (j == null) {
                        break;
                    }
                    SnsApi.getInstance().upload(j);
                    // The right side is the page count rounded up, for example a total of 25 with
                    // count 10 gives (25 + 9) / 10 = 3, and a total of 0 gives 0. The loop stops
                    // once page reaches that count.
                    if (page >= (total + count - 1) / count) {
                        break;
                    }
                    page++;
                }
            } catch (JSONException e) {
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Thin wrapper: type 2 is used for Weibo and 7 for QQ; guest login passes 6 to UserManager
     * directly.
     */
    private DmUser bindUser(final String openId, int type) throws VolleyError {
        return UserManager.getInstance().login(openId, type);
    }

    /**
     * Used by the QQ flow. It marks the result as old or new and gives a new user a profile.
     * Unlike the Weibo inline block, it encodes the nickname's bytes in the platform default
     * charset and also sets a birthday.
     */
    private UserManager.LoginResult setProfile(final DmUser user, final String nickName, final String gender, final String birth)
            throws VolleyError {
        UserManager mgr = UserManager.getInstance();
        UserManager.LoginResult flag = mgr.getLoginResult(user.userId);
        flag.isOldUser = !user.isNewUser();
        if (!flag.isOldUser) {
            DmProfile dmProfile = new DmProfile("");
            dmProfile.setNickname(TextCodec.encode(nickName.getBytes()));
            dmProfile.setGender(gender);
            dmProfile.setBirthday(birth);
            mgr.updateProfile(dmProfile);
        }
        return flag;
    }

    /**
     * Only types 2, 3 and 7 reach the network; any other type returns null at once. A failed
     * download gives a null bitmap and saveFile then throws, which both callers catch.
     */
    private String setAvatar(String avatarUrl, int type) throws VolleyError, IOException {
        if (type != 2 && type != 3 && type != 7) {
            return null;
        }
        Bitmap bm = downloadBitmapFromSns(avatarUrl);
        File file = saveFile(bm, "snsheader.jpg");
        return UserManager.getInstance().uploadAvatar(file.getAbsolutePath());
    }

    /**
     * Each call overwrites the same file name in the photo directory, which is not created here;
     * JPEG quality is 80, and the stream is closed even if compression throws.
     */
    private File saveFile(Bitmap bm, String fileName) throws IOException {
        String path = StorageManager2.getInstance().getPhotoDir();
        File dirFile = new File(path);
        File myCaptureFile = new File(dirFile, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return myCaptureFile;
    }

    private void disablePassword() {
        PrefsManager mgr = PrefsManager.getInstance();
        mgr.setUsePassword(false);
        mgr.setSignalPassword("");
    }

    /**
     * Returns null on a bad URL, an I/O error, or data BitmapFactory cannot decode; the stream is
     * closed before the connection is disconnected.
     */
    private Bitmap downloadBitmapFromSns(String avatarUrl) {
        try {
            Bitmap bm = null;
            URL aURL = new URL(avatarUrl);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            try {
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    bm = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            return bm;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The action argument is not read and the message is fixed; each call also replaces the
     * dialogs field.
     */
    public Dialog getDialog(String action) {
        dialogs = new DmProgressDialog(getActivity());
        dialogs.setMessage(R.string.login_sns_type_other);
        return dialogs;
    }

    /**
     * Null-safe dismiss helper.
     */
    void dialogdismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogs != null) {
            dialogs.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogs != null) {
            dialogs.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_sina:
                sinaWeibo();
                break;
            case R.id.login_qq:
                tencentQQ();
                break;
            // The callback fires right after LoginByPhone starts, before any phone login has
            // finished.
            case R.id.login_phone: {
                Intent intent = new Intent(getActivity(), LoginByPhone.class);
                if (hideStroll) {
                    intent.putExtra("goback", false);
                }
                startActivity(intent);
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }
            break;
            case R.id.login_stroll:
                new GuestLoginTask().execute();
                break;
        }
    }

    /**
     * Logs in as a guest with the device id and type 6. A new guest gets a display name built from
     * a fixed prefix and the user id; a returning guest has its relations refreshed. Unlike
     * nextPage, success does not mark the user as registered or clear the password.
     */
    final class GuestLoginTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Void... params) {
            return loadGuestProfile();
        }

        private Boolean loadGuestProfile() {
            UserManager mgr = UserManager.getInstance();
            try {
                DmUser user = mgr.login(CommonUtil.getDeviceId(), 6);
                if (user != null) {
                    UserManager.LoginResult flag = UserManager.getInstance().getLoginResult(user.userId);
                    flag.isOldUser = !user.isNewUser();
                    if (!flag.isOldUser) {
                        DmProfile dmProfile = new DmProfile(TextCodec.encodeText("knnk\u6e38\u5ba2" + user.userId));
                        UserManager.getInstance().updateProfile(dmProfile);
                    } else {
                        RelationManager.getInstance().refresh(user.userId);
                    }
                    return true;
                }
            } catch (VolleyError e) {
                // A request error is shown as a toast and the task reports failure.
                toast(ErrorMessages.getMessage(e));
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Boolean success) {
            // Returns early when the host is gone or finishing, without dismissing; onPause and
            // onDestroy handle the dialog.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (success) {
                startActivity(new Intent(getActivity(), MainTabActivity.class));
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }
            if (dialogs != null) {
                dialogs.dismiss();
            }
        }

        @Override
        protected final void onPreExecute() {
            dialogs = DmProgressDialog.show(getActivity(), R.string.wait_text);
        }
    }

    /**
     * params[0] is the QQ open id. All the work, including nextPage, runs in the background;
     * onPostExecute only closes the dialog.
     */
    final class QqBindTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = getDialog("");
            dialog.show();
            dialog.setCancelable(true);
        }

        @Override
        protected final Void doInBackground(String... params) {
            return bindQq(params);
        }

        private Void bindQq(String... params) {
            JSONObject oJson = null;
            // Errors from this first lookup are swallowed.
            try {
                oJson = tencentQQ.getUserInfo();
                if (oJson != null) {
                    oJson.optString("name");
                }
            } catch (Exception e) {
            }
            DmUser user = null;
            try {
                // Type 7 is a QQ login; a VolleyError leaves user null and leads to the "Bind
                // Failed" toast.
                user = bindUser(params[0], 7);
            } catch (VolleyError e) {
            }
            if (user != null) {
                String uid = user.userId;
                JSONObject json = null;
                try {
                    json = tencentQQ.getUserInfo();
                } catch (Exception e) {
                }
                try {
                    // ret 0 marks a good profile reply. The male label maps to "m" and any other
                    // gender to "f"; with no usable reply, the name QQ_USER and "f" are used.
                    if (json != null && json.optInt("ret") == 0) {
                        String gender = json.optString("gender").equals(getString(R.string.user_base_profile_gender_male)) ? "m" : "f";
                        flag = setProfile(user, json.optString("nickname"), gender, "");
                    } else {
                        flag = setProfile(user, QQ_DEFAULT_NAME, "f", "");
                    }
                    flag.userId = uid;
                } catch (Exception e) {
                    toast(ErrorMessages.getMessage(e));
                    return null;
                }
                try {
                    // Only new users get the QQ avatar; returning users reload their stored data
                    // instead.
                    if (!flag.isOldUser) {
                        if (json != null) {
                            setAvatar(json.optString("figureurl_qq_2"), 7);
                        }
                    } else {
                        UserManager.getInstance().reload();
                    }
                    RelationManager.getInstance().refresh(uid);
                } catch (Exception e) {
                    DmLog.log(TAG, e.toString());
                }
                nextPage(flag);
            } else {
                toast("Bind Failed");
            }
            return null;
        }
    }

    /**
     * The hosting activity implements this to react once the guide has started the next screen;
     * onAttach picks it up.
     */
    public interface LoginSuccessCallback {
        /**
         * Called after the next screen has been started from this guide.
         */
        void onLoginSuccess();
    }
}
