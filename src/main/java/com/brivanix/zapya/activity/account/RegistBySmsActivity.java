/*
 * Runs the phone-number sign-up screen. The user types a mobile number, ticks the agreement box,
 * asks for a verification code and then submits the number with that code. Clicks go through
 * onClick, which checks the input with checkValid or checkValidAll and isMobileNO before any work
 * starts. PhoneCheckTask asks UserManager about the number and opens VerificationCodeActivity when
 * the answer is true. LoginTask signs in with the code and passes the user on to
 * RegistBySmsActivity2. Both tasks share the dialog field, which is shown before execute and
 * dismissed in onPostExecute, and both cut the number to its last 11 characters before calling the
 * server.
 */
package com.brivanix.zapya.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class RegistBySmsActivity extends DmBaseActivity implements View.OnClickListener {
	static final String TAG = RegistBySmsActivity.class.getSimpleName();
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.zapya_id)
	EditText zapya_id;
	@InjectView(R.id.verification_code)
	private EditText verification_code;
	@InjectView(R.id.back)
	private View back;
	@InjectView(R.id.done)
	private View okButton;
	@InjectView(R.id.agreement)
	private TextView xieyi;
	@InjectView(R.id.agree)
	CheckBox agree;
	@InjectView(R.id.login)
	private Button login;
	@InjectView(R.id.get_verification_code)
	Button get_verification_code;
	/**
	 * Holds the number read by the last done or get-code click; on the get-code path it is already
	 * cut to its last 11 characters.
	 */
	String phoneNO;
	Animation shake;
	private UserManager userManager = UserManager.getInstance();

	boolean codeflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_by_phone);
		initValue();
	}

	/**
	 * Called once from onCreate after setContentView, so every injected view exists before
	 * listeners are attached.
	 */
	private void initValue() {
		codeTimer = new CodeCountDownTimer();
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		title.setText(R.string.enter_phone_number);
		back.setOnClickListener(this);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(this);
		String phone = CommonUtil.getPhoneNumber();
		if (phone != null && !phone.equals("")) {
			zapya_id.setText(phone);
		}
		get_verification_code.setOnClickListener(this);
		// Keeps the get-code button enabled exactly while the agreement box is ticked.
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					get_verification_code.setEnabled(false);
				} else {
					get_verification_code.setEnabled(true);
				}
			}
		});
		xieyi.setOnClickListener(this);
		// Wraps the label's current text in a link so it looks clickable; the click itself is
		// handled by the agreement case in onClick.
		xieyi.setText(Html.fromHtml("<a href='#' style='color:#afafaf'>" + xieyi.getText() + "</a>"));
		login.setOnClickListener(this);
		zapya_id.addTextChangedListener(new PhoneTextWatcher(this));
		// Checks the number as soon as the field loses focus and only warns (toast plus shake); it
		// blocks nothing.
		zapya_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String phone = zapya_id.getText().toString();
					boolean ret = isMobileNO(phone);
					if (!ret) {
						toast(R.string.phone_num_invalid);
						zapya_id.startAnimation(shake);
					}
				}
			}
		});
	}

	/**
	 * Only getDialog assigns this; the lifecycle overrides dismiss it when set.
	 */
	private Dialog dialogs;
	/**
	 * Shared by PhoneCheckTask and LoginTask: each click replaces it with a new progress dialog,
	 * and the finishing task dismisses whichever one is current.
	 */
	DmProgressDialog dialog;

	@Override
	public void onClick(View v) {
		String phone;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Unlike the get-code path, this path starts no task; it only asks for confirmation
		// through getAuthCodeDialog with the checked number.
		case R.id.done:
			if (checkValid()) {
				phoneNO = zapya_id.getText().toString();
				boolean ret = isMobileNO(phoneNO);
				if (!ret) {
					toast(R.string.phone_num_invalid);
					zapya_id.startAnimation(shake);
				} else {
					String strvercode = getResources().getString(R.string.alert_dialog_vercode);
					getAuthCodeDialog(strvercode, phoneNO);
				}
			}
			break;
		case R.id.agreement:
			Intent pintent = new Intent();
			pintent.setAction("android.intent.action.VIEW");
			pintent.setData(Uri.parse("http://download.example/policy.html"));
			startActivity(pintent);
			break;
		case R.id.get_verification_code:
			if (checkValid()) {
				phone = zapya_id.getText().toString();
				boolean b = isMobileNO(phone);
				if (!b) {
					toast(R.string.phone_num_invalid);
					zapya_id.startAnimation(shake);
				} else {
					// Checked before the progress dialog is shown, so with no network only a toast
					// appears and no task starts.
					boolean isnetconnect = CommonUtil.isNetworkAvailable();
					if (!isnetconnect) {
						Toast.makeText(RegistBySmsActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
						return;
					}
					phoneNO = zapya_id.getText().toString();
					// keep only the last 11 digits (drops a +86 / 86 prefix)
					if (phoneNO.length() > 11) {
						// Example: "+8613800000000" has 14 characters, so substring(3, 14) leaves
						// "13800000000"; an 11-character number is unchanged.
						phoneNO = phoneNO.substring(phoneNO.length() - 11, phoneNO.length());
					}
					dialog = new DmProgressDialog(this);
					dialog.setMessage(getResources().getString(R.string.forget_password_dialog));
					// Cancelling only closes the dialog; the task keeps running and its
					// onPostExecute still acts on the result.
					dialog.setCancelable(true);
					dialog.show();
					new PhoneCheckTask(phoneNO).execute();
				}
			}
			break;
		case R.id.login:
			if (checkValidAll()) {
				dialog = new DmProgressDialog(this);
				dialog.setMessage(getResources().getString(R.string.processing));
				dialog.setCancelable(true);
				dialog.show();
				new LoginTask().execute();
			}
			break;
		}
	}

	/**
	 * Builds a new overlay each call and replaces the field; the message is a fixed string,
	 * whatever which holds.
	 */
	public Dialog getDialog(String which) {
		dialogs = new Dialog(this, R.style.DmSmsContentOverlay);
		View view = LayoutInflater.from(this).inflate(R.layout.common_waiting_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(getResources().getString(R.string.login_sns_type_other));
		dialogs.setContentView(view);
		return dialogs;
	}

	/**
	 * Both checks always run, so the user can see two toasts at once; the result is true only for
	 * a non-empty trimmed number with the box ticked. Format is checked separately by isMobileNO.
	 */
	protected boolean checkValid() {
		boolean isvalid = true;
		zapya_id.setError(null);
		verification_code.setError(null);

		String temp_password = zapya_id.getText().toString().trim();
		if (temp_password.length() <= 0) {
			Toast.makeText(RegistBySmsActivity.this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
			zapya_id.startAnimation(shake);
			isvalid = false;
		}
		boolean isAgree = agree.isChecked();
		if (!isAgree) {
			Toast.makeText(RegistBySmsActivity.this, R.string.agree_xieyi, Toast.LENGTH_SHORT).show();
			isvalid = false;
		}
		return isvalid;
	}

	/**
	 * Same rules as checkValid plus a non-empty trimmed verification code; each failing field
	 * shakes on its own.
	 */
	protected boolean checkValidAll() {
		boolean isvalid = true;
		zapya_id.setError(null);
		verification_code.setError(null);

		String temp_password = zapya_id.getText().toString().trim();
		if (temp_password.length() <= 0) {
			Toast.makeText(RegistBySmsActivity.this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
			zapya_id.startAnimation(shake);
			isvalid = false;
		}
		String password = verification_code.getText().toString().trim();
		if (password.length() <= 0) {
			Toast.makeText(RegistBySmsActivity.this, R.string.password_require, Toast.LENGTH_SHORT).show();
			verification_code.startAnimation(shake);
			isvalid = false;
		}
		boolean isAgree = agree.isChecked();
		if (!isAgree) {
			Toast.makeText(RegistBySmsActivity.this, R.string.agree_xieyi, Toast.LENGTH_SHORT).show();
			isvalid = false;
		}
		return isvalid;
	}

	// 11-digit mobile number starting with 1, optionally prefixed by 86 or +86
	public static boolean isMobileNO(String mobiles) {
		// matches() must cover the whole string, so "13800000000", "8613800000000" and
		// "+8613800000000" pass, while "23800000000", a 10-digit number or one with spaces fails.
		Pattern p = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause, destroy and finish so the overlay does not stay on screen after the
		// activity leaves the foreground.
		if (dialogs != null) {
			dialogs.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogs != null) {
			dialogs.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (dialogs != null) {
			dialogs.dismiss();
		}
	}

	/**
	 * Takes the already-cut number for the intent extra, while the background check reads the
	 * field again.
	 */
	final class PhoneCheckTask extends AsyncTask<Void, Void, Boolean> {

		String phone;

		public PhoneCheckTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			return checkRegistered();
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result) {
				Intent intent = new Intent(RegistBySmsActivity.this, VerificationCodeActivity.class);
				intent.putExtra("phoneNO", phone);
				startActivity(intent);
			}
		}

		/**
		 * Runs on the background thread. It returns true only when checkPhone reports true; a
		 * false answer or any VolleyError gives false.
		 */
		private Boolean checkRegistered() {
			String phone = zapya_id.getText().toString();
			if (phone.length() > 11) {
				phone = phone.substring(phone.length() - 11, phone.length());
			}
			DmUser user = new DmUser();

			user.account = phone;
			Boolean isRegistered = false;
			try {
				boolean exist = userManager.checkPhone(user.account);
				if (exist) {
					isRegistered = true;
				}
			} catch (VolleyError e) {
				// Error code 7 shows user_exist and opens LoginByPhone with the constructor's
				// number; false is still returned, so onPostExecute opens nothing more.
				if (e.errorCode == 7) {
					toast(R.string.user_exist);
					Intent intent = new Intent(RegistBySmsActivity.this, LoginByPhone.class);
					intent.putExtra("phoneNO", this.phone);
					startActivity(intent);
				} else {
					toast(ErrorMessages.getMessage(e));
				}
			}
			return isRegistered;
		}
	}

	public void getAuthCodeDialog(String message, String phone) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_dialog_vercode_suer), new SendCodeConfirmListener(this, phone))
				.setNegativeButton(getResources().getString(R.string.alert_dialog_vercode_cancle), new SendCodeCancelListener(this, phone)).show();
	}

	/**
	 * phone and code are filled in by doLogin on the background thread and read in onPostExecute
	 * to pass to the next screen.
	 */
	private final class LoginTask extends AsyncTask<Void, Void, DmUser> {

		String phone;
		String code;

		@Override
		protected final DmUser doInBackground(Void... params) {
			return doLogin();
		}

		@Override
		protected final void onPostExecute(DmUser result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// On success this screen finishes, so going back from RegistBySmsActivity2 does not
			// return here.
			if (result != null) {
				final Intent intent = new Intent(RegistBySmsActivity.this, RegistBySmsActivity2.class);
				intent.putExtra("USER", result.toString());
				intent.putExtra("PHONENO", phone);
				intent.putExtra("CODE", code);
				intent.putExtra("IS_FORGET_PD", false);
				startActivity(intent);
				finish();
			} else {
				toast(R.string.phone_or_vercode_error);
			}

		}

		/**
		 * Reads both fields, cuts the number to its last 11 characters and signs in with it; null
		 * comes back when the server gives no user or throws.
		 */
		private DmUser doLogin() {
			phone = zapya_id.getText().toString().trim();
			if (phone.length() > 11) {
				phone = phone.substring(phone.length() - 11, phone.length());
			}
			code = verification_code.getText().toString().trim();
			DmUser je = null;
			try {
				je = UserManager.getInstance().loginByCode(phone, code);
				if (je != null) {
					// The account returned by the server becomes the current account in
					// RelationManager before the user reaches onPostExecute.
					RelationManager.getInstance().setCurrentAccount(je.account);
					new UserInfoTask(je.account, phone);
				}
			} catch (VolleyError e) {
				// Code 10 maps to err_invalid_parameter and every other error to ErrorMessages; je
				// stays null, so onPostExecute then also shows phone_or_vercode_error.
				if (e.errorCode == 10) {
					toast(R.string.err_invalid_parameter);
				} else {
					toast(ErrorMessages.getMessage(e));
				}
			}
			return je;

		}

	}

	/**
	 * Binds the phone through AccountHelper with an empty first argument, passing the two
	 * constructor values as the second and third.
	 */
	public final class UserInfoTask extends AsyncTask<Void, Void, Void> {
		String phone;
		String code;

		public UserInfoTask(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}

		@Override
		protected final Void doInBackground(Void... params) {
			AccountHelper accountHelper = new AccountHelper(RegistBySmsActivity.this);
			accountHelper.bindPhone("", phone, code);
			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	CodeCountDownTimer codeTimer;

	/**
	 * Counts down 60 seconds in one-second ticks and drives the get-code button's label.
	 */
	final class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer() {
			super(60 * 1000, 1000);
		}

		@Override
		public final void onFinish() {
			// Re-enables the button and restores the plain label once the countdown ends.
			get_verification_code.setEnabled(true);
			get_verification_code.setText(getResources().getString(R.string.obtain_verification_code));
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time: at 45999 ms the label becomes the plain
			// text followed by " 45".
			get_verification_code.setText(getResources().getString(R.string.obtain_verification_code) + " " + (millisUntilFinished / 1000));
		}

	}

	public static com.weibo.sdk.android.Oauth2AccessToken accessToken = null;

}
