/*
 * Shows a profile passed in the intent as a parcelable, with a VIP variant and an own-profile
 * variant. onCreate reads the extras and the two constellation arrays. It then wires the back and
 * edit views, fills the fields from the profile, hides edit when the profile is not the user's
 * own, and starts AvatarLoadTask when the profile has avatars. Leaving by the back button or back
 * key broadcasts an update carrying path when isUpdate is set. Tapping the avatar opens
 * UserAvatarViewActivity with the avatars string and curIndex.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.user.DmProfileV2;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;

public class UserProfileDetailActivity extends DmBaseActivity implements View.OnClickListener {
	private View mBackView;
	private TextView mEditView;
	private boolean isUpdate = false;
	private boolean isVip = false;
	private boolean isMe;
	private String path;
	private DmProfileV2 dmProfile;
	private String [] constellation;
	private String [] constellationTextArray;
	private String mConstellationText;
    ImageView avatarView;
	/**
	 * Passed as the starting index to UserAvatarViewActivity.
	 */
	private int curIndex = 0;
	private String avatarsString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detial_profile);
		Intent intent = getIntent();
		isVip = intent.getBooleanExtra("isVip", false);
		isMe = intent.getBooleanExtra("isMe", false);
		path = intent.getStringExtra("path");
		avatarsString = getIntent().getStringExtra("avatars");
		constellation = getResources().getStringArray(R.array.constellation_arrays);
        constellationTextArray = getResources().getStringArray(R.array.constellation_text_arrays);
		// May be null. setValues and loadAvatarTask both check for that before reading it.
		dmProfile = (DmProfileV2) intent.getParcelableExtra("profile");
		if (dmProfile != null) {
			// Called for its side effect of setting mConstellationText; the return value is not
			// used.
			getConstellationInfo(dmProfile.getConstellation());
		}
		// init must run before updateComponents, because updateComponents reads mEditView, which
		// init looks up.
		init();
    	setValues();
    	updateComponents();
		loadAvatarTask(dmProfile);
	}
	
	private void setValues() {
		avatarView = (ImageView)findViewById(R.id.avatar);
		TextView nickName = (TextView)findViewById(R.id.nick_name);
		ImageView gender = (ImageView)findViewById(R.id.gender);
		TextView sign = (TextView)findViewById(R.id.sign);
		TextView age = (TextView)findViewById(R.id.age);
		TextView province = (TextView)findViewById(R.id.province);
		TextView city = (TextView)findViewById(R.id.city);
		TextView constellationT = (TextView)findViewById(R.id.constellation);
		TextView constellationInfo = (TextView)findViewById(R.id.constellation_info);
		RelativeLayout constellationLayout = (RelativeLayout)findViewById(R.id.constellation_layout);
		LinearLayout constellationInfoLayout = (LinearLayout)findViewById(R.id.constellation_info_layout);
		TextView job = (TextView)findViewById(R.id.job);
		TextView hobby = (TextView)findViewById(R.id.hobby);
		ImageView privilegeIcon = (ImageView)findViewById(R.id.privilege_cion);
		LinearLayout verifyLayout = (LinearLayout)findViewById(R.id.verify_layout);
		verifyLayout.findViewById(R.id.verify_info);
		
		avatarView.setOnClickListener(this);
		
		// VIP profiles show the badge and hide the age and its label. The label is looked up with
		// a null check, so a layout without it still works.
		if (isVip) {
			privilegeIcon.setVisibility(View.VISIBLE);
			privilegeIcon.setImageResource(R.drawable.home_badge_bluev);
			age.setVisibility(View.INVISIBLE);
			View ageText = findViewById(R.id.age_text);
			if (ageText != null) {
				ageText.setVisibility(View.INVISIBLE);
			}
		}
			
		if (dmProfile != null) {
			if (dmProfile.getNickName() != null) {
				nickName.setText(dmProfile.getNickName());
			}
			String sex = dmProfile.getGender();
			// A missing gender shows a different female drawable. Any value other than "f" shows
			// the male icon.
			if (sex == null) {
				gender.setImageResource(R.drawable.zapya_common_information_gender_female);
			} else if (sex.equals("f")) {
				gender.setImageResource(R.drawable.zapya_profile_gender_female);
			} else {
				gender.setImageResource(R.drawable.zapya_profile_gender_male);
			}
			if (dmProfile.getSignature() != null) {
				sign.setText(dmProfile.getSignature());
			}
			
			// Birthday, location, constellation, job and hobby are shown only for non-VIP
			// profiles.
			if (!isVip) {
				if (dmProfile.getBirthday() != null) {
					age.setText(dmProfile.getAge());
					// The constellation row appears only when a birthday is present.
					constellationLayout.setVisibility(View.VISIBLE);
				}
				if (dmProfile.getProvince() != null) {
					province.setText(dmProfile.getProvince());
				}
				if (dmProfile.getCity() != null) {
					city.setText(dmProfile.getCity());
				}
				// A constellation value of 12 skips this block. Other values index the name and
				// info arrays; an index past either array yields an empty name or no info text.
				if (dmProfile.getConstellation() != 12) {
					constellationT.setText(getConstellationString(dmProfile.getConstellation()));
					constellationInfoLayout.setVisibility(View.VISIBLE);
					getConstellationInfo(dmProfile.getConstellation());
					if (mConstellationText != null) {
						constellationInfo.setText(mConstellationText);
					}
				}
				if (dmProfile.getProfession() !=  null) {
					job.setText(dmProfile.getProfession());
				}
				if (dmProfile.getHobby() != null) {
					hobby.setText(dmProfile.getHobby());
				}
			}
		}	
	}
	
	private void loadAvatarTask(DmProfileV2 profile) {
		// The loader starts only when the profile reports at least one avatar.
		if (profile != null && profile.getAvatarCount() > 0) {
			new AvatarLoadTask(this, profile).execute();
		}
	}
	
	private void updateComponents() {
		if (!isMe) {
			mEditView.setVisibility(View.GONE);
		}
	}
	
	private void init() {
		mBackView = findViewById(R.id.back);
		mEditView = (TextView)findViewById(R.id.edit);
		mBackView.setOnClickListener(this);
		mEditView.setOnClickListener(this);		
	}
	
	/**
	 * Checks only the upper bound, so it expects a non-negative index.
	 */
	private String getConstellationString(int index) {
		if (index < constellation.length) {
			return constellation[index];
		} else {
			return "";
		}
	}
	
	/**
	 * Also stores the result in mConstellationText, which setValues reads after calling this.
	 */
	private String getConstellationInfo(int index) {
		if (index < constellationTextArray.length) {
			mConstellationText = constellationTextArray[index];
			return constellationTextArray[index];
		} else {
			mConstellationText = null;
			return null;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Separate checks; a clicked view matches at most one of these fields.
		if (view == mBackView) {
			if (isUpdate) {
				Intent intent = new Intent("com.brivanix.show.update.action");
				intent.putExtra("picPath", path);
				sendBroadcast(intent);
			}
			finish();
		}
		if (view == mEditView) {
			Intent intent = new Intent(getApplicationContext(), UserDetailEditActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
		if (view == avatarView) {
			Intent intent = new Intent(getApplicationContext(), UserAvatarViewActivity.class);
			intent.putExtra("avatars", avatarsString);
			intent.putExtra("index", curIndex);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the back-button behaviour for the hardware back key: broadcast the update if
		// isUpdate is set, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isUpdate) {
				Intent intent = new Intent("com.brivanix.show.update.action");
				intent.putExtra("picPath", path);
				sendBroadcast(intent);
			}
			finish();
		}
		return false;
	}
}
