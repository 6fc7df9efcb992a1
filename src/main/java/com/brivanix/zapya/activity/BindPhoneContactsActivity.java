/*
 * Lets the user bind a phone number in two steps: request a verification code for the number they
 * typed, then send the number and that code to be bound. Each network step runs in an AsyncTask
 * off the UI thread, after a progress dialog is shown, and reports failures by posting toasts back
 * to the UI thread. A successful bind saves the account with type 4, sets the "isBindPhone"
 * preference and closes the screen. An agreement checkbox, checked at start, enables or disables
 * the code-request and submit controls together.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;

import org.json.JSONException;

/**
 * 绑定手机号
 */
public class BindPhoneContactsActivity extends DmBaseActivity implements View.OnClickListener {
	
	TextView mGetVerify;
	TextView mNext;
	private CheckBox agree_check;
	private TextView agreementView;
	Button okView;
	

	private EditText mPhoneNumber;
	private EditText mVerifyCode;

	private Animation shake;

	private DmUser user = new DmUser();

	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_contacts);
		initializeComponents();
		
	}

	/**
	 * Loads the shake animation used to flag bad input, then looks up the views and sets click
	 * handlers; the agreement text is wrapped in an HTML anchor so it shows as a link-style label,
	 * and its click is handled in onClick.
	 */
	private void initializeComponents() {
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mVerifyCode = (EditText) findViewById(R.id.verify_code);
		mGetVerify = (TextView) findViewById(R.id.get_verify_code);
		mGetVerify.setOnClickListener(this);
		mNext = (TextView) findViewById(R.id.next);
		mNext.setOnClickListener(this);
		agree_check = (CheckBox)findViewById(R.id.agree);
		// Starting checked means the code-request and submit controls begin enabled.
		agree_check.setChecked(true);
		agree_check.setOnCheckedChangeListener(new AgreeCheckedListener(this));
		agreementView = (TextView)findViewById(R.id.agreement);
		agreementView.setOnClickListener(this);
		String text = agreementView.getText()+"";
		String html = "<a href='#' style='color:#afafaf'>" + text + "</a>";
		agreementView.setText(Html.fromHtml(html));
		mBack = (Button)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		okView = (Button)findViewById(R.id.ok);
		okView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Both the "next" and "ok" views submit through next(); the agreement view opens a web
		// page with a VIEW intent, and back just closes the screen.
		switch (v.getId()) {
		case R.id.next:
			next();
			break;
		case R.id.get_verify_code:
			getVerifyCode();
			break;
		case R.id.agreement:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://download.appvendor.example/policy.html");   
			intent.setData(content_url);  
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			next();
		default:
			break;
		}
	}

	/**
	 * The value read into password is the phone number field. Only the verification code is
	 * checked for emptiness here; BindPhoneTask later trims the number to its last 11 characters.
	 */
	private void next(){
		String password = mPhoneNumber.getText().toString();
		String code = mVerifyCode.getText().toString();
		if (TextUtils.isEmpty(code)) {
			mVerifyCode.startAnimation(shake);
		} else {
			showDefaultDialog(R.string.validating_phone_hint);
			new BindPhoneTask(password, code).execute();
		}
	}

	private void getVerifyCode() {

		if (checkValid()) {
			// The pattern accepts an optional leading plus followed only by digits, so
			// "+8613812345678" passes while "138 1234" fails.
			if(mPhoneNumber.getText().toString().matches("\\+?\\d+"))
			{
			  showDefaultDialog(R.string.forget_password_dialog);
			  new VerifyCodeTask().execute();
			}else{
				
				toast(R.string.phone_num_invalid);
				
			}
			
		}
	}

	/**
	 * Clears any earlier error, then runs both checks; either failure leaves valid false. Empty
	 * input fails both and gets the enter_phone_number toast, while a number containing a space
	 * gets the check_phone_no toast instead.
	 */
	protected boolean checkValid() {
		boolean valid = true;
		mPhoneNumber.setError(null);
		if (mPhoneNumber.getText().toString().trim().length() <= 0) {
			valid = false;
			mPhoneNumber.startAnimation(shake);
		}
		if (!mPhoneNumber.getText().toString().matches("\\+?\\d+")) {
			if (mPhoneNumber.getText().toString().contains(" ")) {
				valid = false;
				toast(R.string.check_phone_no);
			} else {
				valid = false;
				mPhoneNumber.startAnimation(shake);
				toast(R.string.enter_phone_number);
			}

		}
		return valid;
	}

	final class BindPhoneTask extends AsyncTask<Object, Integer, Boolean> {
		public BindPhoneTask(String phone, String verifyCode) {
			this.phone = phone;
			this.verifyCode = verifyCode;
		}

		String phone;
		String verifyCode;

		@Override
		protected Boolean doInBackground(Object... params) {
			return bindPhone();
		}

		/**
		 * Returns false after an API or JSON error and true otherwise. Because this runs on the
		 * worker thread, the failure toasts are posted with runOnUiThread.
		 */
		private Boolean bindPhone() {
			try {
				AccountUtil mAccountUtil = new AccountUtil(BindPhoneContactsActivity.this);
				// Only the last 11 digits are sent to the server
				if (phone.length() > 11) {
					// For example "+8613812345678" (14 characters) becomes substring(3, 14), which
					// is "13812345678".
					phone = phone.substring(phone.length() - 11, phone.length());
				}
				mAccountUtil.bindPhone(UserManager.getInstance().getProfile().getNickName(), phone, verifyCode);
			} catch (ApiException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toast(R.string.bind_faild_msg);
					}
				});
				return false;
			} catch (final JSONException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toast(getString(R.string.bind_faild_msg) + ":" + e.getLocalizedMessage());
					}
				});
				return false;
			}
			return true;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// The dialog is dismissed whatever the result. Only on success is the trimmed phone
			// saved as account type 4, the type BindSuccessActivity uses for phone in isBound and
			// removeBindAccount.
			dismissDefaultDialog();
			if (result) {
				AccountUtil.saveAccount(BindPhoneContactsActivity.this, phone,4);
                
				SharedPreferences preferences=PrefsManager.getInstance().getPreferences();
				SharedPreferences.Editor edit=preferences.edit();
				edit.putBoolean("isBindPhone",true);
				// commit writes the flag synchronously, so it is stored before finish() closes the
				// screen.
				edit.commit();
				if (agree_check.isChecked())
					mGetVerify.setEnabled(true);
				finish();
			}
		}

	}

	final class VerifyCodeTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			return requestVerifyCode();
		}

		private Boolean requestVerifyCode() {
			
			String phoneNum = mPhoneNumber.getText().toString().trim();
			// user.account keeps the full trimmed number; only the request gets the shortened
			// one.
			user.account = phoneNum;
			try {
				if (phoneNum.length() > 11) {
					phoneNum = phoneNum.substring(phoneNum.length() - 11, phoneNum.length());

				}
				UserManager userManager = UserManager.getInstance();
				userManager.requestVerifyCode(phoneNum);
			} catch (ApiException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						toast(R.string.get_verify_faild_msg);
					}
				});
				// The dialog is dismissed here on failure because onPostExecute dismisses it only
				// on success.
				dismissDefaultDialog();
				return false;
			}
			return true;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			if (result) {
				dismissDefaultDialog();
				// After a code arrives, the request button stays disabled unless the agreement box
				// is unchecked and checked again. Submit is enabled only if the agreement is
				// checked and the number is non-empty.
				mGetVerify.setEnabled(false);
				if (agree_check.isChecked()&&mPhoneNumber.getText().toString().trim().length()>0) {
				   mNext.setEnabled(true);
				   okView.setEnabled(true);
				}
			}

		}

	}

	/**
	 * Holds an explicit reference to the activity and toggles all three controls as one. Checking
	 * the box re-enables the code-request button even after a successful request disabled it.
	 */
	static final class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final BindPhoneContactsActivity activity;

		AgreeCheckedListener(BindPhoneContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!isChecked) {
				activity.mGetVerify.setEnabled(false);
				activity.mNext.setEnabled(false);
				activity.okView.setEnabled(false);
			} else {
				activity.mGetVerify.setEnabled(true);
				activity.mNext.setEnabled(true);
				activity.okView.setEnabled(true);
			}
		}
	}

}
