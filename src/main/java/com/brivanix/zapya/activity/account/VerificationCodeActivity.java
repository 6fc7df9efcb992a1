/*
 * Lets the user type a four-digit code for the phone number passed in the launching intent and log
 * in with it. The next button and the done text both validate the code, show a progress dialog and
 * run VerifyCodeTask in the background. That task logs in, records the user id and account on
 * success, and reports errors through the base class toast. When a user comes back, the activity
 * starts SendCodeTask for the same phone, opens UserBaseProfileActivity and finishes itself.
 */
package com.brivanix.zapya.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.UserBaseProfileActivity;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.ui.DmEditText;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class VerificationCodeActivity extends DmBaseActivity implements View.OnClickListener {

	private static final String TAG = VerificationCodeActivity.class.getSimpleName();

	@InjectView(R.id.forget_password2_next_btn)
	private Button forgetPdNextButton;
	@InjectView(R.id.forget_password_verif)
	private DmEditText verfEdittext;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.done)
	private TextView okButton;

	/**
	 * Read once in onCreate from the "phoneNO" extra and handed to each VerifyCodeTask; it is null
	 * if the extra is absent.
	 */
	String phoneNum;

	private UserManager userManager = UserManager.getInstance();
	Animation shake;

	@InjectView(R.id.back)
	private ImageView btcImageView;

	/**
	 * Replaced on each accepted click and dismissed by VerifyCodeTask.onPostExecute, so it must be
	 * assigned before the task is executed.
	 */
	DmProgressDialog dialog;
	DmUser dmUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password2);
		phoneNum = getIntent().getStringExtra("phoneNO");
		init();
	}

	private void init() {
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		forgetPdNextButton.setOnClickListener(this);
		title.setText(R.string.verf_code_title);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(this);
		
		btcImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once before the switch so both submit branches validate the same text.
		String verf = verfEdittext.getText().toString();
		switch (v.getId()) {
		case R.id.forget_password2_next_btn:
			// Rejected input, such as "123" or "12a4", only shakes the field.
			if (!isMobileNO(verf)) {
				verfEdittext.startAnimation(shake);
			} else {
				if (CommonUtil.isNetworkAvailable()) {
					dialog = new DmProgressDialog(this);
					dialog.setMessage(getResources().getString(R.string.forget_password_waiting));
					dialog.setCancelable(true);
					dialog.show();
					new VerifyCodeTask(phoneNum).execute(verfEdittext.getText().toString());

				} else {
					Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case R.id.back:
			finish();
			break;
			
		case R.id.done:
			if (!isMobileNO(verf)) {
				verfEdittext.startAnimation(shake);
			} else {
				if (CommonUtil.isNetworkAvailable()) {
					dialog = new DmProgressDialog(this);
					dialog.setMessage(getResources().getString(R.string.forget_password_waiting));
					dialog.setCancelable(true);
					dialog.show();
					new VerifyCodeTask(phoneNum).execute(verfEdittext.getText().toString());

				} else {
					Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Runs AccountHelper.sendCode off the main thread with the current user id, the phone and an
	 * empty string; the result is discarded.
	 */
	final class SendCodeTask extends AsyncTask<Object, Void, Object> {

		String phone;

		public SendCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			new AccountHelper(VerificationCodeActivity.this).sendCode(UserManager.getCurrentUserId(),
					phone, "");
			return null;
		}

	}

	private final class VerifyCodeTask extends AsyncTask<String, Void, Object> {
		String phone;

		@Override
		protected final Object doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected final void onPostExecute(Object u) {
			DmUser info = (DmUser) u;
			super.onPostExecute(info);
			dialog.dismiss();
			if (info != null) {
				new SendCodeTask(phone).execute();
				Intent intent = new Intent(VerificationCodeActivity.this,
						UserBaseProfileActivity.class);
				startActivity(intent);
				finish();
			}
		}

		public VerifyCodeTask(String phone) {
			super();
			this.phone = phone;
		}

		/**
		 * Runs on the background thread. A VolleyError is caught here and shown through toast,
		 * which posts to the UI thread. The field is then returned unchanged, so a first failed
		 * attempt yields null.
		 */
		private DmUser login(String... params) {
			try {
				dmUser = UserManager.getInstance().loginByCode(phone, params[0]);
				if(dmUser != null){
					RelationManager.getInstance().setCurrentUserId(dmUser.userId);
					AccountHelper.setLoggedIn(VerificationCodeActivity.this,true);
					AccountHelper.saveAccount(getApplicationContext(), phone,4);
				}
			} catch (VolleyError error) {
				// Error code 10 gets its own resource message; every other code goes through
				// ErrorMessages.
				if(error.errorCode == 10){
					toast(R.string.canshubuzhengque);
				}else{
					toast(ErrorMessages.getMessage(error));
				}
			}
			return dmUser;
		}

	}

	// A verification code is exactly four digits.
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole input to fit, so "1234" passes while "12345" fails.
		Pattern p = Pattern.compile("[0-9]{4}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
