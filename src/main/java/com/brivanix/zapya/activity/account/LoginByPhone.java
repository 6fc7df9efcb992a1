/*
 * Login screen for a phone number and password. The login button validates both fields with
 * checkValid, checks the network, shows a progress dialog and runs LoginTask. That task's
 * background step logs in through UserManager, loads login info and relations, may save the
 * account and starts ReportLoginTask; its UI step dismisses the dialog and calls nextPage on
 * success. nextPage routes to profile setup or the main tabs, records a per-user flag in the
 * default SharedPreferences, turns off the password setting and finishes. Back, by button or key,
 * opens LoginBySnsActivity first unless the "goback" extra is false.
 */
package com.brivanix.zapya.activity.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.activity.MainTabActivity;
import com.brivanix.zapya.activity.UserBaseProfileActivity;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import roboguice.inject.InjectView;

public class LoginByPhone extends DmBaseActivity implements View.OnClickListener {
	public static final String TAG = LoginByPhone.class.getSimpleName();
	public static final String SINA_LOGIN = "1";
	public static final String TENCENT_LOGIN = "2";
	/**
	 * Prefix joined with the user id to form a per-user SharedPreferences key that nextPage sets.
	 */
	private static final String REGISTED = "registed_";

	@InjectView(R.id.username)
	private EditText usernameEdit;

	@InjectView(R.id.password)
	private EditText passwordEdit;

	@InjectView(R.id.forget)
	private TextView forget_btn;

	@InjectView(R.id.back)
	private View backButton;
	
	@InjectView(R.id.done)
	private View doneButton;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.phone_login)
	private Button phone_login;
	
	@InjectView(R.id.verification_code_regist)
	private Button verificationCodeButton;
	
	@InjectView(R.id.message_regist)
	private Button messageButton;

	private UserManager userManager;

	private Animation shake;

	public final static int REQUEST_CODE = 10000;

	public static int loginPicLen = -1;
	DmProgressDialog dialog;
	/**
	 * Defaults to true and is replaced by the "goback" intent extra in onCreate, so callers must
	 * pass false explicitly to suppress the return to LoginBySnsActivity.
	 */
	private boolean goback = true;
	
	public LoginByPhone (){
		userManager = UserManager.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the username field is
		// prefilled.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.login_by_phone);
		
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

		title.setText(R.string.login_by_phone_title);
		
		backButton.setOnClickListener(this);
		phone_login.setOnClickListener(this);
		verificationCodeButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		forget_btn.setOnClickListener(this);
		
		usernameEdit.setText(CommonUtil.getPhoneNumber());
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.forget_pwd));
		// The underline spans the whole string, from index 0 to its length.
		ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forget_btn.setText(ssb);
		
		if(getIntent() != null){
			goback = getIntent().getBooleanExtra("goback", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// Without braces only the startActivity call depends on goback; finish runs in
				// both cases.
				if(goback)
				startActivity(new Intent(LoginByPhone.this, LoginBySnsActivity.class));
				finish();
				break;
			case R.id.forget:
				startActivity(new Intent(LoginByPhone.this, ForgetPasswordActivity.class));
				break;
			case R.id.phone_login:
				if (checkValid()) {
					if (!CommonUtil.isNetworkAvailable()) {
						Toast.makeText(this, R.string.net_work_error,
								Toast.LENGTH_SHORT).show();
						// Returning here leaves the dialog uncreated and the task unstarted when
						// offline.
						return;
					}
					dialog = new DmProgressDialog(LoginByPhone.this);
					dialog.setMessage(R.string.logining);
					dialog.setCancelable(true);
					dialog.show();
					new LoginTask().execute();
				}
				break;
			// Both registration buttons open the same RegistBySmsActivity.
			case R.id.verification_code_regist:
				startActivity(new Intent(LoginByPhone.this, RegistBySmsActivity.class));
				break;
			case R.id.message_regist:
				startActivity(new Intent(LoginByPhone.this, RegistBySmsActivity.class));
				break;
		}
	}

	private final class LoginTask extends AsyncTask {
		/**
		 * Filled in by login() on the background thread and handed to nextPage in onPostExecute.
		 */
		UserManager.LoginInfo loginResult = null;

		final protected Object doInBackground(Object... elements) {
			return login();
		}

		final protected void onPostExecute(Object result) {
			if (dialog != null) {
				// Exceptions from dismiss are ignored, so a dialog whose window is already gone
				// cannot stop navigation.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
			if ((Boolean) result == true) {
				nextPage(loginResult);
			}
		}

		private Boolean login() {

			String mUserName = usernameEdit.getText().toString();
			// Same trimming as the recovery screen: "+8613000000000" becomes "13000000000", and
			// shorter input is left as typed.
			if(mUserName.length() > 11){
				mUserName = mUserName.substring(mUserName.length() - 11, mUserName.length());
			}

			String mPassWord = null;
			// Only the password is trimmed; the username is used as typed apart from the length
			// cut above.
			mPassWord = passwordEdit.getText().toString().trim();

			DmUser user = null;

			try {
				user = UserManager.getInstance().login(mUserName, mPassWord);
			} catch (VolleyError e) {
				if(e.errorCode == 13){
					toast(R.string.err_invalid_credential);
				}else if(e.errorCode == 12){
					toast(R.string.err_credential_required);
				}else{
					toast(ErrorMessages.fromError(e));
				}
			}

			// A null user means login threw and a message was already shown.
			if (user != null) {
				try {
					loginResult = UserManager.getInstance().getLoginInfo(user.userId);
					// A user flagged as new counts as having an incomplete profile, which sends
					// nextPage to profile setup.
					loginResult.profileComplete = !user.isNewUser();
					RelationManager.getInstance().loadRelations(user.userId);

					// The account is saved only for a complete profile and a name of exactly 11
					// characters; a 10-character name passes checkValid but is not saved.
					if (loginResult.profileComplete && mUserName.length() == 11) {
						AccountHelper.saveAccount(LoginByPhone.this,mUserName, 4);
					}
					// Reporting runs in its own task, so the login result does not wait for it.
					new ReportLoginTask(mUserName).execute();
				} catch (VolleyError e) {
					// A failure after a successful login calls logout before returning false.
					userManager.logout();
					if(e.errorCode == 13){
						toast(R.string.err_invalid_credential);
					}else if(e.errorCode == 12){
						toast(R.string.err_credential_required);
					}else{
						toast(ErrorMessages.fromError(e));
					}
					return false;
				}
			} else {
				return false;
			}

			return true;
		}
	}

	final class ReportLoginTask extends AsyncTask {
		String phone;
		final protected Object doInBackground(Object... elements) {
			DmProfile myProfile = UserManager.getInstance().getProfile();
			// An empty display name is reported when no profile is loaded.
			new AccountHelper(LoginByPhone.this).reportLogin(myProfile != null ? myProfile.getDisplayName() : "", phone, "");

			return null;
		}

		public ReportLoginTask(String mUserName) {
			phone = mUserName;
		}
	}

	private boolean checkValid() {
		boolean rv = true;

		// Errors are cleared first, and both checks always run, so both fields can shake at once.
		usernameEdit.setError(null);
		passwordEdit.setError(null);

		// The username must be non-empty and at most 15 characters after trimming.
		if (TextUtils.isEmpty(usernameEdit.getText().toString())
				|| usernameEdit.getText().toString().trim().length() > 15) {
			usernameEdit.startAnimation(shake);
			rv = false;
		}

		// The password must be 6 to 16 characters after trimming, e.g. "12345" fails and "123456"
		// passes.
		if (!passwordEdit.getText().toString().trim().matches(".{6,16}")) {
			passwordEdit.startAnimation(shake);
			rv = false;
		}
		
		
		return rv;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeat events, and the event is still passed to
        // super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	if(goback)
    		startActivity(new Intent(LoginByPhone.this, LoginBySnsActivity.class));
    		finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Clears the use-password flag and the stored signal password in PrefsManager.
	 */
	private void disablePassword() {
		PrefsManager store = PrefsManager.getInstance();
		store.setUsePassword(false);
		store.setSignalPassword("");
	}
	
	private void nextPage(UserManager.LoginInfo loginResult) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!loginResult.profileComplete) {
			startActivity(new Intent(LoginByPhone.this,
					UserBaseProfileActivity.class));

		} else {
			// On this user's first complete login the flag is written after starting
			// MainTabActivity; later logins start the same screen from the application context.
			if(!pref.getBoolean(REGISTED + UserManager.getUserId(), false)) {
				startActivity(new Intent(
						LoginByPhone.this, MainTabActivity.class));
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(REGISTED + UserManager.getUserId(), true);
				PrefsUtil.apply(edit);
			} else {
				startActivity(new Intent(getApplicationContext(),
						MainTabActivity.class));
			}
		}
		// Runs on every route, so the password setting is off after any successful login.
		disablePassword();
		finish();
	}
}
