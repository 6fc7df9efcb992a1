/*
 * First step of password recovery: it reads a phone number, checks it against a mainland mobile
 * pattern and asks the server to send a reset code. The next button shows a progress dialog and
 * runs VerifyPhoneTask. That task's background step calls UserManager.requestResetCode, and its UI
 * step dismisses the dialog and, on success, opens ForgetPasswordActivity2 with the number in the
 * "phoneNO" extra. The done button instead shows a confirmation AlertDialog whose positive button
 * hands the number to SendCodeClickListener. The dialog field is shared between the click handler
 * and the task.
 */
package com.brivanix.zapya.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.DmProgressDialog;
import com.brivanix.zapya.util.ErrorMessages;
import com.google.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class ForgetPasswordActivity extends DmBaseActivity implements View.OnClickListener{
	final static String TAG = ForgetPasswordActivity.class.getSimpleName();  
	
	@InjectView(R.id.forget_password_next_btn)
	private Button forgetPdNextButton;
	
	@InjectView(R.id.back)
	private ImageView backButton;
	
	/**
	 * Loaded in onCreate and played on the phone field whenever the entered text fails isMobileNO.
	 */
	Animation shake;
	
	@InjectView(R.id.title)
	private TextView forgetpasswordTitle;
	
	@InjectView(R.id.forget_password_phone_number)
	EditText phoneEdittext;
	
	private UserManager userManager = UserManager.getInstance();
	
	/**
	 * Stays null until the first accepted next click; a new dialog is created on each such click
	 * and dismissed in VerifyPhoneTask.onPostExecute.
	 */
	DmProgressDialog dialog = null;
	
	@InjectView(R.id.done)
	private TextView doneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		forgetPdNextButton.setOnClickListener(this);
		forgetpasswordTitle.setText(R.string.forget_pwd);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Prefills the field with the number CommonUtil reports for the device, so the user may
		// only need to confirm it.
		phoneEdittext.setText(CommonUtil.getPhoneNumber());
	}

	@Override
	public void onClick(View v) {
		// The text is read once before the switch so both the done and next branches validate the
		// same string.
		String phoneStr = phoneEdittext.getText().toString();
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.done:
				// The done branch passes the text as typed, without the 11-digit trimming done in
				// the next branch.
				if(isMobileNO(phoneStr)){
					getDialog(phoneStr);
				} else {
					phoneEdittext.startAnimation(shake);
				}
				break;
			case R.id.forget_password_next_btn:
				if(isMobileNO(phoneStr)){
					// The network check runs before the dialog is created, so an offline click
					// shows only a toast and leaves no dialog open.
					if (!CommonUtil.isNetworkAvailable()) {
						Toast.makeText(this, R.string.net_work_error,
								Toast.LENGTH_SHORT).show();
						break;
					}							
					dialog = new DmProgressDialog(ForgetPasswordActivity.this);
					dialog.setMessage(getResources().getString(R.string.forget_password_dialog));
					dialog.setCancelable(true);
					dialog.show();	
					String tmp;
					// Keeps the last 11 characters to drop a country prefix, e.g. "+8613000000000"
					// (14 chars) becomes "13000000000"; shorter input is used unchanged.
					if(phoneStr.length() > 11){
						tmp = phoneStr.substring(phoneStr.length() - 11, phoneStr.length());
					} else {
						tmp= phoneStr;
					}
					final String phoneNO = tmp;
					new VerifyPhoneTask().execute(new String[]{phoneNO});
					
				} else {
					phoneEdittext.startAnimation(shake);
				}
				break;
		}
		
	}
	
	/**
	 * check if phone number is correct
	 * */
	public static boolean isMobileNO(String mobiles) {
		// Allows an optional "86" or "+86" prefix, then "1" and exactly 10 digits; matches() needs
		// the whole string, so "13000000000" and "+8613000000000" pass while "1300000000" (10
		// digits) fails.
		String regex = "^((\\+{0,1}86){0,1})1[0-9]{10}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * send verification code
	 * */
	public void getDialog(String mPhoneStr){
	    // setCancelable(false) means the dialog can only be closed through one of its two buttons.
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);      
	    alert.setMessage(R.string.alert_dialog_vercode).setCancelable(false)
	    .setPositiveButton(R.string.alert_dialog_vercode_suer, new SendCodeClickListener(this, mPhoneStr))
	    .setNegativeButton(R.string.alert_dialog_vercode_cancle, new DialogCancelListener(this))
	    .show();
	}
	
    final class VerifyPhoneTask extends AsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute, carrying the submitted number to the
         * next screen's intent.
         */
        String phone;
        final protected Object doInBackground(Object... elements) {
            return checkPhoneRegistered((String[]) elements);
        }

        final protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
            if(dialog != null){
            	dialog.dismiss();
            }
            // On false nothing navigates; any error message was already toasted inside
            // checkPhoneRegistered.
            if ((Boolean) result) {	
				Intent intent = new Intent(ForgetPasswordActivity.this,
						ForgetPasswordActivity2.class);
				intent.putExtra("phoneNO", phone);
				startActivity(intent);
			}
        }

        private Boolean checkPhoneRegistered(String... args) {
        	
        	phone = args[0]; 
        	new DmUser().userId = phone;

            try {
				// Returns true only when requestResetCode returns true; a false result without an
				// exception falls through to the final return false with no message.
				if(userManager.requestResetCode(phone)){
					return true;
				}
			} catch (VolleyError e) {
				// Known server error codes map to specific string resources; any other code gets
				// its text from ErrorMessages.fromError.
				if (e.errorCode == 7) {
					toast(getResources().getString(R.string.user_dont_exists_error));
				} else if(e.errorCode == 5) {
					toast(getResources().getString(R.string.err_validation_failed));
				} else if (e.errorCode== 12) {
					toast(getResources().getString(R.string.err_credential_required));
				} else if(e.errorCode == 13) {
					toast(getResources().getString(R.string.err_invalid_credential));
				} else if(e.errorCode == 19) {
					toast(getResources().getString(R.string.err_id_not_registered));
				}else{
					toast(ErrorMessages.fromError(e));
				}
				return false;
			}
			return false;
        }
    }
	
}
