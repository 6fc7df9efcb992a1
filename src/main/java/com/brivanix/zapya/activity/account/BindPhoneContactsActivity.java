/*
 * Binds a phone number to the current user in two steps: request a verification code for the
 * number, then submit the number with that code. getVerifyCode validates the input and runs
 * CheckPhoneTask, which asks the server to send the code. next runs BindPhoneTask, which binds the
 * number and, on success, saves the account and finishes with a success extra. Both tasks share
 * the dialog field, and the agreement checkbox enables or disables both buttons. Numbers longer
 * than 11 characters are cut to their last 11 before sending.
 */
package com.brivanix.zapya.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import roboguice.inject.InjectView;

public class BindPhoneContactsActivity extends DmBaseActivity implements
		OnClickListener {

	@InjectView(R.id.get_verify_code)
	TextView mGetVerify;
	@InjectView(R.id.phone_number)
	private EditText mPhoneNumber;
	@InjectView(R.id.verify_code)
	private EditText mVerifyCode;
	@InjectView(R.id.next)
	TextView mNext;
	@InjectView(R.id.agree)
	private CheckBox agree_check;

	@InjectView(R.id.agreement)
	private TextView agreementView;
	@InjectView(R.id.back)
	private ImageView mBack;
	@InjectView(R.id.title)
	private TextView title;
	/**
	 * Only its account is ever set, by CheckPhoneTask.
	 */
	private DmUser user = new DmUser();
	private Animation shake;
	private final String TAG = BindPhoneContactsActivity.class.getSimpleName();
	/**
	 * Shared by both flows: each start replaces it, and the finishing task dismisses whichever
	 * dialog is current.
	 */
	private DmProgressDialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_contacts);
		initializeComponents();
	}

	private void initializeComponents() {
		shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		mGetVerify.setOnClickListener(this);
		mNext.setOnClickListener(this);
		// The box starts checked, so both buttons start enabled; unchecking it disables both until
		// it is checked again.
		agree_check.setChecked(true);
		agree_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mGetVerify.setEnabled(true);
					mNext.setEnabled(true);
				}else {
					mGetVerify.setEnabled(false);
					mNext.setEnabled(false);
				}
			}
		});
		agreementView.setOnClickListener(this);
		// Wrapping the current label in an anchor makes it look like a link; clicks are handled in
		// onClick, not by the href.
		agreementView.setText(Html.fromHtml("<a href='#' style='color:#afafaf'>"
				+ agreementView.getText() + "</a>"));
		mBack.setOnClickListener(this);
		// Prefills the field with the device's own number when one is reported.
		mPhoneNumber.setText(CommonUtil.getPhoneNumber());
		title.setText(R.string.account_bind_phone_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:
			getVerifyCode();
			break;
		case R.id.agreement:
			Intent intent =new Intent();
	        intent.setAction("android.intent.action.VIEW");    
	        Uri content_url = Uri.parse("http://download.appmaker.example/policy.html");   
	        intent.setData(content_url);  
	        startActivity(intent);
			break;
		case R.id.next:
			next();
			break;
		case R.id.back:
			finish();
		default:
			break;
		}
	}

	private void next() {
		String phone = mPhoneNumber.getText().toString();
		String verifyCode = mVerifyCode.getText().toString();
		// Only the code is checked here; the phone field is passed as typed and shortened later
		// inside BindPhoneTask.
		if (TextUtils.isEmpty(verifyCode)) {
			mVerifyCode.startAnimation(shake);
			return;
		}
		if (CommonUtil.isNetworkAvailable()) {
			dialog =  new DmProgressDialog(this);
			dialog.setMessage(R.string.validating_phone_hint);
			dialog.setCancelable(true);
			dialog.show();
			new BindPhoneTask(phone, verifyCode).execute();
		} else {
			Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT)
			.show();
		}
		
	}

	private void getVerifyCode() {
		// checkValid shows its own shake or toast, so nothing more happens when it fails.
		if (checkValid()) {
			if (mPhoneNumber.getText().toString().matches("\\+?\\d+")) {
				if (CommonUtil.isNetworkAvailable()) {
					dialog =  new DmProgressDialog(this);
					dialog.setMessage(R.string.forget_password_dialog);
					dialog.setCancelable(true);
					dialog.show();
					new CheckPhoneTask().execute();
				} else {
					Toast.makeText(this, R.string.net_work_error,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				toast(R.string.phone_num_invalid);
			}
		} 
	}

	protected boolean checkValid() {
		boolean ret = true;
		// Clears any earlier error mark before validating again.
		mPhoneNumber.setError(null);
		if (mPhoneNumber.getText().toString().trim().length() <= 0) {
			mPhoneNumber.startAnimation(shake);
			ret = false;
		}
		// The pattern allows an optional leading plus and then digits only: "+123456" passes,
		// while "12 34" fails and, because it has a space, shows check_phone_no instead of
		// shaking.
		if (!mPhoneNumber.getText().toString().matches("\\+?\\d+")) {
			ret = false;
			if (mPhoneNumber.getText().toString().contains(" ")) {
				toast(R.string.check_phone_no);
			} else {
				mPhoneNumber.startAnimation(shake);
				toast(R.string.enter_phone_number);
			}

		}
		return ret;
	}
	private final class CheckPhoneTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected final void onPostExecute(Boolean result) {
			if (dialog!=null) {
				dialog.dismiss();
			}
			// On success the get-code button stays disabled so another code is not requested at
			// once; next is enabled only if the agreement is still checked and a number is
			// present.
			if (result) {
				mGetVerify.setEnabled(false);
				if (agree_check.isChecked() && mPhoneNumber.getText().toString().trim().length()>0) {
					mNext.setEnabled(true);
				}
			} else {
				Toast.makeText(BindPhoneContactsActivity.this,
						R.string.err_invalid_parameter, Toast.LENGTH_SHORT)
						.show();
				// On failure the get-code button is re-enabled so the user can retry.
				mGetVerify.setEnabled(true);
			}
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			return checkPhoneRegistered();
		}

		private Boolean checkPhoneRegistered() {
			String phone = mPhoneNumber.getText().toString().trim();
			user.account = phone;
			String newPhone = phone;
			// Only the last 11 digits are sent
			if (newPhone.length() > 11) {
				// For example, "+4412345678901" (14 characters) becomes "12345678901".
				newPhone = phone.substring(phone.length() - 11, phone.length());
			}
			try {
				UserManager um = UserManager.getInstance();
				// Returns the server's answer; a network error shows its message and reports
				// false.
				return UserManager.sendVerifyCode(newPhone);
			} catch (VolleyError e) {
				toast(ErrorMessages.getMessage(e));
				return false;
			}
		}

	}
	private final class BindPhoneTask extends AsyncTask<Void, Void, Boolean> {
		String phone;
		String code;

		public BindPhoneTask(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}
		@Override
		protected final void onPostExecute(Boolean result) {
			if (dialog!=null) {
				dialog.dismiss();
			}
			if (result) {
				// Saves the number under account type 4, the same type BindSuccessActivity checks
				// for phone binding.
				AccountHelper.saveAccount(BindPhoneContactsActivity.this, phone, 4);
				if (agree_check.isChecked()) {
					mGetVerify.setEnabled(true);
				}
				// The result code is 0, the value of RESULT_CANCELED, so callers must read the
				// "success" extra to see the outcome.
				setResult(0, new Intent().putExtra("success", true));
				finish();
			}
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			AccountHelper helper = new AccountHelper(BindPhoneContactsActivity.this);
			// The phone field is shortened in place, so onPostExecute saves the 11-character form.
			if (phone.length() > 11) {
				phone = phone.substring(phone.length() - 11, phone.length());
			}
			// False when there is no network or the bind fails, e.g. on a wrong code. The dialog
			// then closes and the screen stays open.
			if (CommonUtil.isNetworkAvailable()) {
				return helper.bindPhone(UserManager.getInstance().getProfile().getNickName(),
						phone, code);
			}
			return false;
		}
	}

}
