/*
 * Runs the social login screen. Its buttons start Sina Weibo, Tencent Weibo or QQ authorization,
 * or open IMEI binding or phone login. Authorization results arrive through listener callbacks or
 * onActivityResult. These start background tasks that bind the social ID to a local user, fill in
 * nickname, gender and avatar for accounts without a profile, sync relations, and then call
 * nextPage. The tasks share activity fields: the static Sina token, the nickname and openid that
 * the friend upload reads, and the progress dialog that the tasks and the lifecycle methods
 * dismiss.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserException;
import com.brivanix.library.user.UserManager;
import com.brivanix.library.user.UserManager.UserProfileState;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.account.BindImeiActivity;
import com.brivanix.zapya.activity.account.LoginByPhone;
import com.brivanix.zapya.sns.AccountUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBySnsActivity extends Activity implements View.OnClickListener {
	public static final int LOGIN_REQUEST = 0x9d;
	private TextView loginBySina;
	private TextView loginByTx;
	private TextView loginByQQ;
	private Button jumpLogin;
	private Button loginByImei;
	private com.brivanix.zapya.sns.AccountUtil dmSnsManager = new com.brivanix.zapya.sns.AccountUtil(this);
	private com.brivanix.zapya.sns.TencentQqLogin tencentQQ = null;
	/**
	 * Page size for the Sina friend sync. Each page request asks for this many friends, and the
	 * loop uses it to work out the page count.
	 */
	private int uploadNO = 10;
	/**
	 * Builds the upload JSON and sends each page of Sina friends in SinaFriendsSyncTask.
	 */
	private com.brivanix.library.manager.SnsApi bindingsApi =  new com.brivanix.library.manager.SnsApi();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back leaves the whole app through AppController, not just this screen.
		com.brivanix.zapya.application.AppController.getInstance().exit();
	}
	public void initView(){
		loginBySina = (TextView) findViewById(R.id.login_by_sns_sina);
		loginBySina.setOnClickListener(this);
		
		loginByTx = (TextView) findViewById(R.id.login_by_sns_tx);
		loginByTx.setOnClickListener(this);
		loginByQQ = (TextView) findViewById(R.id.login_by_sns_qq);
		loginByQQ.setOnClickListener(this);
		jumpLogin = (Button) findViewById(R.id.jump_by_phone_button);
		jumpLogin.setOnClickListener(this);
		
		loginByImei = (Button) findViewById(R.id.login_by_imei);
		loginByImei.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_sns_sina:
			sinaWeibo();		
			break;
		case R.id.login_by_sns_tx:
			tencentWeibo();		
			break;
		case R.id.login_by_sns_qq:
			tencentQQ();		
			break;
		case R.id.login_by_imei:
			// IMEI binding is started for a result, and onActivityResult routes to a new-user or
			// existing-user screen by its result code.
			Intent intet =new Intent(LoginBySnsActivity.this,BindImeiActivity.class);
			startActivityForResult(intet,BindImeiActivity.REQUEST_CODE);
			break;
		case R.id.jump_by_phone_button:
			Intent intent =new Intent(LoginBySnsActivity.this,LoginByPhone.class);
			// Phone login replaces this screen, so finish removes it from the back stack.
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}	
	}
	private void nextPage(UserProfileState state) {
		// A null state counts as an old user and goes to MainTabActivity. Only a non-null state
		// with isOldUser false goes to NewWelcomeActivity.
		if (state != null && !state.isOldUser) {
			startActivity(new Intent(this,NewWelcomeActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(),MainTabActivity.class));
		}
		finish();
	}
	
	protected void sinaWeibo() {
		//新浪授权前,检查网络
		if (com.brivanix.library.common.net.ConnectivityUtil.isNetworkAvailable(LoginBySnsActivity.this)) {
			Weibo mWeibo;
			mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.redirect.example");
			mSsoHandler = new SsoHandler(LoginBySnsActivity.this, mWeibo);
			// The outcome reaches SinaAuthListener. When SSO runs as a separate activity, the
			// result first passes through onActivityResult, which hands it to mSsoHandler.
			mSsoHandler.authorize(new SinaAuthListener());
		} else {
			Toast.makeText(LoginBySnsActivity.this, R.string.net_work_error,Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void tencentWeibo() {
		//微博授权前，检查网络
		if (com.brivanix.library.common.net.ConnectivityUtil.isNetworkAvailable(LoginBySnsActivity.this)) {
			Intent intent = new Intent(LoginBySnsActivity.this,
					DmTencentAuthView.class);
			intent.putExtra("oauth",
					com.brivanix.zapya.sns.TencentWeiboManager
							.getOAuth());
			// Request code 2 is matched in onActivityResult. DmTencentAuthView reports success
			// with result code 2 and returns the OAuth object in the "oauth" extra.
			startActivityForResult(intent,2);
		} else {
			Toast.makeText(LoginBySnsActivity.this, R.string.net_work_error,Toast.LENGTH_SHORT).show();
		}
	}
	
	private void tencentQQ() {
		// qq 授权前，检查网络
		if (com.brivanix.library.common.net.ConnectivityUtil.isNetworkAvailable(LoginBySnsActivity.this)) {
			bindTencentQQ();
		} else {
			Toast.makeText(LoginBySnsActivity.this, R.string.net_work_error,Toast.LENGTH_SHORT).show();
		}
	}
	
	private void bindTencentQQ() {
		QqLoginCallback loginListener = new QqLoginCallback(this,this);
		tencentQQ = new com.brivanix.zapya.sns.TencentQqLogin(LoginBySnsActivity.this);
		// The QQ login result is delivered to loginListener. Activity results are forwarded to
		// tencentQQ from onActivityResult.
		tencentQQ.login(loginListener);
	}

	public JSONObject openidJson(String nick, String openid, int sex)
			throws JSONException {
		JSONObject out = new JSONObject();
		out.put("nick", nick);
		out.put("openid", openid);
		out.put("login", sex);
		return out;
	}

	static final String TAG = LoginBySnsActivity.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			//oauth 授权结束后的返回结果
			if (resultCode == 2) {
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				com.brivanix.zapya.sns.TencentWeiboManager.setOAuth(oAuth);
				// A status of 0 is the success case here; any other status ends the flow without a
				// dialog or message.
				if (com.brivanix.zapya.sns.TencentWeiboManager.getOAuth().getStatus() == 0) {
					JSONObject qqInfo = com.brivanix.zapya.sns.TencentWeiboManager.getUserInfo();
					if (qqInfo != null) {
						dialog = getDialog(String.format(getResources().getString(R.string.login_sns_type), getResources().getString(R.string.tencent)));
						dialog.show();
						dialog.setCancelable(true);
						// The OAuth message is stored before QqAuthTask starts binding with the
						// fetched user info.
						AppVersion.save("com.brivanix.tencent", "oauth", oAuth.getMsg());
						new QqAuthTask().execute(qqInfo);
					}
				}
			}

		}else if(requestCode == BindImeiActivity.REQUEST_CODE){
			DmLog.debug("123", "res "+ resultCode);
			if(resultCode == BindImeiActivity.BIND_OK_NEW_USER){
				startActivity(new Intent(this,UserProfileBaseActivity.class));
				finish();
			}else if(resultCode == BindImeiActivity.BIND_OK_EXISTED_USER){
				startActivity(new Intent(getApplicationContext(),MainTabActivity.class));	
				finish();
			}
		}
		// Every result goes to the QQ login and the Sina SSO handler, whatever the request code,
		// so each SDK can pick out its own reply.
		if (tencentQQ != null) {
			tencentQQ.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			// Clearing the handler means only the first result after authorize reaches the SSO
			// callback.
			mSsoHandler = null;
		}
	}

	/**
	 * Returns null when bindSnsAccount returns null. Otherwise the bound user becomes the current
	 * user before its ID is returned. socialType is 2 for Sina, 3 for Tencent Weibo and 7 for QQ.
	 */
	private String bindUser(String socialId, int socialType)
			throws ApiException {
		String userId = null;
		UserManager manager = UserManager.getInstance();
		DmUser user = manager.bindSnsAccount(socialId, socialType);
		if (user != null) {
			manager.setCurrentUser(user);
			userId = user.userId;
		}
		return userId;
	}

	/**
	 * The returned state is read before any update, so hasProfile stays false for a new account.
	 * Callers use that to decide whether to upload an avatar. Nickname and gender are written only
	 * when no profile exists, and the nickname is encoded with TextCodec first.
	 */
	private UserProfileState setProfile(String userId, String nick, String gender)
			throws ApiException {
		UserManager manager = UserManager.getInstance();
		UserProfileState state = manager.getProfileState(userId);
		if (!state.hasProfile) {
			DmProfileV2 profile = manager.getProfile();
			profile.setNickname(TextCodec.encode(nick.getBytes()));
			profile.setGender(gender);
			manager.updateProfile(profile);
		}
		return state;
	}

	private void setAvatar(String avatarUrl, int accountType) throws IOException,
			ApiException, UserException {

		// Only types 2, 3 and 7 upload an avatar; any other type does nothing.
		if(( accountType == 2) || accountType==3 || accountType==7){ 
			UserManager.getInstance().uploadAvatar(
					saveFile(downloadBitmapFromSns(avatarUrl), "snsheader.jpg")
							.getAbsolutePath());			
		}
	}

	private File saveFile(Bitmap bm, String fileName) throws IOException {
		// Each call writes to the same cache file name, so an earlier avatar file is overwritten.
		File file = new File(StorageManager2.getInstance().getCacheDir(), fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		try {
			// JPEG at quality 80. A null bitmap from a failed download makes this call throw, and
			// the callers' catch of Exception absorbs it.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return file;
	}

	/**
	 * Returns null when the URL is malformed, the connection fails, or the stream cannot be
	 * decoded. The stream and connection are released in every case.
	 */
	private Bitmap downloadBitmapFromSns(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	final class QqUserInfoTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String userId = null;
			try {
				// params[0] is the QQ openid. On an ApiException userId stays null, and the task
				// shows "Bind Failed".
				userId = bindUser(params[0], 7);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			if (userId != null) {
				JSONObject qqInfo = null;
				try {
					qqInfo = tencentQQ.getUserInfo();
				} catch (Exception e) {
					toastError(getString(R.string.err_request_failure));
				}
				// Only a QQ reply with ret 0 leads to profile setup and the page switch. Otherwise
				// the task ends without a page switch.
				if (qqInfo != null && qqInfo.optInt("ret") == 0) {
					UserProfileState state;
					try {
						state = setProfile(
								userId,
								qqInfo.optString("nickname"),
								qqInfo.optString("gender").equals(
										getResources()
												.getString(
														R.string.user_base_profile_gender_male)) ? "m"
										: "f");
					} catch (ApiException e) {
						toastError(ErrorMessages.getMessage(e));
						return null;
					}
					try {
						if (!state.hasProfile) {
							// figureurl_qq_2 is taken from the QQ user info and uploaded as type
							// 7.
							setAvatar(qqInfo.optString("figureurl_qq_2"), 7);
						}
						RelationManager.getInstance().sync();
					} catch (Exception e) {
						// Avatar or relation sync failures are only logged, so login still moves
						// on to nextPage.
						DmLog.debug(TAG, e.toString());
					}
					nextPage(state);
				}
			} else {
				toastError("Bind Failed");
			}
			return null;
		}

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
			// Shares the activity-wide dialog field, which onPostExecute dismisses once the
			// background work ends.
			dialog = getDialog("");
			dialog.show();
			dialog.setCancelable(true);
		}

	}

	/**
	 * Binds a Tencent Weibo account from the user info that TencentWeiboManager returned. It sets
	 * error on each failure path, and onPostExecute shows that error as a toast.
	 */
	final class QqAuthTask extends AsyncTask<JSONObject, Void, Boolean> {

		private UserProfileState profile;
		String avatarUrl = "";
		String nickname = "";
		String accountName = "";
		String accountId = "";
		String gender = "";
		private String error;

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			if (params[0].length() == 0) {
				error = "Bind Failed";
				return false;
			}
			JSONObject qqObject = params[0];
			if (qqObject == null) {
				error = "QQ Auth Failed";
				return false;
			}
			try {
				JSONObject data = qqObject.getJSONObject("data");
				// The "/100" suffix is appended to the head URL before it is downloaded as the
				// avatar.
				avatarUrl = data.getString("head") + "/100";
				accountName = data.getString("name");
				nickname = data.getString("nick");
				// sex 1 maps to "m". Any other value, or a missing one (optInt gives 0), maps to
				// "f".
				gender = (data.optInt("sex") == 1) ? "m" : "f";
				accountId = accountName;
				com.brivanix.zapya.sns.AccountUtil.saveAccount(LoginBySnsActivity.this, accountName,1);
			} catch (JSONException e) {
				dialog.dismiss();
				error = "QQ Auth Failed";
				return false;
			}
			String userId = null;
			try {
				// The Tencent Weibo account name serves as the social ID with type 3.
				userId = bindUser(accountName, 3);
			} catch (ApiException e) {
				dialog.dismiss();
				error = ErrorMessages.getMessage(e);
				return false;
			}

			if (userId != null) {
				try {
					profile = setProfile(userId, nickname, gender);
				} catch (ApiException e) {
					error = ErrorMessages.getMessage(e);
					// If the profile update fails after a successful bind, the session is logged
					// out so no half-set-up user stays current.
					UserManager.getInstance().logout();
					return false;
				}
				try {
					if (!profile.hasProfile) {
						setAvatar(avatarUrl, 2);
					}
					RelationManager.getInstance().sync();
				} catch (Exception e) {
					dialog.dismiss();
				}
				// Friend sync runs on its own thread and does not delay the page switch.
				new Thread(new TencentFriendsSyncRunnable(this)).start();
				return true;
			} else {
				error = "Bind Failed";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result)
				nextPage(profile);
			else if (error != null)
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Progress dialog shared by the listener and the tasks. getDialog stores the same object in
	 * dialogs, which the lifecycle methods dismiss.
	 */
	Dialog dialog;

	final class SinaAuthListener implements WeiboAuthListener {

		public final void onComplete(Bundle values) {
			// The dialog is shown before the token is checked, so every exit path below must
			// dismiss it.
			dialog = getDialog(String.format(getResources().getString(R.string.login_sns_type), getResources().getString(R.string.sina)));
			dialog.setCancelable(true);
			dialog.show();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Stored in the static accessToken, which SinaProfileTask and SinaFriendsSyncTask read
			// afterwards.
			accessToken = new Oauth2AccessToken(token, expires_in);
			// If the token is not valid or uid is empty, the dialog is dismissed and an error is shown.
			if (accessToken.isSessionValid()) {
				SinaTokenStore.save(LoginBySnsActivity.this, accessToken);
				// The uid is kept in a field and also passed to SinaProfileTask as the Sina user
				// ID.
				uid = values.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					new SinaProfileTask().execute(uid);
					return;
				}
			}
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.auth_exception,
					Toast.LENGTH_SHORT).show();
		}

		public final void onError(WeiboDialogError e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.auth_exception,Toast.LENGTH_SHORT).show();
		}

		public final void onCancel() {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.auth_cancle,
					Toast.LENGTH_SHORT).show();
		}

		public final void onWeiboException(WeiboException e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), R.string.auth_exception,
					Toast.LENGTH_SHORT).show();
		}
	}

	final class SinaFriendsSyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return syncFriendships(params);
		}

		private Boolean syncFriendships(String... params) {
			// 新浪用户 uid
			String jDataURL = params[0];
			// 来源(如:微信:weixin,QQ:qq,sina:sina)
			int source = 2;
			FriendshipsAPI friendshipsAPI = new FriendshipsAPI(accessToken);
			// Returns true only when the loop ends without an exception. Any JSON, API or other
			// exception returns false.
			friendshipsAPI.createSync(3272106703L, "",
					new SinaCreateSyncCallback(this));
			// 更新好友时同步用户操作
			JSONObject response;
			int pageIndex = 1;
			try {
				while (true) {
					String result = friendshipsAPI.Syncbilateral(
									Long.parseLong(jDataURL), uploadNO,
									pageIndex, new SinaBilateralCallback(this));
					// The total_number from each reply sets the stop page. nickname and openid
					// come from loadSinaProfile, which sets them before it starts this task.
					response = new JSONObject(result);
					int total = response.optInt("total_number");
					JSONObject data = bindingsApi.buildUploadJson(
							AccountUtil.parseFriends(result), source,
							nickname, openid, 1);
					if (data == null) {
						break;
					} 
					bindingsApi.uploadFriends(data);
					// This is the page count rounded up. For a total of 25 and a page size of 10,
					// (25 + 9) / 10 = 3. The loop breaks once that page has been requested and
					// uploaded, or earlier if buildFriendData returns null.
					if (pageIndex >= (total + uploadNO - 1) / uploadNO) {
						break;
					}
					pageIndex++;
				}
			} catch (JSONException e) {
				return false;
			} catch (ApiException e) {
				return false;
			} catch (Exception e){
				return false;
			}
			return true;
		}
	}

	private String uid = "";
	DmProgressDialog dialogs;

	/**
	 * Loads the Sina profile for a uid, binds it as type 2, sets up the profile and avatar, starts
	 * the friend sync, and on success moves on through nextPage.
	 */
	final class SinaProfileTask extends AsyncTask<String, Void, Boolean> {

		String userId;
		UserProfileState profile;
		JSONObject userInfo;

		@Override
		protected Boolean doInBackground(String... params) {
			return loadSinaProfile(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result) {
				nextPage(profile);
			}
		}

		private Boolean loadSinaProfile(String... params) {
			String url = params[0];
			UsersAPI usersAPI = new UsersAPI(accessToken);
			// params[0] must be a numeric uid, because it is parsed as a long.
			String res = usersAPI.syncshow(Long.parseLong(url),
					new SinaShowCallback(this));
			if (TextUtils.isEmpty(res)) {
				toastError(getString(R.string.err_request_failure));
				return false;
			}
			try {
				userInfo = new JSONObject(res);
				nickname = userInfo.optString("screen_name");
				// These activity fields must be set before SinaFriendsSyncTask starts, since the
				// friend upload reads them.
				openid = userInfo.optString("id");
				AccountUtil.saveAccount(LoginBySnsActivity.this, openid,0);
				userId = bindUser(userInfo.optString("id"), 2);
				if (userId == null) {
					UserManager.getInstance().logout();
					return false;
				}
				profile = setProfile(userId, userInfo.optString("screen_name"),
						userInfo.optString("gender"));
				try {
					if (!profile.hasProfile) {
						setAvatar(userInfo.optString("avatar_large"), 2);
					}
					RelationManager.getInstance().sync();
				} catch (Exception e) {
					// Avatar or relation failures only close the dialog; the task still returns
					// true and the page switch happens.
					LoginBySnsActivity.this.dialog.dismiss();
				}
				// Friend sync starts only after a successful bind and profile setup, and it does
				// not block this task's result.
				new SinaFriendsSyncTask().execute(url);
			} catch (JSONException e) {
				LoginBySnsActivity.this.dialog.dismiss();
				// Logout after a parse or API error leaves no bound user current once the login
				// fails.
				UserManager.getInstance().logout();
				return false;
			} catch (ApiException e) {
				LoginBySnsActivity.this.dialog.dismiss();
				UserManager.getInstance().logout();
				toastError(getResources().getString(R.string.err_time_out));
				return false;
			}
			return true;
		}

	}

	/**
	 * Background tasks call this, so the toast is posted to the UI thread.
	 */
	final void toastError(String error) {
		runOnUiThread(new ErrorToastRunnable(this, error));
	}

	private String openid;
	private String nickname;
	public static Oauth2AccessToken accessToken;
	private SsoHandler mSsoHandler;
	/**
	 * The argument s is not used; every dialog shows login_sns_type_other. Each call replaces
	 * dialogs with a new dialog.
	 */
	public Dialog getDialog(String s) {
		dialogs = new DmProgressDialog(this);
		dialogs.setMessage(R.string.login_sns_type_other);
		return dialogs;
	}

	void dialogdismiss(Dialog l) {
		if (l != null) {
			l.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause, destroy and finish keeps the progress dialog from outliving the
		// visible screen.
		if(dialogs !=null){
			dialogs.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialogs !=null){
			dialogs.dismiss();
		}
	}
	@Override
	public void finish() {
		super.finish();
		if(dialogs !=null){
			dialogs.dismiss();
		}
	}
}
