/*
 * Shows a full-screen scrolling guide and, once the scroll reaches the bottom of its content,
 * opens MainTabActivity with a "fullScreen" extra and finishes itself; registering itself as the
 * scroll listener in onCreate is what drives that hand-off.
 */
package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.CustomScrollView;

/**
 * 新用户使用流程界面的引导
 */
public class NewWelcomeActivity extends Activity implements
		CustomScrollView.OnScrollChangedListener {
	private CustomScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_welcome_layout);
		mScrollView = (CustomScrollView) findViewById(R.id.scrollView1);
		mScrollView.setOnScrollChangedListener(this);
		
		// Runs the recordRemovedPackage call on a new thread so it does not block onCreate on the
		// UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DmGlobalSetting.recordRemovedPackage(NewWelcomeActivity.this);
			}
		}).start();
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// leaving the guide once the bottom of the scroll content is reached
		if (mScrollView.getHeight() + t >= mScrollView.getTotalHeight()) {
			// With a view height of 800 and a total height of 2400, this branch runs once t
			// reaches 1600.
			Intent intent = new Intent(getApplicationContext(),
					MainTabActivity.class);
			intent.putExtra("fullScreen", true);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			// Finishing removes the guide from the back stack, so Back from the main tabs does not
			// return here.
			finish();
		}
	}
}
