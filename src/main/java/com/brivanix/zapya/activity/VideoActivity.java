/*
 * Shows the video site layout under the video title. In this class only the back view is
 * registered as a click target, and any click finishes the activity.
 */
package com.brivanix.zapya.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;

import roboguice.inject.InjectView;

public class VideoActivity extends DmBaseFragmentActivity implements View.OnClickListener{

	@InjectView(R.id.back)
	View mBackView;
	@InjectView(R.id.title)
	TextView mTitleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_site_activity);
		mBackView.setOnClickListener(this);
		mTitleView.setText(R.string.video_title);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
}
