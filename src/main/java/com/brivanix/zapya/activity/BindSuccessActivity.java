/*
 * Shows the result of binding a phone, Sina or Tencent account, chosen by the boolean extras
 * isFromPhone, isFromSina and isFromTencent, tested in that order in setValues and onClick.
 * setValues fills the texts, icon and title for the source; onClick opens the matching invite list
 * or a dialog to unbind. Closing sets a result intent whose "UB" extra is "weibo", "qq", "phone"
 * or "NULL". Two type numberings appear: UserManager.unbind, the invite lists and SnsBindTask use
 * 4 for phone, 2 for Sina and 3 for Tencent, while AccountUtil.isBound and removeBindAccount use
 * 4, 0 and 1.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.manager.SnsApi;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.sns.AccountUtil;

public class BindSuccessActivity extends DmBaseActivity implements View.OnClickListener{

	private TextView mNickView;
	private TextView mNickTextView;
	private TextView mWillText1;
	private TextView mWillText2;
	private TextView mInviteText;
	private TextView mCancelText;
	private ImageView mIcon;
	private TextView mCanText2;
	private TextView mTitleView;
	
	private UserManager userManager = UserManager.getInstance();
	private DmProfileV2 profile;
	private ImageView mBack;
	boolean isFromPhone;
	boolean isFromSina;
	boolean isFromTencent;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_success);
		initializeComponents();
		setValues();
	}

	/**
	 * The source flags are read from the intent first. The back button and title are looked up
	 * inside the bind_sns_success container rather than the whole layout.
	 */
	private void initializeComponents() {
		view = findViewById(R.id.bind_sns_success);
		isFromPhone = getIntent().getBooleanExtra("isFromPhone", false);
		isFromSina= getIntent().getBooleanExtra("isFromSina", false);
		isFromTencent = getIntent().getBooleanExtra("isFromTencent", false);

		mNickView = (TextView) findViewById(R.id.bind_success_nick);
		mNickTextView = (TextView) findViewById(R.id.bind_success_text);
		mWillText1 = (TextView)findViewById(R.id.bind_success_will_text1);
		mWillText2 = (TextView)findViewById(R.id.bind_success_will_text2);
		mInviteText = (TextView)findViewById(R.id.invite_contacts);
		mInviteText.setOnClickListener(this);
		mCancelText = (TextView)findViewById(R.id.cancel_bind);
		mCancelText.setOnClickListener(this);
		mIcon = (ImageView)findViewById(R.id.bind_success_icon);
		mCanText2 = (TextView)findViewById(R.id.bind_success_can_text2);
		mBack = (ImageView)view.findViewById(R.id.back_btn);
		mBack.setOnClickListener(this);
		mTitleView = (TextView)view.findViewById(R.id.back_title);
		
	}

	private void setValues() {

			profile =userManager.getProfile();
			mNickView.setText(String.format(getResources().getString(R.string.bind_success_nick), profile.getNickName()));
			// The phone-contacts text is the default; the Sina and Tencent branches overwrite it,
			// and if no flag is set only these defaults are shown.
			mNickTextView.setText(String.format(getResources().getString(R.string.bind_success_nick_text),getResources().getString(R.string.bind_success_phone_contacts)));
			if(isFromPhone)
			{
			  mWillText1.setVisibility(View.GONE);
			  mWillText2.setText(String.format(getResources().getString(R.string.bind_success_will_text2), getResources().getString(R.string.bind_success_phone_contacts)));
			  mIcon.setImageResource(R.drawable.more_myaccount_avatar_contact);
			  mTitleView.setText(R.string.bind_success_phone_title);
			  mInviteText.setText(R.string.inv_phone_fd);
			
			}else if(isFromSina){
			  mNickTextView.setText(String.format(getResources().getString(R.string.bind_success_nick_text),getResources().getString(R.string.bind_success_sina)));
		      mWillText2.setText(String.format(getResources().getString(R.string.bind_success_will_text2), getResources().getString(R.string.bind_success_sina)));
			  mIcon.setImageResource(R.drawable.more_myaccount_avatar_sina);
			  
			  mWillText1.setVisibility(View.GONE);
			  // Only the Sina and Tencent branches make mCanText2 visible; the phone branch leaves
			  // it unchanged.
			  mCanText2.setVisibility(View.VISIBLE);
			  mTitleView.setText(R.string.bind_success_sina_title);
			  mInviteText.setText(R.string.inv_weibo_fd);
			}else if(isFromTencent){
				mNickTextView.setText(String.format(getResources().getString(R.string.bind_success_nick_text),getResources().getString(R.string.bind_success_tencent)));
				mWillText2.setText(String.format(getResources().getString(R.string.bind_success_will_text2), getResources().getString(R.string.bind_success_tencent)));
				mIcon.setImageResource(R.drawable.more_myaccount_avatar_tecent);
				mWillText1.setVisibility(View.GONE);
				mCanText2.setVisibility(View.VISIBLE);
				mTitleView.setText(R.string.bind_success_tencent_title);
				mInviteText.setText(R.string.inv_tx_fd);
			}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.invite_contacts:
			  // Phone opens the contact list with SNS_TYPE 100, while Sina and Tencent open the
			  // friend list with 2 and 3; with no flag set nothing opens.
			  if (isFromPhone) {
					inviteContacts(PhoneContactsListActivity.class, 100);
				} else if(isFromSina) {
					inviteContacts(SnsFriendActivity.class, 2);
				} else if(isFromTencent){
					inviteContacts(SnsFriendActivity.class,3);
				}
			
			break;
		case R.id.cancel_bind:
			   cancelBind();
			break;
		case R.id.back_btn:
			Intent intent =new Intent();
			intent.putExtra("UB", "NULL");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent =new Intent();
		if(isFromSina && !AccountUtil.isBound(this, 0)){
			intent.putExtra("UB", "weibo");
		}else if(isFromTencent && !AccountUtil.isBound(this, 1)){
			intent.putExtra("UB", "qq");
		}else if(isFromPhone && !AccountUtil.isBound(this, 4)){
			intent.putExtra("UB", "phone");
		}else {
			intent.putExtra("UB", "NULL");
		}
		setResult(Activity.RESULT_OK,intent);
		finish();
		
		return super.onKeyDown(keyCode, event);
		
	}
	/**
	 * The negative button has an empty handler, so cancelling only closes the dialog. The positive
	 * button unbinds on the server, removes the local record using the 4/0/1 numbering, and
	 * returns "UB" for the source.
	 */
	private void cancelBind() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (isFromPhone) {
			builder.setTitle(getResources().getString(R.string.cancel_bind_phone_title));
			builder.setMessage(getResources().getString(R.string.cancel_bind_phone_content));
		} else if (isFromSina) {
			builder.setTitle(getResources().getString(R.string.cancel_bind_sina_title));
			builder.setMessage(getResources().getString(R.string.cancel_bind_sina_content));
		} else if(isFromTencent){
			builder.setTitle(getResources().getString(R.string.cancel_bind_tencent_title));
			builder.setMessage(getResources().getString(R.string.cancel_bind_tencent_content));
		}
		builder.setNegativeButton(getResources().getString(R.string.dm_dialog_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			});
		builder.setPositiveButton(getResources().getString(R.string.dm_dialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The nested ternary maps phone to 4, Sina to 2 and Tencent to 3, falling back to
				// 2 when no flag is set; for example, only isFromTencent true gives 3.
				userManager.unbind(isFromPhone ? 4 : (isFromSina ? 2 :( isFromTencent ? 3 : 2)));

				if (isFromPhone) {
					AccountUtil.removeBindAccount(BindSuccessActivity.this, 4);
				} else if (isFromSina) {
					AccountUtil.removeBindAccount(BindSuccessActivity.this, 0);
				} else if(isFromTencent){
					AccountUtil.removeBindAccount(BindSuccessActivity.this, 1);
				}
				
				Intent intent =new Intent();
				// Here Sina is tested before Tencent and phone, an order different from the
				// removal branches above.
				if (isFromSina) {
					intent.putExtra("UB", "weibo");
				} else if (isFromTencent) {
					intent.putExtra("UB", "qq");
				} else if(isFromPhone){
					intent.putExtra("UB", "phone");
				} else {
					intent.putExtra("UB", "NULL");
				}
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		
		builder.create().show();	
	}

	/**
	 * Passes the type as "SNS_TYPE" and always sets "attr" to 0.
	 */
	private void inviteContacts(Class classActivity, int type) {
		Intent intent = new Intent(getApplicationContext(), classActivity);
		intent.putExtra("SNS_TYPE", type);
		intent.putExtra("attr", 0);
		startActivity(intent);
	}
	/**
	 * Syncs relations in the background for any type except 4, which skips the sync.
	 * doInBackground always returns true, so onPostExecute always sets the result and finishes;
	 * types 2, 3 and 4 map to "weibo", "qq" and "phone", and any other type leaves "UB" unset.
	 */
	final class SnsBindTask extends AsyncTask<Object, Integer, Boolean> {
		
		int snsType;
		String source;
		public SnsBindTask(int snsType,String source) {
			this.snsType = snsType;
			this.source = source;
		}
		@Override
		protected final Boolean doInBackground(Object... params) {
	
			// 4 is the phone binding; the other types are SNS accounts
			if (snsType != 4) {
				new SnsApi();
				RelationManager.getInstance().sync(snsType);
				
			} 
			return true;
		}
		
		@Override
		protected final void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Intent intent =new Intent();
				
				switch (snsType) {
				case 2:
					intent.putExtra("UB", "weibo");
					break;
				case 3:
					intent.putExtra("UB", "qq");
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
	}
}
