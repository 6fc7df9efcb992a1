/*
 * Runs sign-in and registration by phone number and SMS code, and third-party sign-in through the
 * Sina Weibo SSO flow or a Tencent Weibo OAuth screen. On the phone path, the input is validated
 * first. SendCodeTask then requests a code and opens VerificationCodeActivity, and LoginTask posts
 * phone and code, starts RegisterTask and hands off to RegistBySmsActivity2. On the SNS paths, a
 * token arrives in SinaAuthListener or onActivityResult, and a bind task then runs bindUser,
 * setProfile, setAvatar and loadTrends off the UI thread before nextPage chooses the next screen.
 * The fields dialog, dialogs, accessToken, nickname and openid carry state from the UI callbacks
 * into these tasks, so each must be set before the task that reads it starts.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.api.TrendsApi;
import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.user.UserManager.UserProfileState;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.account.LoginByPhone;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;
import com.brivanix.zapya.sns.TencentWeiboManager;
import com.brivanix.zapya.ui.DmEditText;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.brivanix.zapya.util.SinaTokenStore;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for both phone/SMS login and SNS login; it is its own click listener, and onClick
 * dispatches on the view id.
 */
public class RegistBySmsActivity extends DmBaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to DmLog when a Sina bind call fails.
     */
    final static String TAG = RegistBySmsActivity.class.getSimpleName();
    private Button login;
    private TextView loginBySina;
    private TextView loginByTx;
    DmEditText zapya_id;
    private DmEditText verification_code;
    Button get_verification_code;
    CheckBox agree;
    private TextView xieyi;
    boolean codeflag = false;
    private UserManager userManager = UserManager.getInstance();
    /**
     * Full-screen waiting overlay built by getDialog for SNS login; onPause, onDestroy and finish
     * all dismiss it, so it never outlives the screen.
     */
    private Dialog dialogs;
    /**
     * SSO Handler
     */
    private SsoHandler mSsoHandler;

    /**
     * Last phone number taken from the input on the get-code or OK-button path; on the get-code
     * path it is cut down to its last 11 characters.
     */
    String phoneNO;

    /**
     * Set by bindSina from the Sina user JSON, and read later by SinaFriendsSyncTask when it
     * builds each upload body.
     */
    private String nickname;
    private String openid;
    private AccountUtil dmSnsManager = new AccountUtil(this);
    private int uploadNO = 10;
    /**
     * Shared uploader that SinaFriendsSyncTask uses to send each page of friends.
     */
    private SnsApi bindingsApi = new SnsApi();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_by_phone);
        // initValue calls findViewById, so it has to run after setContentView.
        initValue();
    }

    /**
     * The title bar's add_friend_contact image, reused here as an OK button that opens the
     * verification-code confirmation dialog.
     */
    private ImageView okImage;
    /**
     * 初始化控件
     */
    private void initValue(){
        // The shake animation is loaded before any listener is attached because the focus and
        // click handlers play it on bad input.
        mc = new VerificationCountdown();
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        loginBySina = (TextView) findViewById(R.id.login_by_sns_sina);
        loginBySina.setOnClickListener(this);
        //初始化登陆按钮
        loginByTx = (TextView) findViewById(R.id.login_by_sns_tx);
        loginByTx.setOnClickListener(this);
        //init title
        View title = findViewById(R.id.regist_by_code);
        TextView titleText = (TextView) title.findViewById(R.id.back_title);
        titleText.setText(R.string.enter_phone_number);
        ImageView backImage = (ImageView) title.findViewById(R.id.back_btn);
        backImage.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        okImage = (ImageView) title.findViewById(R.id.add_friend_contact);
        okImage.setVisibility(View.VISIBLE);
        okImage.setImageResource(R.drawable.login_head_ok);
        okImage.setOnClickListener(this);
        zapya_id = (DmEditText) findViewById(R.id.zapya_id);
        String phoneNo = AppVersion.getPhoneNumber();
        // Pre-fills the phone field only when AppVersion returns a non-empty number; otherwise the
        // field keeps its layout default.
        if(phoneNo != null && !phoneNo.equals("")) {
            zapya_id.setText(phoneNo);
        }
        
        verification_code = (DmEditText) findViewById(R.id.verification_code);
        
        //找回验证码
        get_verification_code = (Button) findViewById(R.id.get_verification_code);
        get_verification_code.setOnClickListener(this);
        agree = (CheckBox)findViewById(R.id.agree);
        // Ties the get-code button to the agreement checkbox: unchecking disables the button,
        // checking enables it again. The starting state comes from the layout until the user first
        // toggles the box.
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChcked) {

                if(!isChcked){
                    get_verification_code.setEnabled(false);
                } else {
                    get_verification_code.setEnabled(true);
                }
            }
        });
        //登录button
        login = (Button) findViewById(R.id.login);
        xieyi = (TextView)findViewById(R.id.agreement);
        xieyi.setOnClickListener(this);
        // Wraps the label text in anchor markup so it renders like a link; the actual click is
        // handled in onClick through R.id.agreement, not through the href.
        xieyi.setText(Html.fromHtml("<a href='#' style='color:#afafaf'>"+ xieyi.getText() + "</a>"));
        login.setOnClickListener(this);
        zapya_id.addTextChangedListener(new PhoneTextWatcher(this));
        // Validates the number when the field loses focus, e.g. "13812345678" passes silently,
        // while the 10-digit "1381234567" shows phone_num_invalid and shakes the field.
        zapya_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    boolean res = isMobileNO(zapya_id.getText().toString());
                    if(res == false) {
                        toast(R.string.phone_num_invalid);
                        zapya_id.startAnimation(shake);
                    }
                }
            }
        });
    }
    

    /**
     * Static Sina token written by SinaAuthListener.onComplete and read by SinaBindTask and
     * SinaFriendsSyncTask to build their API clients.
     */
    public static Oauth2AccessToken accessToken;
    @Override
    public void onClick(View view) {
        boolean res;
        switch (view.getId()) {
            case R.id.agreement:
               // Opens the agreement page with a generic VIEW intent, so whichever browser handles
               // the URI shows it.
               Intent intent = new Intent();
               intent.setAction("android.intent.action.VIEW");
               Uri content_url = Uri.parse("http://download.example/policy.html");
               intent.setData(content_url);
               startActivity(intent);
               break;
            //sina Regist or login
            case R.id.login_by_sns_sina: 
                sinaWeibo();
                break;
        //tx regist or login
        case R.id.login_by_sns_tx: 
            tencentWeibo();
            break;
        case R.id.back_btn: 
        {
            finish();
            break;
        }
        case R.id.get_verification_code:{
            // checkValid covers only a non-empty phone and the checked agreement; the format check
            // with isMobileNO runs after it.
            if(checkValid()){
                res = isMobileNO(zapya_id.getText().toString());
                if(res == false) {
                    toast(R.string.phone_num_invalid);
                    zapya_id.startAnimation(shake);
                }else {
                    phoneNO = zapya_id.getText().toString();
                    // Keeps the last 11 characters, e.g. "+8613812345678" (14 characters) becomes
                    // "13812345678", which drops any country prefix the regex allowed.
                    if(phoneNO.length() > 11) {
                        phoneNO = phoneNO.substring(phoneNO.length() - 11, phoneNO.length());
                    }
                    // Progress dialog kept in the shared field so SendCodeTask can dismiss it when
                    // it finishes.
                    dialog = new DmProgressDialog(RegistBySmsActivity.this);
                    dialog.setMessage(getResources().getString(
                            R.string.forget_password_dialog));
                    dialog.setCancelable(true);
                    dialog.show();
                    new SendCodeTask(phoneNO).execute();
                   
                }
            }
            break;
        }
        
        case R.id.login: {
            // checkValidAll needs a phone, a code and the agreement; LoginTask itself trims and
            // shortens the phone before sending.
            if(checkValidAll()){
                dialog = new DmProgressDialog(RegistBySmsActivity.this);
                dialog.setMessage(getResources().getString(
                        R.string.processing));
                dialog.setCancelable(true);
                dialog.show();
                new LoginTask().execute();
            }
            break;
        }
        case R.id.add_friend_contact: {
            if(checkValid()){
                // On this path the untrimmed field text is stored and passed on to the
                // confirmation dialog.
                phoneNO = zapya_id.getText().toString();
                res = isMobileNO(phoneNO);
                if(res == false) {
                    toast(R.string.phone_num_invalid);
                    zapya_id.startAnimation(shake);
                }else {
                    getAuthCodeDialog(getResources().getString(
                            R.string.alert_dialog_vercode), phoneNO);
                }
            }
            break;
        }
        }
    }

    //SNS三方登录
    public JSONObject openidJson(String nickname,String openid,int from) throws JSONException{
        // Builds a flat JSON object with the keys nick, openid and login, filled from the three
        // arguments as given.
        JSONObject  json = new JSONObject();
        json.put("nick", nickname);
        json.put("openid", openid);
        json.put("login", from);
        return json;
    }
    /**
     * Sina call back
     *
     */
    final class SinaAuthListener implements WeiboAuthListener {
        @Override
        public final void onComplete(Bundle values) {
            // The overlay is shown before the token is checked so that every branch below has a
            // dialog to cancel.
            dialogs = getDialog(String.format(
                    getResources().getString(R.string.login_sns_type),
                    getResources().getString(R.string.sina)));
            dialogs.setCancelable(true);
            dialogs.show();
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // Only a session that Oauth2AccessToken reports as valid is saved and used further.
            if (accessToken.isSessionValid()) {
                SinaTokenStore.save(RegistBySmsActivity.this, accessToken);
                // Writes the outer uid field; a missing or empty uid falls through to the failure
                // toast even though the token was valid.
                uid = values.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    new SinaBindTask().execute(uid);
                    return;
                }
            }
            // Reached when the token is invalid or no uid came back.
            dialogs.cancel();
            Toast.makeText(getApplicationContext(), R.string.auth_exception,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onError(WeiboDialogError e) {
            // dialogs can still be null here if authorization fails before onComplete ever built
            // the overlay.
            if (dialogs != null) {
                dialogs.cancel();
            }
            Toast.makeText(getApplicationContext(), R.string.auth_exception,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onCancel() {
            if (dialogs != null) {
                dialogs.cancel();
            }
            Toast.makeText(getApplicationContext(), R.string.auth_cancle,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onWeiboException(WeiboException e) {
            if (dialogs != null) {
                dialogs.cancel();
            }
            Toast.makeText(getApplicationContext(), R.string.auth_exception,
                    Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * login by sina
     */
    protected void sinaWeibo() {
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            // Authorizes through SsoHandler; the outcome comes back via onActivityResult, then
            // authorizeCallBack, then SinaAuthListener.
            Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
                    "http://auth.example");
            mSsoHandler = new SsoHandler(RegistBySmsActivity.this, weibo);
            mSsoHandler.authorize(new SinaAuthListener());
        } else {
            Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * login by tencent
     */
    protected void tencentWeibo() {
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            // Opens the Tencent auth screen with the current OAuth object; request code 2 is
            // matched again in onActivityResult.
            Intent intent = new Intent(this, DmTencentAuthView.class);
            intent.putExtra("oauth", TencentWeiboManager.getOAuth());
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Progress dialog shared by the phone tasks; the bind tasks only dismiss or cancel it if it is
     * set.
     */
    DmProgressDialog dialog;

    /**
     * Binds a Tencent account from the user-info JSON on a background thread, then opens the next
     * screen on success.
     */
    final class TencentBindTask extends AsyncTask<JSONObject, Void, Boolean> {
        String avatarUrl = "";
        String nickName = "";
        String userName = "";
        String bindUid = "";
        String gender = "";

        private String errorMessage;
        private UserProfileState profileState;
        private String trends;

        @Override
        protected final Boolean doInBackground(JSONObject... args) {
            return bindTencent(args);
        }

        @Override
        protected final void onPostExecute(Boolean param) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Failure shows the task's errorMessage; success toasts dm_bind_success and goes to
            // nextPage with the state and trends gathered in the background.
            if (!param) {
                Toast.makeText(RegistBySmsActivity.this, errorMessage,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.dm_bind_success,
                        Toast.LENGTH_SHORT).show();
                nextPage(profileState, trends);
            }
        }

        private Boolean bindTencent(JSONObject... args) {
            // JSONObject.length counts keys, so an empty object is rejected before any field is
            // read.
            if (args[0].length() == 0) {
                this.errorMessage = getString(R.string.auth_exception);
                return false;
            }
            JSONObject json = args[0];
            if (json == null) {
                this.errorMessage = getString(R.string.auth_exception);
                return false;
            }
            String userId;
            try {
                json = json.getJSONObject("data");
                // The head URL gets "/100" appended, e.g. head "h" becomes "h/100".
                avatarUrl = json.getString("head") + "/100";
                userName = json.getString("name");
                nickName = json.getString("nick");
                // optInt returns 0 for a missing key, so only sex == 1 gives "m"; every other
                // value, including a missing one, gives "f".
                if (json.optInt("sex") == 1) {
                    gender = "m";
                } else {
                    gender = "f";
                }

                bindUid = userName;
                // Tencent accounts are saved with type 1 and bound with login type 3, while the
                // Sina path uses 0 and 2.
                AccountUtil.saveAccount(RegistBySmsActivity.this, userName, 1);
                userId = bindUser(userName, 3);
            } catch (JSONException e) {
                if (dialog != null) {
                    dialog.cancel();
                }
                this.errorMessage = getString(R.string.auth_exception);
                toastError(this.errorMessage);
                return false;
            } catch (ApiException e) {
                if (dialog != null) {
                    dialog.cancel();
                }
                toastError(e.toString());
                return false;
            }
            // bindUser returns null when bindSnsAccount gave no user, so no profile work is
            // attempted.
            if (userId == null) {
                this.errorMessage = getString(R.string.auth_exception);
                return false;
            }

            // bindUser has already made the bound user current, so a failure in setProfile logs
            // out again rather than leaving a half-set session.
            try {
                profileState = setProfile(userId, nickName, gender);
            } catch (ApiException e) {
                this.errorMessage = ErrorMessages.fromException(e);
                UserManager.getInstance().logout();
                return false;
            }
            // Avatar upload, relation refresh and trend loading are best-effort: any exception
            // only cancels the dialog, and the bind still counts as a success.
            try {
                if (!profileState.hasProfile) {
                    setAvatar(this.avatarUrl, 2);
                }
                RelationManager.getInstance().refresh();
                if (!profileState.isExistingUser) {
                    trends = loadTrends();
                }
            } catch (Exception e) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }

            // The friend sync runs on a plain thread after success and is not awaited before
            // nextPage.
            new Thread(new TencentFriendsSyncRunnable(this)).start();
            return true;

        }

    }
    /**
     * Sina uid written by SinaAuthListener.onComplete before SinaBindTask starts.
     */
    private String uid = "";
    /**
     * Bind third party SNS account
     *
     */
    final class SinaBindTask extends AsyncTask<String, Void, Boolean> {

        JSONObject userJson;
        UserProfileState profileState;
        String bindUserId;
        String trends;

        @Override
        protected Boolean doInBackground(String... params) {
            return bindSina(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is always cancelled; the SNS overlay is cancelled only on
            // failure, and on success finish inside nextPage dismisses it.
            super.onPostExecute(result);
            if(dialog != null) {
                dialog.cancel();
            }
            if (result) {
                nextPage(profileState, trends);
            } else if (dialogs != null) {
                dialogs.cancel();
            }
        }

        private Boolean bindSina(String... params) {
            boolean result = true;
            String uid = params[0];
            UsersAPI users = new UsersAPI(accessToken);
            // syncshow returns the user JSON as a string on this worker thread; an empty result
            // ends the bind with a toast.
            String userResult = users.syncshow(Long.parseLong(uid),
                    new SinaUserRequestListener(this));
            if (TextUtils.isEmpty(userResult)) {
                toastError("Bind Failed");
                return false;
            }

            try {
                userJson = new JSONObject(userResult);
                // openid and nickname must be set here before SinaFriendsSyncTask starts, since
                // that task reads them for every upload.
                openid = userJson.optString("id");
                nickname = userJson.optString("screen_name");
                AccountUtil.saveAccount(RegistBySmsActivity.this,openid,0);
                bindUserId = bindUser(userJson.optString("id"), 2);
                // The friend sync is started as soon as bindUser returns, before bindUserId is
                // checked.
                new SinaFriendsSyncTask().execute(new String[]{params[0]});
            } catch (JSONException e) {
                if (dialog != null) {
                    dialog.cancel();
                }
                result = false;
                toastError("Sina Auth Failed");
            } catch (ApiException e) {
                if (dialog != null) {
                    dialog.cancel();
                }
                DmLog.log(TAG,e.toString());
                toastError(ErrorMessages.fromException(e));
                result = false;
            }

            // bindUserId stays null after either catch above or when no user was bound, and that
            // makes the task report failure.
            if (bindUserId == null) {
                result = false;
            } else {
                try {
                    // The profile uses the Sina screen_name and gender fields exactly as they came
                    // back.
                    profileState = setProfile(bindUserId,
                            userJson.optString("screen_name"),
                            userJson.optString("gender"));
                } catch (ApiException e) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    toastError(ErrorMessages.fromException(e));
                    UserManager.getInstance().logout();
                    return false;
                }
                // Same best-effort block as in the Tencent path: an exception here cancels the
                // dialog but keeps result true.
                try {
                    if (!profileState.hasProfile) {
                        setAvatar(userJson.optString("avatar_large"), 2);
                    }

                    RelationManager attentionManager = RelationManager.getInstance();
                    attentionManager.refresh();

                    if (!profileState.isExistingUser) {
                        trends = loadTrends();
                    }

                } catch (Exception e) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            }
            return result;
        }
    }

    /**
     * 同步新浪互粉好友
     */
    final class SinaFriendsSyncTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object... params) {
            return syncFriends((String[]) params);
        }

        private Boolean syncFriends(String... uids) {
            final String  uid = uids[0];
            FriendshipsAPI friendsApi = new FriendshipsAPI(accessToken);
            int pageNO = 1;
            // Fetches pages of 10 until the last page, computed as ceil(total/10). For example,
            // total 23 gives (23+9)/10 = 3, so pages 1 to 3 are fetched; total 0 gives 0 and stops
            // after page 1.
            while(true) {
                try {
                    String friendsResult = friendsApi.Syncbilateral(Long.parseLong(uid), 10, pageNO, new SinaFriendsRequestListener(this));
                    JSONObject friendsJson = new JSONObject(friendsResult);
                    int total_numbers = friendsJson.optInt("total_number");
                    JSONObject jsonObj = SnsApi.buildUploadJson(AccountUtil.parseFriends(friendsResult), 2, nickname, openid, 1);
                    // A null upload body ends the sync early and still reports success.
                    if(jsonObj == null) {
                        return true;
                    }

                    bindingsApi.uploadFriends(jsonObj);
                    if(pageNO < ((total_numbers + 10 - 1) / 10)) {
                        pageNO ++;
                    }else {
                        break;
                    }

                }catch(JSONException e) {
                    return false;
                } catch (ApiException e) {
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only result code 2 for request 2 counts as a finished Tencent authorization; OAuth
        // status 0 then means it succeeded.
        if (requestCode == 2 && resultCode == 2) {
            OAuthV2 tmpOauth = (OAuthV2) data.getExtras().getSerializable(
                    "oauth");
            TencentWeiboManager.setOAuth(tmpOauth);
            if (TencentWeiboManager.getOAuth().getStatus() == 0) {
                // When getUserInfo returns null, nothing is shown and no bind starts.
                JSONObject json = TencentWeiboManager.getUserInfo();
                if (json != null) {
                    dialogs = getDialog(String.format(
                            getResources().getString(R.string.login_sns_type),
                            getResources().getString(R.string.tencent)));
                    dialogs.setCancelable(true);
                    dialogs.show();
                    // Stores the OAuth message under the com.brivanix.tencent preference before
                    // the bind runs.
                    AppVersion.savePreference(
                            "com.brivanix.tencent",
                            "oauth", tmpOauth.getMsg());
                    new TencentBindTask().execute(json);
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.dm_bind_fail,
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Forwarded regardless of request code once Sina login has been started, so the Tencent
        // results reach the SSO handler too.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    // Bind a user by platform and user id
    private String bindUser(String uid, int login) throws ApiException {
        UserManager um = UserManager.getInstance();
        DmUser user = um.bindSnsAccount(uid, login);
        String result = null;
        if (user != null) {
            um.setCurrentUser(user);
            result = user.userId;
        }
        return result;
    }

    // Set user profile
    private UserProfileState setProfile(String userId, String nick, String gender)
            throws ApiException {
        UserManager um = UserManager.getInstance();
        UserProfileState profileState = um.getProfileState(userId);
                if (!profileState.hasProfile) {
                        // get local profile
                        DmProfileV2 profile = um.getProfile();
                        // getBytes uses the platform default charset before TextCodec encodes the
                        // nickname.
                        profile.setNickName(TextCodec.encode(nick.getBytes()));
                        profile.setGender(gender);
                        // set profile
                        um.updateProfile(profile);
                }
        return profileState;
    }

    // Set user avatar
    private void setAvatar(String avatarUrl, int type) throws IOException,
            ApiException, UserException {
        // Only types 2 and 3 download and upload; any other type does nothing, and both callers
        // pass 2.
        if (type == 2 || type == 3) {
            Bitmap bm = downloadBitmapFromSns(avatarUrl);
            // A fixed file name means each SNS avatar overwrites the one before it in the photo
            // directory.
            File avatar = saveFile(bm, "snsheader.jpg");

            UserManager.getInstance().uploadAvatar(avatar.getAbsolutePath());
        }
    }
    /**
     * Saves the image to local device
     */
    private File saveFile(Bitmap bm, String fileName) throws IOException {
        // Writes the bitmap as JPEG at quality 80; the stream is closed in finally even when
        // compress or flush throws.
        File avatar = new File(StorageManager2.getInstance().getPhotoDir(), fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(avatar));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return avatar;
    }

    /**
     * The function obtained by network authorization headshot
     *
     * @param avatarUrlStr
     *            The network user's head image address
     */
    private Bitmap downloadBitmapFromSns(String avatarUrlStr) {
        Bitmap bitMap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL avatarUrl = new URL(avatarUrlStr);
            connection = (HttpURLConnection) avatarUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitMap = BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitMap;
    }

    /**
     * Lets background tasks show a toast by posting ErrorToastRunnable to the UI thread.
     */
    final void toastError(final String errorMsg) {
        this.runOnUiThread(new ErrorToastRunnable(this, errorMsg));
    }

    /**
     * Returns the trends string from the static fetchTrends; nextPage forwards it to the welcome
     * screen.
     */
    private String loadTrends() throws ApiException {
        TrendsApi dynamicsApi = new TrendsApi();
        return TrendsApi.fetchTrends();
    }

    /**
     * Also assigns the dialogs field, so the overlay it returns is the one the lifecycle methods
     * dismiss.
     */
    public Dialog getDialog(String message) {
        dialogs = new Dialog(RegistBySmsActivity.this,
                R.style.DmSmsContentOverlay);
        LayoutInflater inflater = LayoutInflater.from(RegistBySmsActivity.this);
        View alertDialog = inflater.inflate(R.layout.connection_waiting, null);
        TextView messageText = (TextView) alertDialog.findViewById(R.id.message);
        messageText
                .setText(message);
        dialogs.setContentView(alertDialog);
        return dialogs;
    }
    /**
     * Clears old field errors, then checks for a non-empty trimmed phone and the agreement box;
     * both checks always run, so both toasts can appear together.
     */
    protected boolean checkValid(){
        //check userName
        boolean iflag = true;
        DmEditText nameedit = zapya_id;

        nameedit.setError(null);
        verification_code.setError(null);
        String userNameValue = nameedit.getText().toString().trim();
        if (userNameValue.length() <= 0) {
            iflag = false;
            Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
            nameedit.startAnimation(shake);
        }

        if(!agree.isChecked()) {
            iflag = false;
            Toast.makeText(this, R.string.agree_xieyi, Toast.LENGTH_SHORT).show();

        }
        return iflag;
    }
    /**
     * Same as checkValid plus a non-empty verification code, which reports password_require.
     */
    protected boolean checkValidAll(){
        //check userName
        boolean iflag = true;
        DmEditText nameedit = zapya_id;

        nameedit.setError(null);
        verification_code.setError(null);
        String userNameValue = nameedit.getText().toString().trim();
        if (userNameValue.length() <= 0) {
            iflag = false;
            Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
            nameedit.startAnimation(shake);
        }

        nameedit = verification_code;
        String verification_code_value = nameedit.getText().toString().trim();
        if (verification_code_value.length() <= 0) {
            iflag = false;
            Toast.makeText(this, R.string.password_require, Toast.LENGTH_SHORT).show();
            nameedit.startAnimation(shake);
        }
        if(!agree.isChecked()) {
            iflag = false;
            Toast.makeText(this, R.string.agree_xieyi, Toast.LENGTH_SHORT).show();

        }
        return iflag;
    }

    public static boolean isMobileNO(String mobileNO) {
        // The whole string must match: an optional "86" or "+86" prefix, then 1 and ten more
        // digits. "13812345678", "8613812345678" and "+8613812345678" pass; "23812345678" fails.
        String telRegex = "^((\\+{0,1}86){0,1})1[0-9]{10}";// 可带+86前缀，以1开头的11位号码
        return Pattern.compile(telRegex).matcher(mobileNO).matches();
    }

    /**
     * A null state or an existing user goes to MainTabActivity; a new user goes to
     * NewWelcomeActivity, with trends attached when present. This screen finishes in both cases.
     */
    private void nextPage(UserProfileState state, String trends) {
        if (state == null || state.isExistingUser) {
            Intent intent = new Intent(getApplicationContext(),
                    MainTabActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this,NewWelcomeActivity.class);
            if (trends != null) {
                intent.putExtra("trends", trends);
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialogs != null) {
            dialogs.dismiss();
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dialogs != null)
        {
            dialogs.dismiss();
        }
    }
    @Override
    public void finish()
    {
        super.finish();
        if (dialogs != null)
        {
            dialogs.dismiss();
        }
    }

    /**
     * Logs in with phone and code off the UI thread, and on success passes user, phone and code to
     * the second registration step.
     */
    final class LoginTask extends AsyncTask<Void,Void,DmUser>{
        String phone,verificationCode;
        @Override
        protected final DmUser doInBackground(Void... params) {
            return login();
        }
        @Override
        protected final void onPostExecute(DmUser user) {
            super.onPostExecute(user);
            if(dialog != null){
                dialog.dismiss();
            }
            if(user != null) {
                Intent intent = new Intent(RegistBySmsActivity.this, RegistBySmsActivity2.class);
                // The user travels as its toString form under USER, together with PHONENO, CODE
                // and IS_FORGET_PD set to false.
                intent.putExtra("USER", user.toString());
                intent.putExtra("PHONENO", phone);
                intent.putExtra("CODE", verificationCode);
                intent.putExtra("IS_FORGET_PD", false);
                startActivity(intent);
                finish();
            } else {
                // A null user covers both a rejected code and an ApiException, which
                // ErrorToastRunnable also reports.
                Toast.makeText(RegistBySmsActivity.this, R.string.phone_or_vercode_error, Toast.LENGTH_SHORT).show();
            }
        }

        private DmUser login(){
            // Trimmed and cut to the last 11 characters, the same rule as the get-code path; these
            // fields become the intent extras.
            phone = zapya_id.getText().toString().trim();
            if(phone.length() > 11) {
                phone = phone.substring(phone.length() - 11, phone.length());
            }
            verificationCode = verification_code.getText().toString().trim();
            DmUser user = null;
            try {
                user = UserManager.getInstance().loginBySms(phone,verificationCode);
                if (null != user){
                    // The user is made current before the relation refresh and registration, which
                    // act on the logged-in account.
                    userManager.setCurrentUser(user);
                    RelationManager attentionManager = RelationManager.getInstance();
                    String userId = user.userId;
                    attentionManager.refresh();
                    // Registration of userId and phone runs as a separate task and is not awaited
                    // before this method returns.
                    new RegisterTask(user.userId,phone).execute();
                }
            } catch (ApiException e) {
                runOnUiThread(new ErrorToastRunnable(RegistBySmsActivity.this, e));
           }
            return user;
        }
    }

    // 后台提交用户ID和手机号
    public final class RegisterTask extends AsyncTask<Void, Integer, Void>{
        String phoneNumber;
        String userId;
        public RegisterTask(String userId,String phoneNumber) {
            this.userId = userId;
            this.phoneNumber = phoneNumber;
        }
        @Override
        protected final Void doInBackground(Void... params) {
            return register();
        }
        private Void register() {
            AccountUtil mgr = new AccountUtil(RegistBySmsActivity.this);
            try {
                mgr.register(userId,phoneNumber,"");
            } catch (ApiException e) {
                // Only an ApiException shows a message to the user; a JSONException is printed and
                // ignored.
                runOnUiThread(new RegisterErrorRunnable(this));
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * Requests an SMS code off the UI thread and opens the code entry screen once it is sent.
     */
    final class SendCodeTask extends AsyncTask<Void,Void,Boolean>{
        String phoneNumber;
        @Override
        protected final Boolean doInBackground(Void... params) {
            return sendCode();
        }
        @Override
        protected final void onPostExecute(Boolean sent) {
            if(dialog != null){
                dialog.dismiss();
            }
            // Only a successful send opens VerificationCodeActivity, carrying the phone passed to
            // the constructor.
            if(sent) {
                Intent intent = new Intent(RegistBySmsActivity.this, VerificationCodeActivity.class);
                intent.putExtra("phoneNO", phoneNumber);
                startActivity(intent);
            }
        }
        public SendCodeTask(String phone) {
            this.phoneNumber = phone;
        }
        private Boolean sendCode() {
            DmUser user;
            // The code goes to the field text read again here and cut to its last 11 characters;
            // the constructor's phoneNumber is used only for intent extras.
            String phone = zapya_id.getText().toString();
            if (phone.length() > 11) {
                phone = phone.substring(phone.length() - 11, phone.length());
            }
            user = new DmUser();
            user.userId = phone;
            try {
                UserManager.sendVerificationCode(user.userId);
            } catch (ApiException e) {
                // Error code 7 is handled through PhoneRegisteredRunnable and redirects to
                // LoginByPhone with the number; any other error shows SendCodeErrorRunnable.
                if(e.errorCode == 7) {
                    runOnUiThread(new PhoneRegisteredRunnable(this));
                    Intent intent = new Intent(RegistBySmsActivity.this, LoginByPhone.class);
                    intent.putExtra("phoneNO", phoneNumber);
                    startActivity(intent);
                }else{
                    runOnUiThread(new SendCodeErrorRunnable(this));
                }
                String exp = "regist exception :" + e.toString();
                // Dismissed here on failure as well as in onPostExecute, so the dialog is closed
                // before the redirect screen appears.
                dialog.dismiss();
                return false;
            }
            return true;
        }
        
    }

    /**
     * The confirmation dialog cannot be dismissed by back or outside taps; the user must pick one
     * of the two buttons.
     */
    public void getAuthCodeDialog(String message, final String phoneNO) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(
                getResources().getString(R.string.alert_dialog_vercode_suer),
                new VerifyCodeConfirmListener(this, phoneNO))
                .setNegativeButton(
                        getResources().getString(R.string.alert_dialog_vercode_cancle),
                        new VerifyCodeCancelListener(this, phoneNO)).show();
    }
    
    VerificationCountdown mc;
    Animation shake;
    /**
     * Sixty-second countdown ticking every second; onTick shows the seconds left, e.g. 59000 ms
     * gives "... 59", and onFinish restores the label and enables the button.
     */
    final class VerificationCountdown extends CountDownTimer{
        public VerificationCountdown(){
            super(60*1000,1000);
        }
        @Override
        public final void onFinish() {
            get_verification_code.setEnabled(true);
            get_verification_code.setText(getResources().getString(R.string.obtain_verification_code));
        }
        @Override
        public final void onTick(long millisUntilFinished) {
            get_verification_code.setText(getResources().getString(R.string.obtain_verification_code) + " " + (millisUntilFinished/1000));
        }
    }
}
