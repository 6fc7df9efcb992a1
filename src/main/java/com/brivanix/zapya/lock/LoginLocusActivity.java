/*
 * Lock screen that asks for the pattern password: it shows the current user's avatar and passes
 * pattern completion to a LoginLocusCompleteListener built with this activity. The pattern view is
 * made visible in onStart only when a password is stored. The pattern view, tips text and shake
 * animation are package-private, so other classes in this package can reach them.
 */
package com.brivanix.zapya.lock;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brivanix.library.manager.UserManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.view.AvatarImageView;

public class LoginLocusActivity extends DmBaseActivity {
	/**
	 * 请求码
	 */
	public static final int REQUEST_CODE = 100;

	LocusPassWordView lpwv;
	TextView mTipsView;
	private AvatarImageView mAvatarView;
	Animation shake;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_lock_activity);
        lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        mAvatarView = (AvatarImageView)findViewById(R.id.avatar);
        mTipsView = (TextView) findViewById(R.id.login_tips);
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        lpwv.setOnCompleteListener(new LoginLocusCompleteListener(LoginLocusActivity.this));
        setInformation();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// 密码不为空时显示图案密码界面
		if (!lpwv.isPasswordEmpty()) {
			lpwv.setVisibility(View.VISIBLE);

		}
	}
	@Override
	protected void onStop(){
	    super.onStop();
	}

	private void setInformation() {
		final DmProfile userInfo = UserManager.getInstance().getProfile();
		// A null profile leaves the avatar unset.
		if (userInfo != null){
			mAvatarView.setImageUrl(userInfo.getAvatarUrl());
		}
	}
}
