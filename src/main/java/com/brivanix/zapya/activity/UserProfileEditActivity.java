/*
 * Shows the stored profile's nickname, gender and birthday for editing, then saves the edited
 * values back through UserManager. onCreate wires views and listeners first, then initValues loads
 * the profile and fills them in. The gender listener adds entries to isChanged, and both the back
 * button and the BACK key check that list to decide between a confirm dialog and closing. Saving
 * checks the encoded nickname length and network availability, then runs ProfileSaveTask, which
 * copies the fields into the shared profile object and calls updateProfile off the UI thread.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserProfileEditActivity extends DmBaseActivity implements View.OnClickListener {

	/** "性别" radio组 **/
	private RadioGroup group;
	/** UserManager **/
	private UserManager userManager = UserManager.getInstance();
	/** 女 **/
	private RadioButton femaleBtn;
	/** 男 **/
	private RadioButton maleBtn;
	/** 性别 **/
	private String gender;
	/** 出生日期 **/
	TextView dateView;
	/** 修改判断 **/
	int genderId;
	/** 修改提示 **/
	List isChanged = new ArrayList();
	/** 返回 **/
	private Button backBtn;
	/** 保存 **/
	Button doneBtn;
	/** 昵称 **/
	EditText nickNameEt;
	/** DmProfileV2 **/
	DmProfileV2 profile;
	private RelativeLayout dataLayout;
	String dateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_edit);
		initializeComponents();
		initValues();
	}

	private void initializeComponents() {
		/** 返回 **/
		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		/** 保存 **/
		doneBtn = (Button) findViewById(R.id.done);
		doneBtn.setOnClickListener(this);
		// Save starts disabled; doSave can only be reached through this button once something
		// enables it.
		doneBtn.setEnabled(false);
		/** 获得昵称 **/
		nickNameEt = (EditText) findViewById(R.id.nick);
		/** 出生日期 **/
		dateView = (TextView) findViewById(R.id.date);
		/** date layout **/
		dataLayout = (RelativeLayout) findViewById(R.id.data_layout);
		dataLayout.setOnClickListener(this);
		/** 性别 **/
		group = (RadioGroup) findViewById(R.id.gender_group);
		femaleBtn = (RadioButton) group.findViewById(R.id.female);
		maleBtn = (RadioButton) group.findViewById(R.id.male);

		// The watcher is given this activity rather than the field, so it can act on the
		// activity's own views.
		nickNameEt.addTextChangedListener(new NickNameWatcher2(this));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// genderId is recomputed from the stored profile on every change, so profile must
				// already be set before any button is checked. initValues assigns profile before
				// calling setChecked, and that first call matches the stored gender, so nothing is
				// recorded.
				if ("f".equals(profile.getGender())) {
					genderId = R.id.female;
				} else {
					genderId = R.id.male;
				}
				// Entries are only ever added, so switching back to the stored gender still
				// counts as a change.
				if (genderId != checkedId) {
					isChanged.add("genderChanged");
				}
			}
		});
	}

	private void initValues() {
		// 获得DmProfileV2
		profile = userManager.getProfile();
		// 显示昵称
		nickNameEt.setText(profile.getNickName());
		// 显示性别
		gender = profile.getGender();
		// Any value other than "f", including null, shows as male, matching how the listener
		// derives genderId.
		if ("f".equals(gender)) {
			femaleBtn.setChecked(true);

		} else {
			maleBtn.setChecked(true);
		}
		// 显示生日
		Calendar birthday = profile.getBirthday();
		if (birthday != null) {
			// A stored birthday of 5 March 1990 is shown as "1990-03-05". The same string in
			// dateText is what saveProfile sends, so dateText stays null when there is no birthday
			// and no date has been picked.
			SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd");
			dateText = tf.format(birthday.getTime());
			dateView.setText(dateText);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			String isChangedSize = "isChanged" + isChanged.size();
			// Any recorded gender change triggers the confirm dialog; an empty list closes the
			// screen directly.
			if (isChanged.size() > 0) {
				exitDialog();
			} else {
				finish();
			}
			break;
		case R.id.done:
			doSave();
			break;
		case R.id.data_layout:
			// The picker always opens on today's date, not on the stored birthday.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			DateSetListener listener =new DateSetListener(this);
			new DatePickerDialog(this, listener,mYear, mMonth, mDay).show();
			break;

		}

	}
	/** 保存数据 **/
	final void doSave() {
		// 昵称的限制
		String profileName = nickNameEt.getText().toString().trim();
		// The 27 limit applies to the length of the TextCodec output, not to the character
		// count.
		int profileUTF8Length = TextCodec.encode(profileName.getBytes())
				.length();
		// Too long only shows a toast; the field and the profile are left unchanged.
		if (profileUTF8Length > 27) {
			Toast.makeText(getApplicationContext(), R.string.nickname_too_long,
					Toast.LENGTH_SHORT).show();
		} else {
			// Writes the trimmed name back because saveProfile reads the field again rather than
			// using profileName.
			nickNameEt.setText(profileName);
			if (ConnectivityUtil.isNetworkAvailable(this)) {
				// The progress dialog is dismissed in onPostExecute whether or not the save
				// succeeded.
				this.showDefaultDialog(R.string.save_profile_hint);
				new ProfileSaveTask().execute();
			} else {
				toast(getResources().getString(R.string.bind_no_web));
			}
		}
	}

	/** 异步保存 **/
	final class ProfileSaveTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected final Boolean doInBackground(Object... params) {
			return saveProfile();
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissDefaultDialog();
			// Only a successful update closes the screen; on failure it stays open with the edits
			// intact.
			if (result) {
				finish();
			}
		}

		// 保存数据
		private Boolean saveProfile() {
			// 昵称
			profile.setNickName(TextCodec.encode(nickNameEt.getText().toString()
					.getBytes()));
			// 性别
			switch (group.getCheckedRadioButtonId()) {
			case R.id.male:
				profile.setGender("m");
				break;
			case R.id.female:
				profile.setGender("f");
				break;
			}
			// 生日
			profile.setBirthday(dateText);
			try {
				userManager.updateProfile(profile);
			} catch (ApiException apie) {
				// doInBackground runs off the UI thread, so the error is posted to the UI thread
				// before false is returned.
				runOnUiThread(new SaveErrorRunnable(this, apie));
				return false;
			}
			return true;
		}
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.user_profile_exit_notify_text));
		builder.setPositiveButton(
				getResources().getString(R.string.set_sure),
				new ExitConfirmListener2(this));
		builder.setNegativeButton(
				getResources().getString(R.string.set_cancle),
				new ExitCancelListener2(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/** 物理按键监听 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cancel on BACK press
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same rule as the back button: any recorded change asks for confirmation first.
			if (isChanged.size() > 0) {
				exitDialog();
			} else {
				finish();
			}

		}
		return false;

	}
}
