/*
 * Edits the hobby text and reports a change by broadcast instead of storing it. The field is
 * filled from the hintHobby extra, otherwise from the profile's hobby. Leaving by the back image
 * or the back key calls save, which sends com.brivanix.update.hobby.action with newHobby only when
 * the text differs from the profile value, and then finishes the activity.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserHobbyEditActivity extends DmBaseActivity implements View.OnClickListener{
	private ImageView mBackView;
	private EditText mHobbyView;
	private TextView mDoneView;
	private String hintHobby = null;
	/**
	 * Read once when the activity is constructed; every comparison in save uses this snapshot.
	 */
	private DmProfileV2 profile = UserManager.getInstance().getProfile();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.user_hobby_edit);
		hintHobby = getIntent().getStringExtra("hintHobby");
		mBackView = (ImageView) findViewById(R.id.back);
		mDoneView = (TextView) findViewById(R.id.done);
		mHobbyView = (EditText) findViewById(R.id.hobby);
		mHobbyView.setFocusable(true);
		mHobbyView.setFocusableInTouchMode(true);
		mBackView.setOnClickListener(this);
		// With the done view hidden, the back image and the back key are the only ways out, and
		// both save.
		mDoneView.setVisibility(View.GONE);
		if (hintHobby != null) {
			mHobbyView.setText(hintHobby);
		} else if (profile.getHobby() != null) {
			mHobbyView.setText(profile.getHobby());
		}
		
	}

	private void save() {
        // When getHobby returns null the text can never equal it, so the broadcast is sent even
        // when the field is empty.
        if (!mHobbyView.getText().toString()
				.equals(profile.getHobby())) {
			Intent intent = new Intent("com.brivanix.update.hobby.action");
			intent.putExtra("newHobby", mHobbyView.getText().toString());
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
        if (v == mBackView) {
			save();
			finish();
		}
        if (v == mDoneView) {
			save();
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			save();
			finish();
		}
		// Returns false for every key, including after handling back.
		return false;
	}
	
	
}
