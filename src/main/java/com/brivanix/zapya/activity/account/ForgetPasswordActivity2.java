/*
 * Second step of password recovery: it takes the number passed in the "phoneNO" extra, reads a
 * four-digit code and asks the server to verify it. A valid code, with the network available,
 * shows a ProgressDialog and runs VerifyCodeTask. That task's background step calls
 * UserManager.verifyResetCode, and its UI step, when a user comes back, opens RegistBySmsActivity2
 * with the number, the IS_FORGET_PD flag and the user as JSON, then finishes this screen.
 */
package com.brivanix.zapya.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.ui.DmEditText;
import com.google.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class ForgetPasswordActivity2 extends DmBaseActivity implements View.OnClickListener {

	@InjectView(R.id.forget_password2_next_btn)
	private Button forgetPdNextButton;

	@InjectView(R.id.back)
	private View backButton;
		
	@InjectView(R.id.title)
	private TextView forgetpasswordTitle;
	
	@InjectView(R.id.forget_password_verif)
	private DmEditText verfEdittext;
	String phoneNum;
	ProgressDialog dialog;
	Animation shake;
	DmUser dmUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password2);
		// Read from the extra that ForgetPasswordActivity puts in the intent; it is passed
		// unchanged to VerifyCodeTask.
		phoneNum = getIntent().getStringExtra("phoneNO");
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		forgetPdNextButton = (Button )findViewById(R.id.forget_password2_next_btn);
		forgetPdNextButton.setOnClickListener(this);
		forgetpasswordTitle.setText(R.string.obtain_verification_code);
		backButton.setOnClickListener(this);
		verfEdittext = (DmEditText) findViewById(R.id.forget_password_verif);
	}
	
	
	/**
	 * check verification code
	 * */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly four digits, e.g. "0123" passes while "123" and "12345" fail.
		String regex = "[0-9]{4}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		
		String verifStr = null;
		switch (v.getId()) {
		case R.id.forget_password2_next_btn:
						
			verifStr = verfEdittext.getText().toString();
			
			if(isMobileNO(verifStr)){
				if (!CommonUtil.isNetworkAvailable()) {
					Toast.makeText(this, R.string.net_work_error,
							Toast.LENGTH_SHORT).show();
					break;
				}							
				// The dialog is assigned here before the task starts, so onPostExecute can dismiss
				// it.
				dialog = ProgressDialog.show(ForgetPasswordActivity2.this, "", getResources().getString(R.string.forget_password_waiting));
				// The phone number goes in through the constructor, and the code goes in as the
				// single execute argument.
				new VerifyCodeTask(phoneNum).execute(new String[]{verfEdittext.getText().toString()});
				
			}else {
				verfEdittext.startAnimation(shake);
			}
		
			break;
		case R.id.back :
			finish();
			break;

		}

	}
	
	private final class VerifyCodeTask extends AsyncTask {
		String phone;

		final protected Object doInBackground(Object... elements) {
			return fetchUser((String[]) elements);
		}

		final protected void onPostExecute(Object result) {
			super.onPostExecute((DmUser) result);
			// The dialog is dismissed whatever the result, so a failed verification returns the
			// user to the input field.
			dialog.dismiss();
			if ((DmUser) result != null) {
				Intent intent = new Intent(ForgetPasswordActivity2.this,
						RegistBySmsActivity2.class);

				intent.putExtra("PHONENO", phone);
				intent.putExtra("IS_FORGET_PD", true);
				// The user object travels as a JSON string because the intent carries it as a
				// string extra.
				intent.putExtra("USER", ((DmUser) result).toJson().toString());
				startActivity(intent);
				// Finishing removes this screen, so going back from RegistBySmsActivity2 does not
				// return to code entry.
				finish();
			}
		}
		

		public VerifyCodeTask(String phoneNum) {
			this.phone = phoneNum;
		}

		private DmUser fetchUser(String... args) {
			String messageCode = args[0];

			try {
				dmUser = UserManager.getInstance().verifyResetCode(phone,
						messageCode);
			} catch (VolleyError e) {
				// Only error code 10 produces a toast; other VolleyErrors show nothing and the
				// method returns whatever dmUser holds.
				if(e.errorCode == 10){
					toast(R.string.canshubuzhengque);
				}
			}
			return dmUser;
		}
		
	}


}
