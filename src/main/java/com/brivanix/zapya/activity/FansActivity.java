/*
 * Lists the fans or the followed users of one user. Pages are fetched from RelationManager in
 * 30-row requests answered by FansListCallback, and the title is rebuilt from the user's profile.
 * The uid comes from the intent and falls back to the signed-in user. Opening one's own fans page
 * also clears the new-fans badge, passes the new fans to the adapter and refreshes polling. The
 * profile from the intent gives a first title, and a fetch tagged "fsa_"+uid replaces it in
 * onSuccess. onDestroy unregisters the follow-change receiver and cancels that fetch by the same
 * tag.
 */
package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.brivanix.zapya.adapter.FansAdapter;
import com.brivanix.zapya.message.MessageManager;
import com.brivanix.zapya.polling.PollingManager;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.google.volley.VolleyError;

import java.util.List;

public class FansActivity extends DmBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback<DmProfile>, PinnedHeaderRefreshListView.OnLoadMoreListener {
	/**
	 * Value of the "type" extra; any value other than TYPE_FANS shows followed users.
	 */
	public static final int TYPE_FANS = 0;
	public static final int TYPE_ATT = 1;
	private int type = TYPE_FANS;
	FansAdapter mAdapter;
	PinnedHeaderRefreshListView mListView;
	private String uid;
	private DmProfile profile;
	private boolean isMy;
	private TextView mTitle;
	/**
	 * Filled only on one's own fans page; null otherwise when passed to the adapter.
	 */
	private List<String> newFans;
	private BroadcastReceiver receiver;
	View mLoadingView;
	/**
	 * Paging offset sent with each request, starting at the first row.
	 */
	int mOffset = 0;
	private int LIMIT = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_layout);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", TYPE_FANS);
		uid = intent.getStringExtra("uid");
		// A missing or empty uid means the signed-in user, which also makes isMy true.
		if (TextUtils.isEmpty(uid)) {
			uid = UserManager.getUserId();
		}
		isMy = uid.equals(UserManager.getUserId());
		if (type == TYPE_FANS && isMy) {
			UserPreferences.getInstance().clearBadge("dm_badge_new_fans");
			newFans = MessageManager.getNewFans();
			PollingManager.getInstance().refresh(2000);
		}
		initView();

		// May be null; updateTitle then shows a count of 0 and an empty nickname until the fetch
		// returns.
		profile = intent.getParcelableExtra("profile");
		mListView.setOnLoadMoreListener(this, true, false);
		getDataFromServer();
		updateTitle();
		// The tag "fsa_"+uid lets onDestroy cancel this same request.
		ProfileManager.getInstance().fetchProfile("fsa_"+uid, uid, this, true);
		registReceiver();
		// Loading still starts without a network; the toast only tells the user.
		if (!CommonUtil.isNetworkAvailable()) {
			toast(R.string.session_status_wait_network);
		}
	}

	private void registReceiver() {
		receiver = new FollowChangedReceiver(this);
		IntentFilter filter = new IntentFilter("com.brivanix.zapya.action..follow.changed");
		registerReceiver(receiver, filter);
	}

	private void updateTitle() {
		int num = 0;
		String nickname = "";
		if (profile != null) {
			if (isFanPage()) {
				num = profile.getFansCount();
			} else {
				num = profile.getFollowCount();
			}
			nickname = profile.getNickname();
		}
		String text = "";
		if (isMy) {
			text = isFanPage() ? getString(R.string.my_fans) : getString(R.string.my_att);
		} else {
			text = isFanPage() ? getString(R.string.user_fans, nickname) : getString(R.string.user_att, nickname);
		}
		// Example: the own fans page with 12 fans shows the my_fans text followed by the formatted
		// 12 in parentheses.
		mTitle.setText(text + "(" + CommonUtils.formatCount(getResources(), num) + ")");
	}

	private void getDataFromServer() {
		RelationManager.getInstance().fetchRelations(uid, isFanPage(), mOffset, LIMIT, 
				new FansListCallback(this));
	}

	private void setEmpty() {
	}

	private boolean isFanPage() {
		return type == TYPE_FANS;
	}

	private void initView() {
		initTitle();
		mListView = (PinnedHeaderRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is off; only loading more at the bottom fetches data.
		mListView.setRefreshable(false);
		mAdapter = new FansAdapter(this, 0, type, newFans);
		mAdapter.setMy(isMy);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mLoadingView = findViewById(R.id.loading);
	}

	private void initTitle() {
		View mBackView = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mBackView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registReceiver in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(receiver);
		RequestManager.cancelByTag("fsa_"+uid);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows without a user give null and are ignored.
		DmUser user = mAdapter.getItem(position);
		if (user != null) {
			Intent intent = new Intent(getApplicationContext(),
					UserProfileActivity.class);
			intent.putExtra("userid", user.userId);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Each load-more request is sent with the current mOffset and LIMIT.
		getDataFromServer();
	}

	@Override
	public void onSuccess(DmProfile data, String rawData, boolean immediate) {
		profile = data;
		updateTitle();
	}

	/**
	 * Profile fetch errors are ignored, so the title keeps its last values.
	 */
	@Override
	public void onError(String rawData, VolleyError error) {
		
	}
}
