/*
 * Edits the user's signature, starting from the "hintSign" intent extra when one is given and
 * otherwise from the stored signature. Change detection compares the field text with
 * profile.getSignature(): back and the BACK key ask for confirmation when they differ. Save
 * finishes at once when they match, and otherwise starts SaveSignTask behind a progress dialog.
 * onCreate must find the views before attaching listeners, and it fills in the text last, so
 * SignTextWatcher also sees the initial value.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserSignEditActivity extends DmBaseActivity implements
		View.OnClickListener {

	/** 返回 **/
	private ImageView mBackView;
	/** 完成 **/
	private ImageView savebtn;
	/** 签名编辑 **/
	EditText signEdit;
	/** 签名提示 **/
	TextView signSize;
	/** 签名 **/
	private String signature;
	/** UserManager **/
	private UserManager userManager = UserManager.getInstance();
	/** DmProfileV2 **/
	DmProfileV2 profile;
	/** hint **/
	private String hintSign = null;
	CharSequence temp;
	int startSlection;
	int endSlection;
	/**
	 * Used here only to fill the size-limit label through a format string; 50 goes into its
	 * placeholder.
	 */
	int maxNum = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hintSign = this.getIntent().getStringExtra("hintSign");
		setContentView(R.layout.user_sign_edit);
		initializeComponents();
		setListener();
		setvalues();
	}

	private void setListener() {
		signEdit.addTextChangedListener(new SignTextWatcher(this));
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With a null stored signature, equals(null) is always false, so back always asks
				// for confirmation. A hintSign that differs from the stored text also prompts even
				// if the user typed nothing.
				if (!signEdit.getText().toString().equals(profile.getSignature())) {
					exitDialog();
				} else {
					finish();
				}
			}

			
		});
	}

	private void setvalues() {
		profile = userManager.getProfile();
		signature = profile.getSignature();
		if (hintSign != null) {
			signEdit.setText(hintSign);
		} else {
			if (signature != null) {
				signEdit.setText(signature);
			}
		}
	}

	private void initializeComponents() {
		signSize = (TextView) findViewById(R.id.user_sign_size_limit);
		signSize.setText(String.format(
				getResources().getString(R.string.user_edit_sign_size),
				maxNum));
		signEdit = (EditText) findViewById(R.id.user_sign_edit);
		savebtn = (ImageView) findViewById(R.id.done);
		mBackView = (ImageView) findViewById(R.id.back);
		savebtn.setOnClickListener(this);
	}

	final void doSave() {
		String profileSign = signEdit.getText().toString();
		signEdit.setText(profileSign);
		// The network check comes first, so with no network even an unchanged signature only shows
		// a toast and does not close.
		if (ConnectivityUtil.isNetworkAvailable(this)) {
			if (!profileSign.equals(profile.getSignature())) {
				this.showDefaultDialog(R.string.user_profile_save_text);
				saveSignTask();
			} else {
				finish();
			}
		} else {
			toast(getResources().getString(R.string.bind_no_web));
		}
	}

	private void saveSignTask() {
		new SaveSignTask(this).execute();
	}

	final void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.user_profile_exit_notify_text));
		builder.setPositiveButton(
				getResources().getString(R.string.set_sure),
				new SignExitConfirmListener(this));
		builder.setNegativeButton(
				getResources().getString(R.string.set_cancle),
				new SignExitCancelListener(this));

		AlertDialog d = builder.create();
		d.show();
	}

	/** 物理按键监听 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cancel on BACK press
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!signEdit.getText().toString().equals(profile.getSignature())) {
				exitDialog();
			} else {
				finish();
			}

		}
		return false;

	}
	
	@Override
	public void onClick(View v) {
		// Save is the only view routed here; back has its own listener set in setListener.
		if(v ==savebtn){
			doSave();
		}
		
	}

}
