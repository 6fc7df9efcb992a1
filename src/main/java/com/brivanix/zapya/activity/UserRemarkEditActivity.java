/*
 * Edits a remark for the user whose id arrives in the "userId" intent extra, opening with the soft
 * keyboard shown. RemarkTextWatcher and SaveRemarkTask both get this activity and work on its
 * views and fields. Back closes without any check for unsaved text, while save shows a progress
 * dialog and starts the task.
 */
package com.brivanix.zapya.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserRemarkEditActivity extends DmBaseActivity implements View.OnClickListener{

	private UserManager manager = UserManager.getInstance();
	String userId;
	private Button mBackView;
	TextView mSaveView;
	EditText mRemarkView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.user_remark_edit);
		userId = this.getIntent().getStringExtra("userId");
		mRemarkView = (EditText) findViewById(R.id.remark_name);
		mBackView = (Button) findViewById(R.id.back);
		mSaveView = (TextView) findViewById(R.id.done);
		mRemarkView.addTextChangedListener(new RemarkTextWatcher(this));
		mBackView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackView) {
			this.finish();
		}
		if (v == mSaveView) {
			doSave();
		}
		
	}
	/**
	 * Unlike the other edit screens, the save is started without checking network availability
	 * first.
	 */
	private void doSave() {
		this.showDefaultDialog(R.string.save_profile_hint);
		new SaveRemarkTask(this).execute();
	}

}
