/*
 * Hosts a LoginGuideFragment, tagged "loginfragment", in the container for social-network login.
 * The activity finishes when the fragment reports success through LoginSuccessCallback. Back exits
 * the whole application through AppController, and activity results are forwarded to the fragment.
 */
package com.brivanix.zapya.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.application.AppController;
import com.brivanix.zapya.fragment.LoginGuideFragment;

import roboguice.inject.InjectView;

public class LoginBySnsActivity extends DmBaseFragmentActivity implements LoginGuideFragment.LoginSuccessCallback {

	@InjectView(R.id.container)
	private ViewGroup container;

	private Fragment fragment;

	private static final String TAG = LoginBySnsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		Bundle b = new Bundle();
		// The fragment receives hideStroll as false through its arguments.
		b.putBoolean("hideStroll", false);

		FragmentManager fm = getSupportFragmentManager();
		// Looking the fragment up by tag reuses the one restored after recreation instead of
		// adding a second copy.
		fragment = fm.findFragmentByTag("loginfragment");
		if (fragment == null) {
			fragment = new LoginGuideFragment();
			fragment.setArguments(b);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment, "loginfragment");
			// commitAllowingStateLoss does not throw if the state has already been saved.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		AppController.getInstance().exit();
	}

	@Override
	public void onLoginSuccess() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the fragment by hand, because this override does not call
		// super.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
