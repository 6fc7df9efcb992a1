/*
 * Confirms a finished binding, either of phone contacts or of a Sina Weibo account as chosen by
 * the isFromPhone and isFromSina extras, and offers to invite friends or undo the binding.
 * onCreate reads the extras, and setValues then fills the texts and icon from the current profile
 * for that source. Each way out reports RESULT_OK with a "UB" extra naming a source ("weibo",
 * "phone", "qq") or "NULL". onKeyDown names the source only when AccountHelper says it is not
 * bound.
 */
package com.brivanix.zapya.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.object.DmProfile;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.account.AccountHelper;
import com.brivanix.zapya.activity.InviteFriendsNewActivity;
import com.brivanix.zapya.activity.base.DmBaseActivity;

import roboguice.inject.InjectView;

public class BindSuccessActivity extends DmBaseActivity implements
		View.OnClickListener {
	@InjectView(R.id.bind_success_icon)
	private ImageView mIcon;
	@InjectView(R.id.invite_contacts)
	private TextView mInviteText;
	@InjectView(R.id.cancel_bind)
	private TextView mCancelText;
	@InjectView(R.id.title)
	private TextView mTitleView;
	@InjectView(R.id.bind_success_nick)
	private TextView mNickView;
	@InjectView(R.id.bind_success_will_text1)
	private TextView mWillText1;
	@InjectView(R.id.bind_success_will_text2)
	private TextView mWillText2;
	@InjectView(R.id.bind_success_can_text2)
	private TextView mCanText2;
	@InjectView(R.id.bind_success_text)
	private TextView mNickTextView;
	@InjectView(R.id.back)
	private ImageView mBack;
	@InjectView(R.id.check_bind)
	private CheckBox mIfShareBox;

	boolean isFromPhone;
	boolean isFromSina;
	private UserManager userManager;
	private DmProfile profile;

	public BindSuccessActivity() {
		// The UserManager singleton is taken at construction so setValues can read the profile
		// from it.
		userManager = UserManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_success);
		initializeComponents();
		setValues();
	}

	private void initializeComponents() {
		isFromPhone = getIntent().getBooleanExtra("isFromPhone", false);
		isFromSina = getIntent().getBooleanExtra("isFromSina", false);
		mInviteText.setOnClickListener(this);
		mCancelText.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	private void setValues() {
		profile = userManager.getProfile();
		mNickView.setText(getString(R.string.bind_success_nick,
				profile.getNickName()));
		mNickTextView
				.setText(getString(R.string.bind_success_nick_text,
						getString(R.string.bind_success_phone_contacts)));
		// Phone wins when both extras are set; with neither, only the nick texts with the
		// phone-contacts wording are set.
		if (isFromPhone) {
			mWillText1.setVisibility(View.GONE);
			mWillText2.setText(getString(R.string.bind_success_will_text2,
					getString(R.string.bind_success_phone_contacts)));
			mIcon.setImageResource(R.drawable.more_myaccount_avatar_contact);
			mTitleView.setText(R.string.bind_success_phone_title);
			mInviteText.setText(R.string.inv_phone_fd);
		} else if (isFromSina) {
			mNickTextView.setText(getString(R.string.bind_success_nick_text,
					getString(R.string.bind_success_sina)));
			mWillText2.setText(getString(R.string.bind_success_will_text2,
					getString(R.string.bind_success_sina)));
			mIcon.setImageResource(R.drawable.more_myaccount_avatar_sina);
			mWillText1.setVisibility(View.GONE);
			mCanText2.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.bind_success_sina_title);
			mInviteText.setText(R.string.inv_weibo_fd);
			// The share box is hidden, but it is still loaded from the stored weibo share
			// preference and wired for clicks.
			mIfShareBox.setVisibility(View.GONE);
			mIfShareBox.setChecked(AccountHelper
					.isShareEnabled("sns_type_weibo"));
			mIfShareBox.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_bind:
			boolean check = Boolean.valueOf(mIfShareBox.isChecked());
			// Stores the box's new state as the weibo share preference right away.
			AccountHelper.setShareEnabled("sns_type_weibo", check);
			break;
		case R.id.invite_contacts:
			if (isFromPhone) {
				// SNS_TYPE is 100 for phone contacts and 2 for weibo; 2 is also the weibo flag in
				// ResultTask.
				inviteContacts(InviteFriendsNewActivity.class, 100);
			} else if (isFromSina) {
				inviteContacts(InviteFriendsNewActivity.class, 2);
			}
			break;
		case R.id.back:
			Intent intent = new Intent();
			// Back reports "NULL", meaning there is no source to undo.
			intent.putExtra("UB", "NULL");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.cancel_bind:
			cancelBind();
			break;
		default:
			break;
		}
	}

	/**
	 * doInBackground always returns true, so onPostExecute always finishes with RESULT_OK; flag 3,
	 * 2 or 4 puts "qq", "weibo" or "phone" in "UB", and any other flag adds no extra.
	 */
	final class ResultTask extends AsyncTask<Boolean, Void, Boolean> {
		int flag;
		String tag;

		public ResultTask(int flag, String tag) {
			this.flag = flag;
			this.tag = tag;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Intent intent = new Intent();
				switch (flag) {
				case 3:
					intent.putExtra("UB", "qq");
					break;
				case 2:
					intent.putExtra("UB", "weibo");
					break;
				case 4:
					intent.putExtra("UB", "phone");
					break;
				default:
					break;
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		@Override
		protected final Boolean doInBackground(Boolean... params) {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		// Any key ends the screen; weibo is checked first as bound type 0, then phone as type 4,
		// and "UB" names the first source that is not bound, or "NULL" otherwise.
		if (isFromSina && !AccountHelper.isBound(this, 0)) {
			intent.putExtra("UB", "weibo");
		} else if (isFromPhone
				&& !AccountHelper.isBound(this, 4)) {
			intent.putExtra("UB", "phone");
		} else {
			intent.putExtra("UB", "NULL");
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
		return super.onKeyDown(keyCode, event);
	}

	private void cancelBind() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With neither flag set, the dialog shows only its two buttons.
		if (isFromPhone) {
			builder.setTitle(R.string.cancel_bind_phone_title);
			builder.setMessage(R.string.cancel_bind_phone_content);
		} else if (isFromSina) {
			builder.setTitle(R.string.cancel_bind_sina_title);
			builder.setMessage(R.string.cancel_bind_sina_content);
		}
		builder.setNegativeButton(R.string.dm_dialog_cancel, new CancelBindListener(this));
		builder.setPositiveButton(R.string.dm_dialog_ok, new ConfirmBindListener(this));
		builder.create().show();
	}

	private void inviteContacts(Class ca, int num) {
		Intent intent = new Intent(getApplicationContext(), ca);
		intent.putExtra("SNS_TYPE", num);
		// "attr" is always 0 from this screen.
		intent.putExtra("attr", 0);
		startActivity(intent);
	}
}
