/*
 * Edits the nickname and, when the text has changed and passes the checks in save, shows a
 * progress dialog and starts SaveNickTask to store it. The field is filled from the hintName
 * extra, otherwise from the profile nickname. Leaving through the back image or the back key
 * compares the text with the profile nickname and asks for confirmation in exitDialog only when
 * they differ; the delete image clears the field.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserNickEditActivity extends DmBaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	EditText mNickView;
	private ImageView mSaveView;
	private String hintName = null;
	public static final int NICK_CHANGED_RESULT_CODE = 2013;
	DmProfileV2 profile = null;
	ImageView mDelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nick_edit);
		hintName = getIntent().getStringExtra("hintName");
		// Fetched once; every check for an unchanged nickname compares with this profile.
		profile = UserManager.getInstance().getProfile();
		mNickView = (EditText) findViewById(R.id.nick);
		mBackView = (ImageView) findViewById(R.id.back);
		mSaveView = (ImageView) findViewById(R.id.done);
		mDelView = (ImageView) findViewById(R.id.info_del);
		mDelView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mNickView.addTextChangedListener(new NickTextWatcher(this));

		if (hintName != null) {
			mNickView.setText(hintName);
		} else if (profile.getNickName() != null) {
			mNickView.setText(profile.getNickName());
		}
		mBackView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			if (!mNickView.getText().toString().equals(profile.getNickName())) {
				exitDialog();
			} else {
				finish();
			}
		} else if (v == mSaveView) {
			save();
		} else if (v == mDelView) {
			if (mNickView.getText().toString().length() > 0) {
				// Only clears when there is text, so tapping with an empty field does nothing.
				mNickView.setText(new String());
			}
		}
	}

	private void exitDialog() {
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(getResources().getString(R.string.user_profile_exit_notify_text));
		b.setPositiveButton(getResources().getString(R.string.set_sure), new ConfirmExitListener(this));
		b.setNegativeButton(getResources().getString(R.string.set_cancle), new CancelExitListener(this));
		b.create().show();
	}

	private void saveNickTask() {
		new SaveNickTask(UserNickEditActivity.this).execute();
	}

	final void save() {
		final String newNick = mNickView.getText().toString();
		mNickView.setText(newNick);
		// The checks run in order and the first one that fails shows a toast and keeps the screen
		// open. Length is measured on the TextCodec encoding of the text's bytes in the platform
		// default charset, with a limit of 27 characters, and this comes before the empty, network
		// and changed checks.
		if (TextCodec.encode(newNick.getBytes()).length() > 27) {
			toast(R.string.nickname_too_long);

		} else if (TextUtils.isEmpty(newNick)) {
			toast(R.string.no_nickname);
		} else if (!ConnectivityUtil.isNetworkAvailable(UserNickEditActivity.this)) {
			toast(getResources().getString(R.string.bind_no_web));
		} else if (!profile.getNickName().equals(newNick)) {
			showDefaultDialog(R.string.user_profile_save_text);
			saveNickTask();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!mNickView.getText().toString().equals(profile.getNickName())) {
				exitDialog();
			} else {
				finish();
			}
		}
		// Returns false for every key, including after handling back.
		return false;
	}

}
