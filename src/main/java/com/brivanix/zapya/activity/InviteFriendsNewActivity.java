/*
 * Hosts four invite tabs in a FragmentTabHost. It opens on a tab chosen from the current user's
 * type, which the intent's "SNS_TYPE" extra can override, and forwards activity results to the
 * fragment of the active tab. currentTab is written in onCreate and by the tab-change listener,
 * and read in onActivityResult. init has to run before setCurrentTab because init is what assigns
 * tabHost.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.brivanix.library.manager.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseFragmentActivity;
import com.brivanix.zapya.fragment.InviteSearchFragment;
import com.brivanix.zapya.fragment.PhoneContactsFragment;
import com.brivanix.zapya.fragment.QQFragment;
import com.brivanix.zapya.fragment.SinaFragment;

public class InviteFriendsNewActivity extends DmBaseFragmentActivity implements
		OnClickListener {

	/**
	 * These indices must match the order of the addTab calls in init; reordering either side
	 * breaks the type-to-tab mapping.
	 */
	private final static int PAGE_SEARCH = 0;
	private final static int PAGE_SINA = 1;
	private final static int PAGE_MOBILE = 2;
	private final static int PAGE_TENCENT = 3;

	int currentTab;

	FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_friends_new);
		// The user's own type is the default, and the intent extra replaces it only when present.
		int type = UserManager.getInstance().getUser().userType;
		if (getIntent() != null) {
			type = getIntent().getIntExtra("SNS_TYPE", type);
		}
		// Type 2 maps to index 1, 4 to index 2, 7 to index 3, and any other value to the search
		// tab at 0. For example, an extra of 4 opens the "phone" tab.
		switch (type) {
		case 2:
			currentTab = PAGE_SINA;
			break;
		case 4:
			currentTab = PAGE_MOBILE;
			break;
		case 7:
			currentTab = PAGE_TENCENT;
			break;

		default:
			currentTab = PAGE_SEARCH;
			break;
		}

		init();

		tabHost.setCurrentTab(currentTab);
	}

	/**
	 * Keeps currentTab in step when the user switches tabs by hand, so results reach the tab that
	 * is showing.
	 */
	private OnTabChangeListener mOnTabChangeListener = new OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			currentTab = tabHost.getCurrentTab();

		}
	};

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		Resources res = getResources();

		findViewById(R.id.back).setOnClickListener(this);
		// All four indicators come from the same layout and differ only in background, label and
		// top drawable.
		View v = inflater.inflate(R.layout.invite_tab, null);
		View vSINA = inflater.inflate(R.layout.invite_tab, null);
		View vMobile = inflater.inflate(R.layout.invite_tab, null);
		View vTencent = inflater.inflate(R.layout.invite_tab, null);

		v.setBackgroundResource(R.drawable.invite_tab_search);
		vSINA.setBackgroundResource(R.drawable.invite_tab_weibo);
		vMobile.setBackgroundResource(R.drawable.invite_tab_phone);
		vTencent.setBackgroundResource(R.drawable.invite_tab_qq);

		TextView tabSearch = (TextView) v.findViewById(R.id.invite_text);
		TextView tabSINA = (TextView) vSINA.findViewById(R.id.invite_text);
		TextView tabMobile = (TextView) vMobile.findViewById(R.id.invite_text);
		TextView tabTencent = (TextView) vTencent.findViewById(R.id.invite_text);

		Drawable searchDrawable = res
				.getDrawable(R.drawable.nana_friends_invite_search);
		tabSearch.setText(R.string.search);
		tabSearch.setCompoundDrawablesWithIntrinsicBounds(null, searchDrawable,
				null, null);
		Drawable sinaDrawable = res
				.getDrawable(R.drawable.nana_friends_invite_sina);
		tabSINA.setText(R.string.invite_friend_sina);
		tabSINA.setCompoundDrawablesWithIntrinsicBounds(null, sinaDrawable,
				null, null);
		Drawable mobileDrawable = res
				.getDrawable(R.drawable.nana_friends_invite_contact);
		tabMobile.setText(R.string.phone_contacts);
		tabMobile.setCompoundDrawablesWithIntrinsicBounds(null, mobileDrawable,
				null, null);
		Drawable tencentDrawble = res
				.getDrawable(R.drawable.nana_friends_invite_qqwx);
		tabTencent.setText(R.string.wechat_qq);
		tabTencent.setCompoundDrawablesWithIntrinsicBounds(null,
				tencentDrawble, null, null);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments for each tab are placed in R.id.tab_content.
		tabHost.setup(getApplicationContext(), getSupportFragmentManager(),
				R.id.tab_content);
		// FragmentTabHost uses each tab tag as the fragment tag, which is how onActivityResult
		// finds "sina" and "qq" by name.
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator(v),
				InviteSearchFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("sina").setIndicator(vSINA),
				SinaFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("phone").setIndicator(vMobile),
				PhoneContactsFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("qq").setIndicator(vTencent),
				QQFragment.class, null);
		tabHost.setOnTabChangedListener(mOnTabChangeListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only two tabs receive forwarded results; while the search or phone tab is active,
		// results go only to the superclass.
		if (currentTab == PAGE_SINA) {
			SinaFragment fragment = (SinaFragment) getSupportFragmentManager()
					.findFragmentByTag("sina");
			fragment.onActivityResult(requestCode, resultCode, data);
		}

		if (currentTab == PAGE_TENCENT) {
			QQFragment fragment = (QQFragment) getSupportFragmentManager()
					.findFragmentByTag("qq");
			fragment.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Only the back button is wired to this listener; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

}
