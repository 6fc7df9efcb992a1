/*
 * Confirms a phone login with a code received by SMS. The screen reads the phone number from the
 * starting intent and checks the typed code locally. It then runs VerifyUserTask off the main
 * thread to log in. On success the user becomes the current user and the account is saved. A
 * second task then uploads contacts, the user profile screen opens, and this one closes. A failed
 * login leaves the screen open after the progress dialog closes.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;
import com.brivanix.zapya.ui.DmEditText;
import com.brivanix.zapya.view.DmProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class VerificationCodeActivity extends DmBaseActivity implements OnClickListener {

	private ImageView okImageView;
	private ImageView btcImageView;
	private Button forgetPdNextButton;
	private TextView forgetpasswordTitle;
	private View view;
	private DmEditText verfEdittext;
	Animation shake;
	private UserManager userManager;
	DmProgressDialog dialog;
	DmUser dmUser;
	/**
	 * Read from the "phoneNO" intent extra in onCreate, and null if the caller did not set it;
	 * both background tasks receive it through their constructors.
	 */
	String phoneNum;
	private static final String TAG = VerificationCodeActivity.class.getSimpleName();
    
	public VerificationCodeActivity() {
		super();
		this.userManager = UserManager.getInstance();
		dmUser = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forget_password2);
		Intent intent=this.getIntent();
		phoneNum=intent.getStringExtra("phoneNO");
		// init must run after setContentView, because every view it looks up belongs to that
		// layout.
		init();
	}

	private void init() {
		
		shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		forgetPdNextButton = (Button) findViewById(R.id.forget_password2_next_btn);
		forgetPdNextButton.setOnClickListener(this);
		view = findViewById(R.id.forget_password2_head);
		forgetpasswordTitle = (TextView) view.findViewById(R.id.back_title);
		forgetpasswordTitle
				.setText(R.string.verf_code_title);
		// The header's contact slot is reused as a done button with its own image, and onClick
		// gives it the same verification path as the next button.
		okImageView = (ImageView) view.findViewById(R.id.add_friend_contact);
		okImageView.setImageResource(R.drawable.regist_done_button);
		okImageView.setVisibility(View.VISIBLE);
		okImageView.setOnClickListener(this);
		btcImageView = (ImageView) view.findViewById(R.id.back_btn);
		btcImageView.setOnClickListener(this);
		verfEdittext = (DmEditText) findViewById(R.id.forget_password_verif);
		
	}

	@Override
	public void onClick(View v) {
        
		// The code is read once before the switch, so the back button reads it too, though only
		// the two submit branches use it.
		String verif= verfEdittext.getText().toString();
		switch (v.getId()) {
		case R.id.forget_password2_next_btn:
	
			// Validation comes before the network check, so a malformed code shakes the field even
			// when offline; "0427" passes while "427" or "04a7" does not.
			if (isMobileNO(verif)) {
				if (!ConnectivityUtil.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// A new dialog is created per submission and stored in the field, because
				// onPostExecute dismisses whichever dialog the field holds when the task ends.
				dialog=new DmProgressDialog(this);
				dialog.setMessage(getResources().getString(
						R.string.forget_password_waiting));
				dialog.setCancelable(true);
				dialog.show();
				new VerifyUserTask(phoneNum).execute(new String[] { verfEdittext.getText().toString() });
               
			}else {
				verfEdittext.startAnimation(shake);
			}
			break;
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.add_friend_contact:
			if (isMobileNO(verif)) {
				if (!ConnectivityUtil.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.net_work_error, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				dialog=new DmProgressDialog(this);
				dialog.setMessage(getResources().getString(
						R.string.forget_password_waiting));
				dialog.setCancelable(true);
				dialog.show();
				new VerifyUserTask(phoneNum).execute(new String[] { verfEdittext.getText().toString() });

			}else {
				verfEdittext.startAnimation(shake);
			}
            break;

		}
		
		
	}

	/**
	 * Runs the SMS login on a worker thread, then on the main thread hands off to contact upload
	 * and the profile screen; a null result means the login failed.
	 */
	private final class VerifyUserTask extends AsyncTask<String, DmUser, DmUser> {
		String phoneNumber;
		
		protected final DmUser doInBackground(String... 
				args) {
			return verifyUser(args);
		}
		protected final void onPostExecute(DmUser result) {
			
			super.onPostExecute(result);
			dialog.dismiss();
			// Contact upload starts before finish, and that task keeps a reference to this
			// activity, which it uses to build AccountUtil.
			if (result!= null) {
				new UploadContactsTask(phoneNumber).execute();
		    	Intent intent=new Intent(VerificationCodeActivity.this,UserProfileBaseActivity.class);
		    	startActivity(intent);
		    	finish();

					
		    	}
			
		}
		public VerifyUserTask(String phoneNo) {
			this.phoneNumber=phoneNo;
		}
		
		private DmUser verifyUser(String... args) {
			try{
				// Runs on the worker thread; the returned user is also kept in the activity's
				// dmUser field.
				dmUser=UserManager.getInstance().loginBySms(phoneNumber, args[0]);
				// The current user has to be set here, because UploadContactsTask later reads its
				// token from UserManager.
				userManager.setCurrentUser(dmUser);
				RelationManager attentionManager = RelationManager.getInstance();
				String userId = dmUser.userId;
				attentionManager.refresh();
				AccountUtil.setLoggedIn(VerificationCodeActivity.this,true);
				AccountUtil.saveAccount(getApplicationContext(),phoneNumber,4);
				return dmUser;
			}catch(ApiException e){
				// Only error code 10 produces a message; any other API error returns null silently
				// and the screen stays as it was.
				if(e.errorCode==10){
					toaserror(getResources().getString(R.string.canshubuzhengque));
				}
				   return null;
			}
			
		}
	   	
	}
	
	/**
	 * Posts the toast to the main thread, since verifyUser calls this from the worker thread.
	 */
	private void toaserror(String error) {
		runOnUiThread(new ErrorToastRunnable(this, error));
	}

	/** Accepts a four-digit verification code. */
	public static boolean isMobileNO(String number) {
		// matches() tests the whole input, so any character before or after the four digits makes
		// it fail.
		Pattern p = Pattern.compile("[0-9]{4}");
		Matcher m = p.matcher(number);
		return m.matches();
	}
    /**
     * Calls AccountUtil.uploadPhoneContacts with the current user's token and the phone number;
     * API and JSON errors are caught, so the task just ends.
     */
    final class UploadContactsTask extends AsyncTask<Void, Void, Void> {
    	
     	String phoneNumber;

		public UploadContactsTask(String phoneNo){
			this.phoneNumber=phoneNo;
		}
		@Override
		protected final Void doInBackground(Void... args) {
			return uploadContacts();
		}
		
	    private Void uploadContacts() {
	    	AccountUtil util = new AccountUtil(VerificationCodeActivity.this);
	    	try {
				util.uploadPhoneContacts(UserManager.getInstance().getCurrentUser().getToken(), phoneNumber, "");
			} catch (ApiException e1) {
				  String tag = TAG;
				  new StringBuilder("uploadPhoneContacts:").append(e1.getMessage());
				} catch (JSONException e) {
			      String tag = TAG;
					new StringBuilder("uploadPhoneContacts:").append(e.getMessage());

			}
			return null;
		}
	}



}
