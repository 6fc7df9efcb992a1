/*
 * Drives a paged feed list whose source is picked by the type read from the fragment arguments:
 * attention, one user's feeds, feeds similar to one feed, hot or square. onViewCreated wires the
 * list, builds one FeedDataListener for refresh and one for load-more, then starts a refresh.
 * getDataFromServer picks the FeedManager call by type, and the callback hands the result to
 * setData, which fills the adapter, moves mOffset and clears the request flag. The refreshing,
 * loadMoring and noMore flags keep requests from overlapping or running past the end. Subclasses
 * shape the list through initListView, getAdapter, setNoMoreData, setData and the empty-page,
 * no-network and error hooks.
 */
package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.manager.FeedManager;
import com.brivanix.library.manager.FeedManager.FeedData;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.net.request.callback.DataCallback;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.LoginWithVisitorModeActivity;
import com.brivanix.zapya.activity.OtherRecAndSameActivity;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.adapter.FeedAdapter;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.view.FeedCard;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView.OnLoadMoreListener;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView.OnRefreshListener;
import com.google.volley.VolleyError;

public class FeedBaseFrament extends DmBaseFragment implements
		OnClickListener, OnRefreshListener, OnLoadMoreListener {

	protected PinnedHeaderRefreshListView mListView;
	private static final String TAG=FeedBaseFrament.class.getSimpleName();
	protected ProgressBar mProbar;
	protected FeedAdapter mAdapter;
	protected RelativeLayout nonePrompt;
	/**
	 * Two separate callbacks so a response knows whether to replace the adapter data or append to
	 * it.
	 */
	protected DataCallback<FeedData> refreshListener;
	protected DataCallback<FeedData> loadMoreListener;
	protected String userId;
	/**
	 * Paging cursor: the number of items already loaded for most types, but a day index counting
	 * down from -1 for the hot list (see setData).
	 */
	protected int mOffset = 0;
	/**
	 * Page size sent with each request; init lowers it to 10 for the same-feed list, and the hot
	 * request does not pass it at all.
	 */
	protected int limit = 30;
	protected long feedId;

	/**
	 * Overwritten from the "type" argument in onCreate; stays TYPE_ATTEN only when there are no
	 * arguments.
	 */
	protected int type = TYPE_ATTEN;
	public static final int TYPE_ATTEN = 0;
	public static final int TYPE_OTHER_REC = 1;
	public static final int TYPE_SAME = 2;
	public static final int TYPE_HOT = 3;
	public static final int TYPE_SQUARE = 4;

	protected boolean refreshing = false;
	protected boolean loadMoring = false;
	protected boolean noMore = false;
	public static final int WHAT_NEW_FEED = 0;
	public static final int WHAT_NO_WEB = 1;
	/**
	 * Only created and registered for the square list; onDestroy tries to unregister it for every
	 * type.
	 */
	private BroadcastReceiver receiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.attention_fragment_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (PinnedHeaderRefreshListView) view.findViewById(R.id.list);
		mListView.setOnRefreshListener(this);
		mProbar = (ProgressBar) view.findViewById(R.id.progressbar);
		// The callbacks must exist before refresh() below, which passes refreshListener to the
		// request.
		refreshListener = new FeedDataListener(true);
		loadMoreListener = new FeedDataListener(false);
		nonePrompt = (RelativeLayout) view.findViewById(R.id.none_prompt);
		mListView.setOnLoadMoreListener(this,true,false);
		// initListView runs before setAdapter so a subclass can add header views first.
		initListView();
		mAdapter = getAdapter();
		mListView.setAdapter(mAdapter);
		// refresh() sets refreshing before the list's own refresh, so if the list then calls
		// onRefresh, the flag stops a second request.
		refresh();
		mListView.refresh();
	}

	/**
	 * The delete mode is DELETE_MODE_BLOCK for the square list and DELETE_MODE_SELF for the user's
	 * own feed list. Every other case uses DELETE_MODE_NONE.
	 */
	protected FeedAdapter getAdapter() {
		 int mode=FeedCard.DELETE_MODE_NONE;
		 if(type==TYPE_SQUARE){
			 mode=FeedCard.DELETE_MODE_BLOCK;
		 }else if(type==TYPE_OTHER_REC&&UserManager.isSelf(userId)){
			 mode=FeedCard.DELETE_MODE_SELF;
		 }
		 return new FeedAdapter(getActivity(), 0,type,mode);
	}

	protected void initListView() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, type, userId and feedId keep their defaults and init is skipped, so
		// no per-type paging setup or receiver happens.
		Bundle bundle=getArguments();
		if(bundle!=null){
			type = bundle.getInt("type");
			userId = bundle.getString("userId");
			feedId = bundle.getLong("feedId");
			init();
		}
	}

	/**
	 * Per-type setup that must run before the first fetch; the limit change lasts for the
	 * fragment's life.
	 */
	protected void init() {
		if (type == TYPE_HOT) {
			mOffset = -1;
		}
		if (type == TYPE_SAME) {
			limit = 10;
		}
		if (type == TYPE_SQUARE) {
			registReceiver();
		}
	}
	/**
	 * Registered on the host activity, so it needs an attached activity at onCreate time.
	 */
	private void registReceiver() {
		IntentFilter actionFilter = new IntentFilter("com.brivanix.zapya.action..follow.changed");
		receiver = new FollowChangedReceiver(this);
		getActivity().registerReceiver(receiver, actionFilter);
	}

	@Override
	public void onDestroy() {
		// Any exception from unregistering is swallowed, which covers the types that never
		// registered a receiver.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Every branch sends the current mOffset, so callers must set the cursor first; a type outside
	 * the five constants sends no request.
	 */
	protected void getDataFromServer(DataCallback<FeedData> listener, boolean refresh) {
		switch (type) {
		case TYPE_SQUARE:
			FeedManager.getInstance().getSquareFeeds(mOffset, limit, listener, refresh);
			break;
		case TYPE_ATTEN:
			FeedManager.getInstance().getAttention(mOffset, limit, listener, refresh);
			break;
		case TYPE_OTHER_REC:
			FeedManager.getInstance().getUserFeeds(userId,mOffset, limit, listener, refresh);
			break;
		case TYPE_SAME:
			// Unlike the other types, this call does not pass the refresh flag through.
			FeedManager.getInstance().getSameFeeds(feedId, mOffset, limit, listener, "");
			break;
		case TYPE_HOT:
			FeedManager.getInstance().getHotFeeds(mOffset, listener, refresh);
			break;
		default:
			break;
		}
	}

	/**
	 * Both refresh() and loadMore() use this overload, so this class always passes refresh=false
	 * to FeedManager.
	 */
	protected void getDataFromServer(DataCallback<FeedData> listener) {
		getDataFromServer(listener, false);
	}

	/**
	 * Ignored while a refresh is running; otherwise clears noMore and restarts the cursor (0, or
	 * -1 for the hot list) before fetching.
	 */
	public void refresh() {
		DebugLog.log("refresh:" + type);
		if (!refreshing) {
			refreshing = true;
			noMore = false;
			if (type != TYPE_HOT) {
				mOffset = 0;
			} else {
				mOffset = -1;
			}
			getDataFromServer(refreshListener);
		}
	}

	/**
	 * When showIndicator is true, the list's refresh indicator is also shown before fetching.
	 */
	public void outRefresh(boolean showIndicator) {
		if (!refreshing){
			if(showIndicator)mListView.refresh();
			refresh();
		}
	}

	public void loadMore() {
		DebugLog.log("offset:" + mOffset);
		if (!loadMoring) {
			if (!noMore) {
				loadMoring = true;
				getDataFromServer(loadMoreListener);
			} else {
				Toast.makeText(getActivity(), R.string.feed_no_more, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	public void setListRefreshable(boolean refreshable){
		if(mListView!=null){
			mListView.setRefreshable(refreshable);
		}
		
	}
	public void setData(FeedData data, boolean isRefresh, boolean isSoftError) {
		if (isRefresh) {
			refreshing = false;
			mAdapter.setData(data.list);
			// An empty first page with network shows the empty page and turns off load-more;
			// without network the no-network hook runs instead.
			if (data.list == null || data.list.isEmpty()) {
				if (CommonUtil.isNetworkAvailable()) {
					mListView.setLoadMoreEnable(false);
					setEmptyPage();
				} else {
					setNoWebPage();
				}
			}else{
				if (!CommonUtil.isNetworkAvailable()) {
					
				}
				nonePrompt.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			mListView.onRefreshComplete();
			// Load-more enabling and the tips view are updated only when isSoftError is false. The
			// "same" list never gets load-more.
			if (!isSoftError){
				mListView.setLoadMoreEnable(type != TYPE_SAME);
				updateTipsView(0);
			}
		} else {
			mAdapter.addData(data.list);
			mListView.onLoadMoreComplete();
			loadMoring = false;
		}
		// Cursor update: hot steps one day back (-1 to -2), same adds the adapter size to mOffset,
		// others take the adapter size, e.g. a 30-item page then another 30 gives 60.
		if (type == TYPE_HOT) {
			mOffset--;
		} else if (type == TYPE_SAME) {
			mOffset = mOffset + mAdapter.getCount();
		} else {
			mOffset = mAdapter.getCount();
		}
		// A page marked as last, or an empty page, ends paging until the next refresh.
		if (!data.hasMore || data.list.isEmpty()) {
			setNoMoreData();
		}
	}
	protected void updateTipsView(int i) {

	}
	/**
	 * Implements the raw DataCallback, so onSuccess gets Object and casts it to FeedData;
	 * isRefresh decides which branch of setData and onError runs.
	 */
	@SuppressWarnings("rawtypes")
	final class FeedDataListener implements DataCallback {

		private boolean isRefresh = true;

		@Override
		@SuppressWarnings("unchecked")
		public final void onSuccess(Object result,String heading,boolean isSoftError) {
			final FeedData data = (FeedData) result;
			DebugLog.log("get att success:"+heading+"----- "+isSoftError);
			setData(data, isRefresh, isSoftError);
		}

		@Override
		public final void onError(String url,VolleyError error) {
			DebugLog.log("get att failed:"+url);
			// On failure only this request kind's flag and progress are cleared; mOffset and the
			// adapter stay unchanged, so a retry asks for the same page.
			if (isRefresh) {
				refreshing = false;
				mListView.onRefreshComplete();
			} else {
				loadMoring = false;
				mListView.onLoadMoreComplete();
			}
			FeedBaseFrament.this.onError();
		}

		public FeedDataListener(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

	}

	/**
	 * After this, loadMore shows a toast instead of fetching; refresh() clears noMore again.
	 */
	protected void setNoMoreData() {
		noMore = true;
		mListView.setLoadMoreEnable(false);
		DebugLog.log("no more:" + noMore);
	}

	/**
	 * Only the same-feed list has an empty page, and the cast requires the host to be an
	 * OtherRecAndSameActivity; a missing or finishing host returns without changes.
	 */
	protected void setEmptyPage() {
		if (type == TYPE_SAME) {
			OtherRecAndSameActivity a = (OtherRecAndSameActivity) getActivity();
			if (a == null || a.isFinishing()) {
				return;
			}
			a.setEmpty();
			View v = View.inflate(getActivity(), R.layout.same_empty_layout, null);
			v.findViewById(R.id.add_feed).setOnClickListener(this);
			nonePrompt.addView(v);
			nonePrompt.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	protected void setNoWebPage() {
	}

	protected void onError() {

	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.same_again:
			// A tap during a running refresh is ignored.
			if (!refreshing) {
				refresh();
			}
			break;
		case R.id.add_feed:
			// When GlobalState.isReady() is true, the add-feed tap opens
			// LoginWithVisitorModeActivity instead of the add-feed screen.
			if(GlobalState.isReady()){
				LoginWithVisitorModeActivity.show(getActivity());
				return ;
			}
			CommonUtils.openAddFeed(getActivity());
			break;
		}
	}

}
