/*
 * Shows a LoginGuideFragment with custom title text in a window without a title bar, plus a close
 * button that finishes the activity. The activity also finishes when the fragment reports success
 * through LoginSuccessCallback. Activity results are forwarded to the fragment before the
 * superclass handles them.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.LoginGuideFragment;

import roboguice.inject.InjectView;

public class LoginWithVisitorModeActivity extends DmBaseFragmentActivity implements
		LoginGuideFragment.LoginSuccessCallback {
	@InjectView(R.id.close)
	private View close;

	@InjectView(R.id.container)
	private ViewGroup container;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitor_mode_layout);

		fm = getSupportFragmentManager();

		// On recreation the fragment manager restores the earlier fragment under this tag, so the
		// check keeps a second copy from being added.
		if (fm.findFragmentByTag("fragment") == null) {
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = new LoginGuideFragment();

			Bundle args = new Bundle();
			// Asks the fragment to hide its stroll option and to use the visitor-mode title and
			// subtitle.
			args.putBoolean("hideStroll", true);
			args.putString("title", getString(R.string.visitor_mode_title));
			args.putString("subTitle", getString(R.string.visitor_mode_subtitle));

			fragment.setArguments(args);

			ft.add(R.id.container, fragment, "fragment");

			ft.commitAllowingStateLoss();
		}
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = fm
				.findFragmentByTag("fragment");
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoginSuccess() {
		finish();
	}

	public static void show(Context context) {
		Intent intent = new Intent(context, LoginWithVisitorModeActivity.class);
		// NEW_TASK lets show be called with a non-Activity context, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
