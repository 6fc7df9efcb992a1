/*
 * Takes a free-text profession and hands it back by broadcasting
 * com.brivanix.update.profession.action with newProfession, then closes. Both the back button and
 * the back key go through save, and each keystroke is passed to ProfessionTextWatcher.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserProfessionCustomActivity extends DmBaseActivity implements View.OnClickListener{
	private Button mBackView;
	EditText mProfessionView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_custom_profession);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mBackView = (Button) findViewById(R.id.back);
		mProfessionView = (EditText) findViewById(R.id.profession);
		mProfessionView.setFocusable(true);
		mProfessionView.setFocusableInTouchMode(true);
		mBackView.setOnClickListener(this);
		mProfessionView.addTextChangedListener(new ProfessionTextWatcher(this));
	}

	/**
	 * The broadcast goes out every time with no comparison or emptiness check, so an empty field
	 * sends an empty string.
	 */
	private void save() {
			Intent intent = new Intent("com.brivanix.update.profession.action");
			intent.putExtra("newProfession", mProfessionView.getText().toString());
			sendBroadcast(intent);	
			finish();
	}

	@Override
	public void onClick(View v) {
         if (v == mBackView) {
			save();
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
