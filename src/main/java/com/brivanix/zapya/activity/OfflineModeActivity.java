/*
 * Offers an offline start that shows the device model as the nickname and leads to SessionActivity
 * by one of two paths. The offline button runs OfflineLoginTask, which saves a profile built from
 * that name in the background and calls start() on success. The highlighted phrase in the second
 * tip opens LoginActivity for request code 100, and onActivityResult calls start() when that login
 * returns RESULT_OK. phoneName is set in onCreate before initView and is read both by the label
 * and by the background task.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class OfflineModeActivity extends DmBaseActivity implements
		View.OnClickListener {
	private TextView mNickName;
	private View mOfflineBtn;
	private String phoneName;
	private TextView mTips2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_layout);
		// Must be set before initView, which displays it, and before any click can start the task
		// that reads it.
		phoneName = android.os.Build.MODEL;
		initView();
	}

	

	private void initView() {
		mNickName = (TextView) findViewById(R.id.nickname);
		mNickName.setText(phoneName);
		mTips2 = (TextView) findViewById(R.id.tips2);
		mOfflineBtn = findViewById(R.id.offline);
		mOfflineBtn.setOnClickListener(this);
		mTips2.setMovementMethod(LinkMovementMethod.getInstance());
		String content = (String) getResources().getText(R.string.start_offline_tips2);
		String highStr = (String)getText(R.string.start_offline_login);
		SpannableString sp = new SpannableString(content);
		  // The clickable range defaults to the whole tip and narrows to the login phrase when
		  // found; for a tip "Or log in now" with phrase "log in", start is 3 and end is 9.
		  int start = 0;
		  int end = content.length();
		  if(content.indexOf(highStr)!=-1){
			  start = content.indexOf(highStr);
			  end = start+highStr.length();
		  }
		  sp.setSpan(new ClickableSpan() {
		   @Override
		   public void onClick(View widget) {
		    Intent loginIntent = new Intent(OfflineModeActivity.this, LoginActivity.class);
            loginIntent.putExtra(LoginActivity.EXTRA_FROM_OFFLINE, true);
            // The request code 100 is the one onActivityResult checks before calling start().
            startActivityForResult(loginIntent,100);
		   }
		  }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 mTips2.setText(sp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == mOfflineBtn){
			// The profile write runs off the UI thread; its outcome is handled in onPostExecute.
			new OfflineLoginTask().execute(new Void[0]);
		}
	}
	
	private final class OfflineLoginTask extends AsyncTask {
		private OfflineLoginTask() {
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return updateProfile();
		}

		/**
		 * Returns true only when updateProfile returns without throwing; any exception is logged
		 * and turns into false.
		 */
		private Boolean updateProfile() {
			UserManager manager = UserManager.getInstance();
			DmProfileV2 profile = manager.getProfile();
			// The nickname is stored as the TextCodec form of the model name's default-charset
			// bytes, and the gender is fixed to "m".
			profile.setNickName(TextCodec.encode(phoneName.getBytes()));
			profile.setGender("m");

			try {
				manager.updateProfile(profile);
			} catch (Exception ex) {
				DmLog.log("Morgan", "offline:", ex);
				return Boolean.valueOf(false);
			}
			return Boolean.valueOf(true);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean flag = (Boolean) result;
			super.onPostExecute(flag);
			// On failure a toast is shown and the user stays on this screen to retry or log in.
			if (flag.booleanValue()) {
				start();
			} else {
				toast(getResources().getString(
						R.string.user_profile_base_failed_notify));
			}
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the login started by the tip leads on; a cancelled login
		// leaves this screen as it was.
		if(requestCode == 100){
			if(resultCode == RESULT_OK){
				start();
			}
		}
	}



	/**
	 * Opens SessionActivity with extras marking entry from the interaction and offline path and
	 * page 0; this activity is not finished, so it stays underneath.
	 */
	private void start() {
		Intent intent = new Intent(OfflineModeActivity.this,SessionActivity.class);
		intent.putExtra("fromInteract", true);
		intent.putExtra("fromOffline", true);
		intent.putExtra("default_page", 0);
		startActivity(intent);
	}
}
