/*
 * Lets a user set a password for an account that arrives as "USER" JSON in the intent, together
 * with a phone number and two mode flags. onClick checks that both fields hold 6 to 16 characters
 * after trimming and that they match. It then shows a progress dialog and runs PasswordSaveTask,
 * which calls UserManager.setPassword off the main thread. In forget-password mode the task also
 * saves the account, makes dmUser current, stores its profile state in flag and reloads relations.
 * onPostExecute dismisses the dialog and picks the next step from the mode flags and flag. In
 * account-manager mode ProfileLoadTask fills in the avatar and display name.
 */
package com.brivanix.zapya.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.sns.AccountUtil;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.DmEditText;
import com.brivanix.zapya.util.BitmapUtil;

import org.json.JSONException;

public class RegistBySmsActivity2 extends DmBaseActivity implements View.OnClickListener {
	
	private static final String TAG = RegistBySmsActivity2.class.getSimpleName();
	
	private ImageView imageView;
	private DmEditText zapya_password;
	private DmEditText zapya_password_re;
	private TextView zapya_user_id;
	private TextView zapya_user_des;
	/**
	 * Built from the "USER" extra; its userId feeds the ID label, ProfileLoadTask and setPassword.
	 */
	DmUser dmUser;
	Bitmap deBitmap;
	String PhoneNO;
	TextView displayNameTextView;       // 昵称(username)
	TextView headText;
	ImageView nextImage;
	Animation shake;
	com.brivanix.library.common.util.DmJsonObject jsonObject;
	private Button password_next;
	private CheckBox show_password;
	private RelativeLayout headlayout;
	private UserManager userManager = UserManager.getInstance();
	/**
	 * Written by savePassword on the background thread, only in forget-password mode, and read in
	 * onPostExecute.
	 */
	UserManager.UserProfileState flag;
	/**
	 * Created in onClick just before PasswordSaveTask starts, and dismissed in its onPostExecute.
	 */
	ProgressDialog dialog;
	boolean isforgetpassword = false;
	boolean isfromeAccoutManager;
	private View view;
	/**
	 * Error codes that PasswordSaveTask leaves in errorCode. Only RESULT_PWDERROR gets its own
	 * toast. Network errors are reported through ErrorToastRunnable instead.
	 */
	private final int RESULT_PWDERROR = 1;
	private final int RESULT_SUCCESS = 0;
	private final int RESULT_NETERROR = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regist_by_phone2);
		this.initVlue();
	}

	private void initVlue() {
		// The bundled default avatar stays in imageView unless ProfileLoadTask finds a real
		// avatar.
		deBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kuaina_nearby_avatar_default);
		Intent intent = getIntent();
		String jsondata = intent.getStringExtra("USER");
		PhoneNO = intent.getStringExtra("PHONENO");
		isforgetpassword = intent.getBooleanExtra("IS_FORGET_PD", false);
		isfromeAccoutManager = intent.getBooleanExtra("isfromAccout", false);
		view = findViewById(R.id.setpassword_layout);
		headText = (TextView) view.findViewById(R.id.back_title);
		nextImage = (ImageView) view.findViewById(R.id.add_friend_contact);
		// The header's right-hand image acts as a done button; onClick runs the same save flow for
		// it as for password_next.
		nextImage.setVisibility(View.VISIBLE);
		nextImage.setImageResource(R.drawable.regist_done_button);
		nextImage.setOnClickListener(this);
		headText.setText(R.string.set_password_title);
		headlayout = (RelativeLayout) findViewById(R.id.sns_head);
		if (isfromeAccoutManager) {
			headlayout.setVisibility(View.VISIBLE);
		}
		displayNameTextView = (TextView) findViewById(R.id.user_nick_name);
		zapya_user_id = (TextView) findViewById(R.id.zapya_user_id);
		// If the "USER" JSON fails to parse, dmUser stays null and the screen still builds. Later
		// uses of dmUser.userId rely on a parsable user.
		try {
			jsonObject = new com.brivanix.library.common.util.DmJsonObject(jsondata);
			dmUser = new DmUser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		zapya_user_des = (TextView) findViewById(R.id.zapya_user_des);
		if (dmUser != null) {
			if (isfromeAccoutManager) {
				zapya_user_id.setVisibility(View.VISIBLE);
				zapya_user_id.setText(String.format(getResources().getString(R.string.vip_zapya_id), dmUser.userId));
			}
		}
		if (PhoneNO != null) {
			zapya_user_des.setText(String.format(getResources().getString(R.string.regist_by_phone_des), PhoneNO));
		}
		imageView = (ImageView) findViewById(R.id.sns_friend_thum);
		imageView.setImageBitmap(deBitmap);
		zapya_password = (DmEditText) findViewById(R.id.zapya_password);
		zapya_password_re = (DmEditText) findViewById(R.id.zapya_password_re);
		// Both fields start with their text visible, and the checkbox listener below switches
		// between the two modes.
		passwordVisible();
		show_password = (CheckBox) findViewById(R.id.show_password);
		show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordVisible();
				} else {
					passwordInvisible();
				}
			}
		});
		password_next = (Button) findViewById(R.id.password_next);
		password_next.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		if (isfromeAccoutManager) {
			// Only account-manager mode loads the profile, and it uses the parsed user's id.
			new ProfileLoadTask(dmUser.userId).execute();
		}
	}

	/**
	 * Masks every character of both fields; passwordVisible instead shows the text and only hides
	 * line breaks.
	 */
	final void passwordInvisible() {
		zapya_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		zapya_password_re.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	final void passwordVisible() {
		zapya_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		zapya_password_re.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

	}

	/**
	 * Both fields are checked, so either or both can shake at once. Example: "  abc12  " trims to
	 * "abc12", which has 5 characters and fails; "abc123" passes. The whole string must match, so
	 * 17 characters also fail.
	 */
	protected boolean checkValidAll() {
		boolean valid = true;
		zapya_password.setError(null);
		zapya_password_re.setError(null);
		if (!(zapya_password.getText().toString().trim().length() > 0) || !(zapya_password.getText().toString().trim().matches(".{6,16}"))) {
			Toast.makeText(this, R.string.username_require, Toast.LENGTH_SHORT);
			zapya_password.startAnimation(shake);
			valid = false;
		}
		if (!zapya_password_re.getText().toString().trim().matches(".{6,16}")) {
			Toast.makeText(this, R.string.password_require, Toast.LENGTH_SHORT);
			zapya_password_re.startAnimation(shake);
			valid = false;
		}
		return valid;
	}

	/**
	 * Compares trimmed text, the same form that is later sent to setPassword. On a mismatch both
	 * fields shake.
	 */
	boolean checksamepassword() {
		if (TextUtils.equals(zapya_password.getText().toString().trim(), zapya_password_re.getText().toString().trim())) {
			return true;
		}
		zapya_password.startAnimation(shake);
		zapya_password_re.startAnimation(shake);
		return false;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.password_next:
				if (!checkValidAll()) {
					Toast.makeText(this, getString(R.string.password_not_regex), Toast.LENGTH_SHORT).show();
					return;
				}
				if (checksamepassword()) {
					dialog = ProgressDialog.show(this, getResources().getString(R.string.bind_wait_title), getResources()
							.getString(R.string.bind_waiting));
					// The text is trimmed here, as the checks above compared trimmed
					// text.
					String password = zapya_password.getText().toString().trim();
					new PasswordSaveTask().execute(password);
				} else {
					Toast.makeText(RegistBySmsActivity2.this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.add_friend_contact:
				if (!checkValidAll()) {
					Toast.makeText(this, getString(R.string.password_not_regex), Toast.LENGTH_SHORT).show();
					return;
				}
				if (checksamepassword()) {
					// Same as the password_next branch, except the dialog has an empty title.
					dialog = ProgressDialog.show(this, "", getResources().getString(R.string.bind_waiting));
					String password = zapya_password.getText().toString().trim();
					new PasswordSaveTask().execute(password);
				} else {
					Toast.makeText(RegistBySmsActivity2.this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存密码
	 * 
	 */
	final class PasswordSaveTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Stays 0 on success, becomes RESULT_NETERROR when setPassword throws, and RESULT_PWDERROR
		 * when switching the user fails after the password was set.
		 */
		int errorCode = 0;

		@Override
		protected final Boolean doInBackground(String... paramsUnused) {
			// Only the first string, the trimmed password, is used.
			return savePassword(paramsUnused);
		}

		@Override
		protected final void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// Dismissed before any branch so the dialog closes on every outcome.
			dialog.dismiss();
			if (result) {
				// In account-manager mode the user is marked logged out and a logout broadcast is
				// sent; this branch does not finish the activity.
				if (isfromeAccoutManager) {
					AccountUtil.setLoggedIn(RegistBySmsActivity2.this, false);
					Intent intent = new Intent();
					intent.setAction("com.brivanix.nana.action.LOGOUT");
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					// Forget-password mode with a complete profile goes to the main tabs. Every
					// other success, including a new registration, goes to the profile screen.
					if (isforgetpassword && flag.profileComplete) {
						intent.setClass(RegistBySmsActivity2.this, MainTabActivity.class);
					} else {
						intent.setClass(RegistBySmsActivity2.this, UserProfileBaseActivity.class);
					}
					RegistBySmsActivity2.this.startActivity(intent);
					RegistBySmsActivity2.this.finish();
				}
			} else if (errorCode == RESULT_PWDERROR) {
				Toast.makeText(RegistBySmsActivity2.this, R.string.password_error, Toast.LENGTH_SHORT).show();
			}
		}

		private Boolean savePassword(final String... params) {
			boolean result = true;
			String zapyaId = dmUser.userId;

			try {
				UserManager.getInstance();
				// If this throws ApiException, the account save and the user switch are skipped,
				// and the task returns false with RESULT_NETERROR.
				UserManager.setPassword(params[0], zapyaId);
				if (isforgetpassword) {
					AccountUtil.saveAccount(getApplicationContext(), PhoneNO, 4);
				}
				if (dmUser != null) {
					if (isforgetpassword) {
						// The password is already set at this point. A failure here logs the user
						// out and returns RESULT_PWDERROR, so onPostExecute shows password_error.
						try {
							userManager.setCurrentUser(dmUser);
							flag = userManager.getProfileState(dmUser.userId);
							RelationManager.getInstance().reload();
						} catch (ApiException e) {
							userManager.logout();
							e.printStackTrace();
							errorCode = RESULT_PWDERROR;
							return false;
						}

					}

				}

			} catch (ApiException e) {
				// doInBackground runs off the main thread, so the error toast is posted to the UI
				// thread.
				runOnUiThread(new ErrorToastRunnable(RegistBySmsActivity2.this, e));
				result = false;
				errorCode = RESULT_NETERROR;

			}

			return result;
		}
	}

	/**
	 * Posts an ErrorToastRunnable carrying the given message to the UI thread.
	 */
	private void toasterror(final String msg) {
		runOnUiThread(new ErrorToastRunnable(this, msg));
	}

	
	/**
	 * 获得自己的头像
	 */
	final class ProfileLoadTask extends AsyncTask {
		String zapyaId;

		public ProfileLoadTask(String zapyaId) {
			this.zapyaId = zapyaId;
		}

		@Override
		protected final UserManager doInBackground(Object... paramsUnused) {
			return UserManager.getInstance();
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute((UserManager) result);
			UserManager userManager = (UserManager) result;
			if (userManager != null) {
				DmProfileV2 dmProfileV2 = userManager.getProfile();
				Bitmap bitmap = userManager.getAvatar();
				String readName = dmProfileV2.getDisplayName();

				if (bitmap != null) {
					// BitmapUtil reshapes the avatar before it replaces the default image.
					imageView.setImageBitmap(BitmapUtil.toAvatarBitmap(bitmap, false));
				}
				if (!TextUtils.isEmpty(readName)) {
					// The name is shown only in account-manager mode and only when it is
					// non-empty.
					if (isfromeAccoutManager) {
						displayNameTextView.setVisibility(View.VISIBLE);
						displayNameTextView.setText(readName);
					}

				}
			}
		}
	}
}
