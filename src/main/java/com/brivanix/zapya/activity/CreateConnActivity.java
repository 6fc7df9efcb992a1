/*
 * Lets the user pick a peer to connect to, or ask to create a connection, from a list that merges
 * hotspot and WLAN rows. Tapping refresh starts a five-second scan through the shared connection
 * service proxy; when RefreshHandler ends it, Wi-Fi scanning is switched off and the list is
 * rebuilt. refreshHotspotList and refreshWlanList turn raw network and user objects into UserInfo
 * rows tagged with a kind code, and both feed setList, which throttles rebuilds. Picking a row or
 * the create button returns a result Intent with a "status" extra and finishes the activity.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.connection.network.DmNetworkInfo;
import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.connection.ConnectionRegistry;
import com.brivanix.zapya.connection.ShareRequest;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.adapter.ConnListAdapter;
import com.brivanix.zapya.fragment.HomeFragment;
import com.brivanix.zapya.util.ListViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * create conn activity
 */
public class CreateConnActivity extends DmBaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {
	public static final int CONN_DIALOG_REQUEST = 133;
	static final String TAG = CreateConnActivity.class.getSimpleName();
	private static final int STOP_REFRESH = 133;
	/**
	 * Length of one scan: this long after enableScan(true), RefreshHandler receives STOP_REFRESH
	 * and calls enableScan(false).
	 */
	private static final int LOAD_TIME = 5 * 1000;
	/**
	 * Minimum gap in milliseconds between two list rebuilds in setList; it is also passed to
	 * setWifiEnabled when a scan starts.
	 */
	private static final int REFRESH_FREQ = 2000;
	private View mCloseBtn;
	/**
	 * True while a scan runs; setList shows the empty-state text only when this is false and no
	 * rows exist.
	 */
	private boolean mRefreshEnabled = true;
	private RefreshHandler mHandler;
	private Animation mProgressRotate;
	private View mRefresh;
	private DmConnectionServiceProxy connectionServiceProxy;
	private ConnectionServiceListener connectionServiceCallback = new ConnectionCallback(
			this);
	private ConnListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Merged rows handed to the adapter: hotspot rows first, then WLAN rows, rebuilt by setList
	 * from the two source lists below.
	 */
	private List mLists = new ArrayList();
	private List mHotspotLists = new ArrayList();
	private List mWlanLists = new ArrayList();
	private View mCreateBtn;
	private View mRefreshBtn;
	private View mNoOneTextView;
	/**
	 * Time of the last rebuild in setList; zero means none yet, so the first call is never
	 * throttled.
	 */
	private long lastRefreshTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_connection);
		initView();
		mProgressRotate = AnimationUtils.loadAnimation(this,
				R.anim.progress_rotate);
		mHandler = new RefreshHandler();

		connectionServiceProxy = DmConnectionServiceProxy.getInstance();
		connectionServiceProxy.addListener(connectionServiceCallback);
		mAdapter = new ConnListAdapter(getApplicationContext());
		mAdapter.setNotifyOnChange(false);
		mListView.setAdapter(mAdapter);
		ListViewUtils.configure(mListView, false);
	}

	private void initView() {
		mNoOneTextView = findViewById(R.id.found_no_one);
		mRefreshBtn = findViewById(R.id.refresh_btn);
		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);
		mCloseBtn = findViewById(R.id.dialog_close);
		mCloseBtn.setOnClickListener(this);
		mCreateBtn = findViewById(R.id.create_btn);
		mCreateBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listid);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addListener call made in onCreate.
		connectionServiceProxy.removeListener(connectionServiceCallback);
	}

	@Override
	public void onClick(View v) {
		if (v == mRefresh) {
			enableScan(true);
		} else if (v == mCloseBtn) {
			finish();
		} else if (v == mCreateBtn) {
			Intent data = new Intent();
			// The caller reads the "status" extra: the create button reports 4, while picking a
			// row in onItemClick reports 5.
			int status = 4;
			data.putExtra("status", status);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Starts or ends a scan: true hides the empty text, spins the refresh icon and arms the stop
	 * timer; false stops the icon, rebuilds the list and shows the empty text if it has no rows.
	 */
	final void enableScan(boolean enable) {
		// Recorded before the null check, so setList's empty-state choice follows the request even
		// when no proxy exists.
		mRefreshEnabled = enable;
		if (connectionServiceProxy == null) {
			return;
		}
		if (enable) {
			mNoOneTextView.setVisibility(View.GONE);
			mRefreshBtn.startAnimation(mProgressRotate);
			// Clears any pending stop first, so tapping refresh during a scan restarts the full
			// five-second window instead of ending at the earlier deadline.
			mHandler.removeMessages(STOP_REFRESH);
			mHandler.sendEmptyMessageDelayed(STOP_REFRESH, LOAD_TIME);
			connectionServiceProxy.setWifiEnabled(true,
					REFRESH_FREQ);
			connectionServiceProxy.setWifiOnBoot(true);
		} else {
			mRefreshBtn.clearAnimation();
			connectionServiceProxy.setWifiEnabled(
					false, 500000000);
			connectionServiceProxy.setWifiOnBoot(false);
			// If setList is throttled here, mLists still holds the previous rows when the empty
			// check below runs.
			setList();
			if (mLists.isEmpty()) {
				mNoOneTextView.setVisibility(View.VISIBLE);
			} else {
				mNoOneTextView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Rebuilds mLists and passes it to the adapter, at most once per REFRESH_FREQ. Example: called
	 * 500 ms after the last rebuild, it posts a DelayedSetList to run after 1500 ms and returns
	 * without touching the list.
	 */
	final void setList() {

		if (lastRefreshTime != 0) {
			long delta = System.currentTimeMillis() - lastRefreshTime;
			if (delta < REFRESH_FREQ) {
				DelayedSetList delayedSetList = new DelayedSetList(this);
				mHandler.postDelayed(delayedSetList, REFRESH_FREQ - delta);
				return;
			}
		}

		lastRefreshTime = System.currentTimeMillis();
		mLists.clear();
		mLists.addAll(mHotspotLists);
		// When WLAN is off, WLAN rows are left out and the stored copy is emptied.
		if (AppVersion.isWlanEnabled()) {
			mLists.addAll(mWlanLists);
		} else {
			mWlanLists.clear();
		}
		if (!mRefreshEnabled && mLists.isEmpty()) {
			mNoOneTextView.setVisibility(View.VISIBLE);
		} else {
			mNoOneTextView.setVisibility(View.GONE);
		}
		mAdapter.setData(mLists);
	}

	/**
	 * Wraps each hotspot as a kind-7 row carrying its BSSID, SSID and display name, sorts the rows
	 * and rebuilds the merged list; the argument must hold DmNetworkInfo objects or the cast
	 * fails.
	 */
	final void refreshHotspotList(List hotspotList) {
		mHotspotLists.clear();
		for (DmNetworkInfo networkinfo : (List<DmNetworkInfo>) hotspotList) {
			UserInfo userInfo = new UserInfo();
			userInfo.kind = 7;
			userInfo.wlanUser = networkinfo;
			userInfo.bssid = networkinfo.getBssid();
			userInfo.ssid = networkinfo.getSsid();
			userInfo.nickName = networkinfo.getDisplayName();
			mHotspotLists.add(userInfo);
		}
		Collections.sort(mHotspotLists, new HomeFragment.UserInfoComparator());
		setList();
	}

	final void refreshWlanList(List wlanList) {
		mWlanLists.clear();
		Map<String, UserInfo> userInfos = new HashMap<String, UserInfo>(4);

		// Sorts the caller's list in place, so both passes below see the same order.
		Collections.sort(wlanList, new HomeFragment.WlanUserComparator());
		for (DmWlanUser user : (List<DmWlanUser>) wlanList) {
			// A user heads a group when its non-empty group value equals its own IP.
			if (user.group != null && user.group.length() > 0
					&& user.group.equals(user.ip)) {
				String group = user.ip;
				UserInfo userinfo = new UserInfo();
				userinfo.kind = 1;
				userinfo.wlanUser = user;
				userinfo.sideUser = user;
				userinfo.userId = user.id;
				userinfo.bssid = user.imei;
				userinfo.nickName = user.nickName;
				userinfo.network = user.signature;
				mWlanLists.add(userinfo);
				userInfos.put(user.group, userinfo);
				UserInfo slave_userInfo = null;
				for (DmWlanUser slave_user : (List<DmWlanUser>) wlanList) {
					if (slave_user.group != null
							&& slave_user.group.equals(group)) {
						if (!group.equals(slave_user.ip)) {
							slave_userInfo = new UserInfo();
							slave_userInfo.kind = 2;
							slave_userInfo.wlanUser = slave_user;
							slave_userInfo.sideUser = user;
							slave_userInfo.userId = slave_user.id;
							slave_userInfo.bssid = slave_user.imei;
							slave_userInfo.nickName = slave_user.nickName;
							slave_userInfo.network = user.signature;
							slave_userInfo.nickName = slave_user.nickName;
							mWlanLists.add(slave_userInfo);
						}
					}
				}
				// slave_userInfo ends as the last member added, so only that member becomes kind
				// 3; an owner with no members becomes kind 4.
				if (slave_userInfo != null) {
					slave_userInfo.kind = 3;
				} else {
					userinfo.kind = 4;
				}
			}
		}
		for (DmWlanUser single_user : (List<DmWlanUser>) wlanList) {

			UserInfo userinfo = new UserInfo();

			userinfo.kind = 6;
			// Skips every user whose group was recorded for an owner above, which covers owners
			// and their members; users whose group names no listed owner still become kind-6 rows.
			if (single_user.group != null
					&& userInfos.containsKey(single_user.group)) {
				continue;
			}
			userinfo.wlanUser = single_user;
			userinfo.userId = single_user.id;
			userinfo.bssid = single_user.imei;
			userinfo.nickName = single_user.nickName;
			userinfo.network = single_user.signature;
			mWlanLists.add(userinfo);
		}

		setList();
	}

	/**
	 * Returns the chosen row as a "userInfo" extra with status 5, after registering any share
	 * request from the launching intent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		UserInfo userInfo = (UserInfo) mAdapter.getItem(position);
		Intent data = new Intent();
		// Group rows resolve to their owner: sideUser holds the owner for both owner and member
		// rows, so picking a member returns the owner as a plain kind-6 entry.
		if (userInfo.kind > 0 && userInfo.kind <= 4) {
			UserInfo ui = new UserInfo();
			ui.kind = 6;
			DmWlanUser dmWlanUser = (DmWlanUser) userInfo.sideUser;
			ui.userId = dmWlanUser.id;
			ui.nickName = dmWlanUser.nickName;
			ui.wlanUser = dmWlanUser;
			data.putExtra("userInfo", ui);
		} else if (userInfo.kind == 7) {
			data.putExtra("userInfo", userInfo);
		} else if (userInfo.kind == 6) {
			if (userInfo.sideUser != null) {
				UserInfo ui = new UserInfo();
				ui.kind = 6;
				DmWlanUser dmWlanUser = (DmWlanUser) userInfo.sideUser;
				ui.userId = dmWlanUser.id;
				ui.nickName = dmWlanUser.nickName;
				ui.wlanUser = dmWlanUser;
				data.putExtra("userInfo", ui);
			} else {
				data.putExtra("userInfo", userInfo);
			}
		}
		// An "action" extra on the launching intent is parsed into a ShareRequest and added to
		// ConnectionRegistry under the clicked row's userId.
		String action = getIntent().getStringExtra("action");
		if (action != null) {
			ShareRequest shareInfo = ShareRequest
					.parse(action);
			ConnectionRegistry.getInstance().addRequest(userInfo.userId,
					shareInfo);
		}
		data.putExtra("status", 5);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Created in onCreate, so it runs on the UI thread; its only handled message, STOP_REFRESH,
	 * ends the current scan.
	 */
	final class RefreshHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case STOP_REFRESH :
					enableScan(false);
					break;
				default :
					break;
			}
		}
	}

}
