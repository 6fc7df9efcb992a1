/*
 * Lets a user who arrived from a phone flow choose a password, typed twice, and submit it.
 * initVlue reads the intent extras (user JSON, phone number, forget-password and account-manager
 * flags), fills the labels and wires the listeners. Both submit buttons run the same checks and
 * then start PasswordSetTask. That task sets the password off the main thread; in the
 * forget-password flow it also logs in, and onPostExecute either broadcasts a logout or opens the
 * next screen. From the account manager, ProfileLoadTask also fills in the avatar and nickname,
 * and the tasks pass state to the UI through the fields dmUser, flag and resultCode.
 */
package com.brivanix.zapya.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.DmJsonObject;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.MainTabActivity;
import com.brivanix.zapya.activity.UserBaseProfileActivity;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.ui.DmEditText;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.toolbox.NetworkImageView;
import com.google.volley.VolleyError;

import org.json.JSONException;

import roboguice.inject.InjectView;

public class RegistBySmsActivity2 extends DmBaseActivity implements
		View.OnClickListener {
	/**
	 * initVlue runs only after setContentView, so the injected views it touches belong to the
	 * inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_by_phone2);
		initVlue();
	}

	@InjectView(R.id.zapya_password)
	private DmEditText zapya_password;

	@InjectView(R.id.zapya_password_re)
	private DmEditText zapya_password_re;

	@InjectView(R.id.zapya_user_des)
	private TextView zapya_user_des;
	@InjectView(R.id.zapya_user_id)
	private TextView zapya_user_id;

	@InjectView(R.id.user_nick_name)
	TextView displayNameTextView;
	
	@InjectView(R.id.show_password)
	private CheckBox show_password;

	@InjectView(R.id.done)
	private TextView nextButton;
	
	@InjectView(R.id.title)
	private TextView headText;
	@InjectView(R.id.sns_head)
	private RelativeLayout headlayout;
	
	@InjectView(R.id.sns_friend_thum)
	private NetworkImageView imageView;
	
	@InjectView(R.id.password_next)
	private Button password_next;

	/**
	 * Both are parsed from the "USER" extra in initVlue; if that JSON fails to parse, dmUser stays
	 * null.
	 */
	DmJsonObject jsonObject;
	DmUser dmUser;
	
	@InjectView(R.id.back)
	private View backButton;
	

	 /**
	  * Read from the "isfromAccout" extra; it decides whether the header, user id, nickname and
	  * profile load appear, and whether a successful save broadcasts a logout instead of
	  * navigating.
	  */
	 boolean isfromeAccoutManager;
	Bitmap deBitmap;
	ProgressDialog dialog;
	private UserManager userManager = UserManager.getInstance();
	Animation shake;

	/**
	 * Assigned by login inside PasswordSetTask's background step and read later in onPostExecute.
	 */
	UserManager.LoginFlag flag;
	String PhoneNO;

	/**
	 * The done and password_next branches differ only in the progress dialog title; the dialog
	 * goes into a field so PasswordSetTask can dismiss it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.done :
		
			// checkValidAll has already toasted and shaken the failing field; this adds one
			// general message and stops before any request.
			if (!checkValidAll()) {
				Toast.makeText(this, getString(R.string.password_not_regex),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (checksamepassword()) {
				dialog = ProgressDialog
						.show(RegistBySmsActivity2.this,
								"",
								getResources()
										.getString(R.string.bind_waiting));
				// Only the first field is sent, because checksamepassword has just confirmed that
				// the trimmed second field is equal; for example "abc123 " and "abc123" pass as
				// the same password.
				String pwd = zapya_password
						.getText().toString().trim();
				new PasswordSetTask()
						.execute(new String[] {pwd});
			} else {

				Toast.makeText(RegistBySmsActivity2.this,
						R.string.password_not_same, Toast.LENGTH_SHORT)
						.show();

			}
			break;
			
			
		case R.id.password_next:
			if (!checkValidAll()) {
				Toast.makeText(this, getString(R.string.password_not_regex),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (checksamepassword()) {
				dialog = ProgressDialog
						.show(RegistBySmsActivity2.this,
								getResources().getString(
										R.string.bind_wait_title),
								getResources()
										.getString(R.string.bind_waiting));
				String pwd = zapya_password
						.getText().toString().trim();
				new PasswordSetTask()
						.execute(new String[] {pwd});
			} else {

				Toast.makeText(RegistBySmsActivity2.this,
						R.string.password_not_same, Toast.LENGTH_SHORT)
						.show();

			}
			break;
		}

	}



	boolean isforgetpassword = false;

	/**
	 * dmUser is parsed before the user id label and the profile task use it; when parsing fails,
	 * the label is skipped.
	 */
	private void initVlue() {
		deBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.kuaina_nearby_avatar_default);
		String user = getIntent().getStringExtra("USER");
		PhoneNO = getIntent().getStringExtra("PHONENO");
		isforgetpassword = getIntent().getBooleanExtra("IS_FORGET_PD", false);
		 isfromeAccoutManager  = getIntent().getBooleanExtra("isfromAccout", false);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(this);
		headText.setText(R.string.set_password_title);
		if(isfromeAccoutManager)
		headlayout.setVisibility(View.VISIBLE);
		try {
			jsonObject = new DmJsonObject(user);
			dmUser = new DmUser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// shake must be loaded before any click, since both validation methods start it on the
		// fields.
		shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		if (dmUser != null&& isfromeAccoutManager) {
			zapya_user_id.setVisibility(View.VISIBLE);
			zapya_user_id.setText(getString(
					R.string.vip_zapya_id,
					dmUser.userId));
		}
		if (PhoneNO != null) {
			zapya_user_des.setText(getString(
					R.string.regist_by_phone_des,
					PhoneNO));
		}
		
			imageView.setDefaultImageResId(R.drawable.kuaina_nearby_avatar_default);
			// Both fields start in plain text, and the checkbox listener switches the two fields
			// together.
			passwordVisible();
			show_password
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								passwordVisible();
							} else {
								passwordInvisible();
							}
						}
					});
			password_next.setOnClickListener(this);
			backButton.setOnClickListener(this);
			if(isfromeAccoutManager)
			new ProfileLoadTask(dmUser.userId).execute();
		
	}

	final void passwordInvisible() {
		zapya_password
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		zapya_password_re
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

	}

	/**
	 * HideReturnsTransformationMethod shows the typed characters and only hides line breaks;
	 * passwordInvisible masks them with PasswordTransformationMethod.
	 */
	final void passwordVisible() {
		zapya_password
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		zapya_password_re
			.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
}

	/**
	 * Each trimmed field must fully match ".{6,16}", so "abcde" (5) fails, "abcdef" (6) passes and
	 * a 17-character entry fails. Both fields are checked on every call, so both can toast and
	 * shake, and old errors are cleared first.
	 */
	protected boolean checkValidAll() {
		boolean valid = true;
		zapya_password.setError(null);
		zapya_password_re.setError(null);

		if (zapya_password.getText().toString().trim().length() <= 0
				|| !zapya_password.getText().toString().trim()
						.matches(".{6,16}")) {

			valid = false;
			Toast.makeText(this, R.string.username_require,
					Toast.LENGTH_SHORT).show();
			zapya_password.startAnimation(shake);

		}

		if (!zapya_password_re.getText().toString().trim()
				.matches(".{6,16}")) {

			valid = false;
			Toast.makeText(this, R.string.password_require,
					Toast.LENGTH_SHORT).show();
			zapya_password_re.startAnimation(shake);

		}
		return valid;
	}

	/**
	 * Compares the trimmed texts with TextUtils.equals and shakes both fields on a mismatch.
	 */
	boolean checksamepassword() {

		boolean valid = true;
		if (!TextUtils
				.equals(zapya_password.getText().toString().trim(),
						zapya_password_re.getText().toString().trim())) {

			valid = false;
			zapya_password.startAnimation(shake);
			zapya_password_re.startAnimation(shake);
		}
		return valid;
	}

	/**
	 * Takes a one-element password array and yields the Boolean from resetPassword; resultCode
	 * tells onPostExecute which failure happened.
	 */
	final class PasswordSetTask extends AsyncTask {

		int resultCode = RESULT_SUCCESS;

		@Override
		protected final Object doInBackground(Object... params) {
			return resetPassword((String[]) params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			// resetPassword only returns true or false, so this unboxing gets a value, and the
			// dialog is dismissed on either outcome.
			Boolean r = (Boolean) result;
			dialog.dismiss();
			if (r) {
				// This branch marks the account logged out and sends the logout broadcast, and it
				// does not finish this activity.
				if(isfromeAccoutManager){
					AccountHelper.setLoggedIn(
							RegistBySmsActivity2.this, false);
					Intent log_out = new Intent();
					log_out.setAction("com.brivanix.zapya.action.LOGOUT");
					sendBroadcast(log_out);
				}else
				{
				Intent intent = new Intent();
				// When isforgetpassword is set and the result is true, login has run and assigned
				// flag. New users get enabled false and go to profile setup, while returning users
				// go to the main tab.
				if (isforgetpassword && flag.enabled) {
					intent.setClass(RegistBySmsActivity2.this,
							MainTabActivity.class);

				} else {
					intent.setClass(RegistBySmsActivity2.this,
							UserBaseProfileActivity.class);

				}
				startActivity(intent);
				finish();
			}} else {

				// A network failure was already reported by the toast in resetPassword, so only
				// the password error shows a message here.
				if (resultCode == RESULT_PWDERROR) {
					Toast.makeText(RegistBySmsActivity2.this,
							R.string.password_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/**
		 * Order matters. The password is set first, then the forgot-password flow saves phone
		 * state 4, logs in and syncs relations. A VolleyError from login or sync logs out and reports a
		 * password error. A VolleyError from setPassword reports a network error with a toast.
		 */
		private final Boolean resetPassword(String... params) {
			String userId = dmUser.userId;
			try {
				String password = params[0];
				UserManager.setPassword(
						password, userId);
				if (isforgetpassword) {

					AccountHelper
							.saveAccount(RegistBySmsActivity2.this.getApplicationContext() ,PhoneNO,4);
				}
				if (dmUser != null && isforgetpassword) {
					// login
					try {
					flag = UserManager.getInstance().login(userId);

					// New users are stored as disabled, which sends them to
					// UserBaseProfileActivity after success.
					flag.enabled = dmUser.isNewUser() ? false : true;
					RelationManager.getInstance().syncRelations(dmUser.userId);
					
					} catch (VolleyError e) {
						// Logging out undoes a partly finished login before the failure is
						// reported as a password error.
						userManager.logout();
						resultCode = RESULT_PWDERROR;
						return false;

					}

				}

				return true;
			} catch (VolleyError e) {
				resultCode = RESULT_NETERROR;
				toast(ErrorMessages.getMessageId(e));
			}
			return false;
		}
	}

	private final int RESULT_PWDERROR = 1;
	private final int RESULT_SUCCESS = 0;
	private final int RESULT_NETERROR = 2;

	/**
	 * doInBackground only returns the UserManager singleton; all view work happens in
	 * onPostExecute on the main thread.
	 */
	final class ProfileLoadTask extends AsyncTask {
		
		String userId;

		public ProfileLoadTask(String userId) {
			
			this.userId = userId;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return UserManager.getInstance();
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((UserManager) result);
			UserManager manager = (UserManager) result;
			if(manager!=null){
				
			DmProfile profile = manager.getProfile();
			String name = profile.getNickName();

		
				// The default avatar set in initVlue stays in view until this URL loads.
				imageView.setImageUrl(profile.getAvatarUrl());
			
			// The nickname row is shown only for a non-empty name in the account-manager flow.
			if (!TextUtils.isEmpty(name)&& isfromeAccoutManager) {
				displayNameTextView.setVisibility(View.VISIBLE);
				displayNameTextView.setText(name);
			}
		}
		}
	}

}
