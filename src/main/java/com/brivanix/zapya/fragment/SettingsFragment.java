/*
 * Settings screen of six rows, each of which opens another activity when tapped, with badges on
 * the third and fourth rows. A shared clickable flag admits one tap at a time: onClick clears it
 * before starting an activity, and onResume or onActivityResult sets it again when the user comes
 * back. The badge views are found in onViewCreated, where the version badge is shown from a stored
 * preference. The same method registers a receiver for the two badge actions on the host activity,
 * and onDestroy unregisters it.
 */
package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AboutUsActivity;
import com.brivanix.zapya.activity.AccountManagerActivity;
import com.brivanix.zapya.activity.DmPreferenceActivity;
import com.brivanix.zapya.activity.FaqActivity;
import com.brivanix.zapya.activity.ShowTrafficActivity;
import com.brivanix.zapya.activity.ranking.RankingHomeActivity;

public class SettingsFragment extends Fragment {
	public static final String UPDATE_USER_VERSION_BADGE = "com.brivanix.nana.action.ui.setting.badge.version";
	public static final String UPDATE_USER_STORAGE_BADGE = "com.brivanix.nana.action.ui.setting.badge.storage";
	/**
	 * Built with a reference to this fragment and registered for both UPDATE_USER_ actions.
	 */
	private BroadcastReceiver mReceiver = new BadgeReceiver(this);
	View mStorageView, mVersionView;
	boolean isStoChanged = true, isVerChanged = true;

	// 该变量控制标签不会多次被点击。
	// 多次被点击的唯一结果是多次启动同一个页面。
	// 该变量将不再使用时重置为true
	boolean clickable = true;

	private final View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An id matching no row still clears clickable, which then stays false until onResume
			// or onActivityResult.
			if (clickable) {
				int id = v.getId();

				clickable = false;
				if (id == R.id.item_1) {
					Intent intent = new Intent(getActivity(), RankingHomeActivity.class);
					startActivity(intent);
				} else if (id == R.id.item_2) {
					Intent intent = new Intent(getActivity(), AccountManagerActivity.class);
					startActivity(intent);
				} else if (id == R.id.item_3) {
					Intent intent = new Intent(getActivity(), DmPreferenceActivity.class);
					startActivity(intent);
				} else if (id == R.id.item_4) {
					// When the disk check fails no activity starts, so clickable is restored here;
					// otherwise every row would stay dead until the next onResume.
					if (StorageManager2.getInstance().isDiskAvailable()) {
						Intent intent = new Intent(getActivity(), ShowTrafficActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), R.string.dm_memory_error, Toast.LENGTH_SHORT).show();
						clickable = true;
					}
				} else if (id == R.id.item_5) {
					Intent intent = new Intent(getActivity(), AboutUsActivity.class);
					startActivity(intent);
				} else if (id == R.id.item_6) {
					Intent intent = new Intent(getActivity(), FaqActivity.class);
					startActivity(intent);
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.more_layout, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		clickable = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getView() returns the view just created, the same as the view argument.
		View root = getView();
		View item1 = root.findViewById(R.id.item_1);
		item1.setClickable(true);
		item1.setOnClickListener(listener);

		View item2 = root.findViewById(R.id.item_2);
		item2.setClickable(true);
		item2.setOnClickListener(listener);

		View item3 = root.findViewById(R.id.item_3);
		// Both rows contain a view with the id badge, so each badge is looked up inside its own
		// row rather than from root.
		mVersionView = item3.findViewById(R.id.badge);
		item3.setClickable(true);
		item3.setOnClickListener(listener);
		View item4 = root.findViewById(R.id.item_4);
		mStorageView = item4.findViewById(R.id.badge);
		item4.setClickable(true);
		item4.setOnClickListener(listener);
		View item5 = root.findViewById(R.id.item_5);
		item5.setClickable(true);
		item5.setOnClickListener(listener);
		View item6 = root.findViewById(R.id.item_6);
		item6.setClickable(true);
		item6.setOnClickListener(listener);
		registerBadgeReceiver();
		checkUpdateBadge();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		clickable = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters on the same activity it was registered on in onViewCreated; getActivity() is
		// still set during onDestroy.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}

	}

	private void checkUpdateBadge() {
		// Can only show the badge: a false or missing isNeedCheckVersion leaves it at its layout
		// visibility.
		boolean needCheckVersion = PrefsManager.getInstance().getPreferences().getBoolean("isNeedCheckVersion", false);
		if (needCheckVersion) {
			mVersionView.setVisibility(View.VISIBLE);
		}
	}

	private void registerBadgeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_USER_STORAGE_BADGE);
		filter.addAction(UPDATE_USER_VERSION_BADGE);
		getActivity().registerReceiver(mReceiver, filter);
	}
}
