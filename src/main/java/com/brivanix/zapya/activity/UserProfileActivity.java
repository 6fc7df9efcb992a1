/*
 * Shows a user's profile page: a title plus a ProfileAndFeedFragment. onCreate requires the userid
 * extra and takes the name from the username extra, replaced by the nickname when a profile extra
 * is present. It adds the fragment with type 1, the user id and the profile, then asks
 * ProfileManager to load the profile with profileListener. Only after that does it call
 * setUserInfo, which needs the fragment to exist.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.ProfileAndFeedFragment;

import roboguice.inject.InjectView;

public class UserProfileActivity extends DmBaseFragmentActivity implements
		View.OnClickListener {

	/** 用户名 */
	public static final String EXTRA_USERNAME = "username";
	/** 用户id */
	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_PROFILE = "profile";
	@InjectView(R.id.back)
	View mBackView;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.more)
	View mMoreView;

	DmProfile mProfile;

	String mUserName;
	String mUserId;

	ProfileAndFeedFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_layout);
		mMoreView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		Intent intent = getIntent();
		// Without a user id there is nothing to load, so the activity throws at once.
		if (!intent.hasExtra(EXTRA_USERID))
			throw new IllegalArgumentException("Must set argument");
		mUserId = intent.getStringExtra(EXTRA_USERID);
		if (intent.hasExtra(EXTRA_USERNAME)) {
			mUserName = intent.getStringExtra(EXTRA_USERNAME);
		}
		if (intent.hasExtra(EXTRA_PROFILE)) {
			mProfile = intent.getParcelableExtra(EXTRA_PROFILE);
			mUserName = mProfile.getNickName();
		}
		
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		fragment=new ProfileAndFeedFragment();
		Bundle args=new Bundle();
		args.putInt("type", 1);
		args.putString("userId", mUserId);
		args.putParcelable("profile", mProfile);
		fragment.setArguments(args);
		ft.add(R.id.container, fragment);
		ft.commit();

		ProfileManager.getInstance().loadProfile(null, mUserId, profileListener);
		setUserInfo();
	}

	/**
	 * Titles the page with the nickname, or with the raw user id when no profile is known, and
	 * passes the profile (possibly null) to the fragment.
	 */
	final void setUserInfo() {
		if (mProfile != null) {
			title.setText(mProfile.getNickName());
		} else
			title.setText(mUserId);
		fragment.setProfile(mProfile);
	}

	/**
	 * A field initializer, so the listener exists before onCreate passes it to loadProfile.
	 */
	private DataCallback<DmProfile> profileListener = new ProfileLoadListener(
			UserProfileActivity.this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
