/*
 * Screen for setting the pattern lock password: a SetLockPasswordCompleteListener built with this
 * activity receives each finished pattern, and the setErrorTips and setNormalTips helpers update
 * the title2 hint and clear the pattern. The reset button restores the starting state. Leaving by
 * Back with no stored password clears the lock and returns result 2.
 */
package com.brivanix.zapya.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class SetLockPasswordActivity extends DmBaseActivity implements View.OnClickListener {

	boolean flag = true;
	String password;
	LocusPassWordView lpwv;
	Button mResetBtn;
	private Animation shake;
	private TextView title2;
	private UserPreferences setting = null;
	boolean isFirstSetPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_lock_password_activity);
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		// Defaults to false when the caller passes no such extra.
		isFirstSetPwd = getIntent().getBooleanExtra("isFirstSetPwd", false);
		title2 = (TextView) findViewById(R.id.title2);
		setting = UserPreferences.getInstance();
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new SetLockPasswordCompleteListener(this));
		mResetBtn = (Button) findViewById(R.id.tvReset);
		mResetBtn.setOnClickListener(this);
	}

	/**
	 * s is a string resource id; the hint turns the error colour and shakes, and the drawn pattern
	 * is cleared only when clear is true.
	 */
	final void setErrorTips(int s, boolean clear) {
		title2.setText(s);
		title2.setTextColor(getResources().getColor(R.color.login_locus_pwd_error_color));
		title2.startAnimation(shake);
		if(clear){
	        lpwv.clearPassword();
		}
	}

	final void setNormalTips(int s) {
		title2.setText(s);
		title2.setTextColor(Color.parseColor("#90a5ad"));
		lpwv.clearPassword();
    }

	@Override
	public void onBackPressed() {
		// With no saved password, the lock settings are cleared and code 2 is returned to the
		// caller; otherwise no result is set before finishing.
		if (TextUtils.isEmpty(setting.getLockPassword())) {
			setting.clearLock();
			setResult(2);
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvReset) {
			flag = true;
			setNormalTips(R.string.locus_set_pass_title2_1);
			// The button hides but keeps its layout space.
			mResetBtn.setVisibility(View.INVISIBLE);
		}
	}
}
