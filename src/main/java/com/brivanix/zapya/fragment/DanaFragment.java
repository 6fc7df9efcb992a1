/*
 * Shows a ranked list of users under a banner row with two tabs that switch between a hot list and
 * a famous list. Loading waits until the fragment is both visible and has its list view, and
 * happens once per pending query. load clears both lists, sets the banner, starts the refresh
 * indicator, and asks ShareManager for list 0 and list 1 with callbacks given this fragment.
 * MyAdapter copies whichever list is selected, draws row 0 as the banner with the tab switches and
 * the rest as user rows, and tapping a user row opens that user's profile.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.user.RelationManager;
import com.brivanix.library.manager.ShareManager;
import com.brivanix.library.object.DanaUser;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.UserProfileActivity;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.util.ListViewUtils;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.google.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class DanaFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	PinnedHeaderRefreshListView mListView;
	MyAdapter mAdapter;
	private BannerInfo bannerInfo = null;
	/**
	 * These are filled by the load callbacks; the adapter copies one of them when a tab is chosen.
	 */
	List<DanaUser> mHotList = new ArrayList<DanaUser>();
	List<DanaUser> mFamousList = new ArrayList<DanaUser>();
	/**
	 * True until load runs, so the list loads once, at the first moment the fragment is visible
	 * and its view exists.
	 */
	private boolean hasPendingQuery = true;
	static final String TAG = DanaFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.dana_fragment, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before onViewCreated, while mListView is still null;
		// onViewCreated then makes the load itself.
		if (isVisibleToUser && hasPendingQuery && mListView != null) {
			load();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		mListView = (PinnedHeaderRefreshListView) view.findViewById(R.id.list);

		ListViewUtils.configure(mListView, true);
		mListView.setOnRefreshListener(new RefreshListener(this));

		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.onRefreshComplete();
		mListView.setOnItemClickListener(this);
		super.onViewCreated(view, savedInstanceState);
		if (getUserVisibleHint() && hasPendingQuery) {
			load();
		}
	}

	final void load() {
		// Both lists are emptied before the requests, but the adapter keeps its own copy until
		// setData is called again.
		mHotList.clear();
		mFamousList.clear();
		// The banner is set before the refresh so the header row counts in getCount.
		addBannerData();
		mListView.refresh();
		hasPendingQuery = false;
		ShareManager.getInstance().loadList(0,
				new HotListCallback(DanaFragment.this));
		ShareManager.getInstance().loadList(1,
				new FamousListCallback(DanaFragment.this));
	}

	public class MyAdapter extends ArrayAdapter<Object> implements
			View.OnClickListener, PinnedHeaderRefreshListView.PinnedHeaderAdapter {
		private static final int TYPE_HEAD = 0;
		private static final int TYPE_NORMAL = 1;
		private static final int TYPE_COUNT = 2;
		/**
		 * Badge drawables for ranks 0, 1 and 2; later ranks show no badge.
		 */
		private int[] ranks = new int[] { R.drawable.zapya_found_dana_top1,
				R.drawable.zapya_found_dana_top2,
				R.drawable.zapya_found_dana_top3 };

		public MyAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * The adapter's own copy of the selected list, so changes to mHotList or mFamousList show
		 * only after setData.
		 */
		final private List<DanaUser> list = new ArrayList<DanaUser>();
		/**
		 * Tracks the selected tab; it drives the tabs' selected state and decides which tab click
		 * reloads.
		 */
		public boolean currentIsTabHot = true;

		final void setData(List<DanaUser> list, boolean isHot) {
			this.list.clear();
			this.list.addAll(list);
			currentIsTabHot = isHot;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The banner takes one extra row at the top, so with a banner and 20 users the count
			// is 21.
			if (bannerInfo != null) {
				return list.size() + 1;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Indexes list directly with no banner offset, so user rows must pass their position
			// minus one.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Row 0 is always the header, so user rows start at position 1.
			return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case TYPE_HEAD:
				return getBannerView(position, convertView);
			case TYPE_NORMAL:
				return getNomalView(position, convertView);
			default:
				break;
			}

			// Not reached, since getItemViewType yields only the two types above.
			return null;
		}

		@SuppressWarnings("deprecation")
		private View getBannerView(int position, View convertView) {
			// The view holder is stored as the row's tag so recycled header rows skip
			// findViewById.
			if (convertView == null) {
				// 加载布局
				convertView = mInflater.inflate(R.layout.dana_list_item_head,
						null);
				// 把icon和tab控件实例化
				ItemHolder holder = new ItemHolder();
				holder.icon = (NetworkImageView) convertView
						.findViewById(R.id.icon);
				holder.tab1 = convertView.findViewById(R.id.tab1);
				holder.tab2 = convertView.findViewById(R.id.tab2);
				// 缓存起来
				convertView.setTag(holder);
			}

			// 取出来
			ItemHolder holder = (ItemHolder) convertView.getTag();

			// Tab state, listeners and banner image are set on every bind, since a recycled header
			// may hold stale state.
			holder.tab1.setSelected(currentIsTabHot);
			holder.tab2.setSelected(!currentIsTabHot);
			holder.tab1.setOnClickListener(this);
			holder.tab2.setOnClickListener(this);

			// The banner image stays hidden unless bannerInfo is set; avatar1 shows until the
			// image loads.
			holder.icon.setVisibility(View.GONE);
			if (bannerInfo != null) {
				holder.icon.setImageUrl(bannerInfo.bannerImageUrl,
						RequestManager.getImageLoader());
				holder.icon.setDefaultImageResId(R.drawable.avatar1);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setOnClickListener(this);
			}
			return convertView;
		}

		@SuppressWarnings("deprecation")
		private View getNomalView(int position, View convertView) {

			ItemHolder holder = null;
			// Position 3 reads list element 2, because row 0 is the banner.
			final int pos = position - 1;
			if (convertView == null) {

				convertView = mInflater
						.inflate(R.layout.dana_list_item_layout, null);

				holder = new ItemHolder();

				holder.icon = (NetworkImageView) convertView
						.findViewById(R.id.icon);
				holder.ranking = (ImageView) convertView.findViewById(R.id.ranking);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.heart = (TextView) convertView.findViewById(R.id.heart);
				holder.shares = (TextView) convertView.findViewById(R.id.shares);
				holder.fans = (TextView) convertView.findViewById(R.id.fans);
				holder.signature = (TextView) convertView
						.findViewById(R.id.signature);
				holder.follow = (TextView) convertView.findViewById(R.id.follow);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			DanaUser du = (DanaUser) getItem(pos);
			if (du != null) {
				holder.name.setText(du.profile.getNickname());
				holder.heart.setText(du.profile.getHeartCount() + "");
				holder.fans.setText(String.format(
						getResources().getString(R.string.dana_fans_total_txt),
						du.profile.getFansCount()));
				holder.shares.setText(String.format(
						getResources().getString(R.string.dana_feed_total_txt),
						du.profile.getShareCount()));
				holder.signature.setText(du.profile.getSignature());
				holder.icon.setImageUrl(du.profile.getIconUrl(),
						RequestManager.getImageLoader());
				// The user stored under R.id.action is what onItemClick opens; the header row
				// never gets this tag.
				convertView.setTag(R.id.action, du);
				// Users already followed show the follow label with no click handler. Others get
				// the add label with this adapter as handler, which reads the DanaUser from the
				// tag.
				boolean isFollowing = RelationManager.getInstance().isFollowing(
						du.userId);
				if (isFollowing) {
					holder.follow.setTag(du);
					holder.follow.setOnClickListener(null);
					holder.follow.setText(R.string.follow);
				} else {
					holder.follow.setTag(du);
					holder.follow.setOnClickListener(this);
					holder.follow.setText(R.string.add_follow);
				}
			}
			holder.icon.setDefaultImageResId(R.drawable.avatar1);

			// Example: pos 0 gives rank 0 and the first badge, while pos 5 gives rank 5, past
			// ranks.length, so the badge is hidden.
			int rank = -1;
			// rank within the displayed list
			if (list.contains(du)) {
				rank = list.indexOf(du);
			}

			if (rank < ranks.length && rank != -1) {
				holder.ranking.setImageResource(ranks[rank]);
				holder.ranking.setVisibility(View.VISIBLE);
			} else {
				holder.ranking.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// The pinned header is never shown.
			return PINNED_HEADER_GONE;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
		}

		@Override
		public void onClick(View v) {
			// Clicks are told apart by view id; the banner image opens bannerUrl in whatever app
			// handles ACTION_VIEW for it.
			if (v.getId() == R.id.icon) {
				String url = bannerInfo.bannerUrl;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (v.getId() == R.id.follow) {
				DanaUser dataTag = (DanaUser) v.getTag();
				// FollowCallback receives the result of the follow request.
				CommonUtils.followUser(getActivity(), null, dataTag.userId,
						new FollowCallback(this));
			} else if (v.getId() == R.id.tab1) {
				// A tab click reloads only when it changes tabs, copying that tab's list into the
				// adapter.
				if (!currentIsTabHot) {
					setData(mHotList, true);
				}
			} else if (v.getId() == R.id.tab2) {
				if (currentIsTabHot) {
					setData(mFamousList, false);
				}
			}

		}

	}

	/**
	 * Shared by both row kinds: header rows fill icon and the two tabs, and user rows fill icon
	 * and the remaining fields.
	 */
	private final class ItemHolder {
		NetworkImageView icon;
		ImageView ranking;
		TextView name;
		TextView heart;
		TextView shares;
		TextView fans;
		TextView signature;
		TextView follow;
		View tab1;
		View tab2;

	}

	private final class BannerInfo {
		public String bannerTitle;
		public String bannerUrl;
		public String bannerImageUrl;
	}

	/**
	 * Fixed banner values, set by load before each refresh.
	 */
	private void addBannerData() {
		bannerInfo = new BannerInfo();
		bannerInfo.bannerTitle = "web title";
		bannerInfo.bannerUrl = "http://www.sharing-app.example/i";
		bannerInfo.bannerImageUrl = "http://sharing-app.example/activity/dana/images/2013-11-09-index.png";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows without a stored user, such as the header, ignore the click.
		if (view.getTag(R.id.action) == null) {
			return;
		}
		DanaUser df = (DanaUser) view.getTag(R.id.action);

		Intent intent = new Intent(getActivity(), UserProfileActivity.class);
		// The id and profile go to UserProfileActivity under the "userid" and "profile" extras.
		intent.putExtra("userid", df.userId);
		intent.putExtra("profile", df.profile);
		getActivity().startActivity(intent);
	}
}
