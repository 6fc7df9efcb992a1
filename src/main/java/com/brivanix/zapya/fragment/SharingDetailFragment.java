/*
 * Pages through one SharingDetailView per user in a ViewPager and moves an indicator under the
 * selected user's head. The user list comes from the constructor or from updateUsers; when both
 * are empty it comes from connectUser followed by the users in its tags list. Page views are built
 * once per list, kept in sharingViews and in viewsCache by userId, and share a two-thread executor
 * for their loading, which onDestroy shuts down. Pages report totals through updateTotalText and
 * item clicks through onSharingViewItemClick, which forwards them to an optional host listener.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.SharingDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SharingDetailFragment extends Fragment {
	List<UserInfo> usersList = new ArrayList<UserInfo>();

	UserInfo connectUser;

	/**
	 * The fixed pool of this size is shared by every SharingDetailView, so at most two page loads
	 * run at once.
	 */
	int maxThreadNum = 2;

	ExecutorService executor = null;

	TextView totalView = null;
	private TextView emptyTextView;
	TextView userName = null;
	ImageView userIndi = null;
	View leftIndi = null;
	View rightIndi = null;
	View userIndiContainer = null;

	ViewPager sharingPager;

	List sharingViews;

	SharingPagerAdapter sharingAdapter;

	int currentUser = 0;

	String defaultUserId = null;

	Map viewsCache;

	int quitBtnWidth, quickBtnWidth, usersContainerWidth;
	private int oneUserLeftMargin, userHeadWidth;

	int userIndiWidth = 0;

	public SharingDetailFragment() {

	}

	/**
	 * Keeps the caller's list object itself; a fragment recreated by the system goes through the
	 * no-arg constructor instead and starts with an empty list.
	 */
	public SharingDetailFragment(List<UserInfo> users) {
		usersList = users;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		executor = Executors.newFixedThreadPool(maxThreadNum, new LoadThreadFactory());

		DisplayMetrics dm = getResources().getDisplayMetrics();
		quitBtnWidth = getResources().getDimensionPixelSize(R.dimen.userhead_quit_width);
		oneUserLeftMargin = getResources().getDimensionPixelSize(R.dimen.dm_userbar_left_margin);
		userHeadWidth = getResources().getDimensionPixelSize(R.dimen.dm_userhead_width);
		quickBtnWidth = getResources().getDimensionPixelSize(R.dimen.userhead_quick_width);

		// Width left for user heads; for example, a 1080 px screen with 120 px quit and 120 px
		// quick buttons leaves 840 px.
		usersContainerWidth = dm.widthPixels - quitBtnWidth - quickBtnWidth;

		userIndiWidth = getResources().getDimensionPixelSize(R.dimen.user_indi_width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sharing_detail_fragment, null, false);
		emptyTextView = (TextView) view.findViewById(R.id.empty_text);
		sharingPager = (ViewPager) view.findViewById(R.id.sharing_pager);
		userName = (TextView) view.findViewById(R.id.user_name);
		totalView = (TextView) view.findViewById(R.id.sharing_total);
		userIndi = (ImageView) view.findViewById(R.id.user_indi);
		userIndiContainer = view.findViewById(R.id.user_indi_container);
		leftIndi = view.findViewById(R.id.left_indi);
		rightIndi = view.findViewById(R.id.right_indi);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The arguments must be set; connectUser is handed to every page view and supplies the
		// users when usersList is empty.
		connectUser = args.getParcelable("connectUser");

		defaultUserId = args.getString("subPageDefaultUserId");
		sharingViews = new ArrayList();
		viewsCache = new HashMap();

		sharingAdapter = new SharingPagerAdapter();
		sharingPager.setAdapter(sharingAdapter);
		sharingPager.setOnPageChangeListener(sharingAdapter);
		userIndiContainer.setVisibility(View.INVISIBLE);
		if (usersList.size() > 0) {
			// 复制一份列表,因为updateUsers会先清空usersList
			List<UserInfo> oldList = new ArrayList<UserInfo>();
			oldList.addAll(usersList);
			updateUsers(oldList, defaultUserId);

		} else {
			// With no user list and no connectUser id, the pager stays empty and the empty text
			// keeps its layout visibility.
			UserInfo tmp = connectUser;
			if (tmp != null && tmp.userId != null && tmp.userId.length() > 0) {
				emptyTextView.setVisibility(View.GONE);
				initPager();
			}
		}

		// 创建的时候设置一下指示器位置
		moveIndi(currentUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts running page loads. This needs onViewCreated to have run, since
		// viewsCache is created there.
		executor.shutdownNow();
		executor = null;
		viewsCache.clear();
		sharingPager.removeAllViews();
		super.onDestroy();
	}

	SharingClaimListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host listener is optional: an activity that does not implement
			// SharingClaimListener leaves it null, and item clicks are dropped.
			mListener = (SharingClaimListener) activity;
		} catch (Exception e) {
			mListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface SharingClaimListener {
		public void onSharingClaim(View item, Object object);
	}

	/**
	 * Matches userId ignoring case and falls back to page 0 for a null list, an empty id or no
	 * match.
	 */
	final int findDefaultUser(String defaultUserId) {
		if (usersList == null || TextUtils.isEmpty(defaultUserId)) {
			return 0;
		}

		for (int i = 0; i < usersList.size(); i++) {
			if (defaultUserId.equalsIgnoreCase(usersList.get(i).userId)) {
				return i;
			}
		}
		return 0;
	}

	private void initPager() {
		// 第0个视图为connectUser
		usersList.add(connectUser);
		// tags is cast unchecked to a list of UserInfo, so any other element type fails with a
		// ClassCastException inside the loop.
		if (connectUser.tags != null) {
			for (UserInfo temp : (List<UserInfo>) connectUser.tags) {
				usersList.add(temp);
			}
		}

		if (usersList.size() == 0) {
			return;
		}
		userIndiContainer.setVisibility(View.VISIBLE);
		// A userId seen twice keeps both pages in sharingViews but only the later one in
		// viewsCache.
		for (UserInfo user : usersList) {
			SharingDetailView view = new SharingDetailView(getActivity().getApplicationContext(), connectUser, user, this, executor);
			sharingViews.add(view);
			viewsCache.put(user.userId, view);
		}

		// moveToPage sets currentUser first, so the following updateTotalText(0, 0) only refreshes
		// the header when the default page is 0.
		moveToPage(findDefaultUser(defaultUserId));
		// 更新总数
		updateTotalText(0, 0);
		sharingAdapter.notifyDataSetChanged();
	}

	public void updateTotalText(int user, int total) {
		// Pages call this with their own index; totals for any page other than currentUser are
		// ignored, and the nickname is shown wrapped in double quotes.
		if (currentUser == user) {
			if (currentUser == user) {
				String name = "\"" + usersList.get(currentUser).nickName + "\"";
				userName.setText(name);
				String totalText = String.format(getResources().getString(R.string.sharing_detail_total_fmt), total);
				totalView.setText(totalText);
			}
		}
	}

	/**
	 * Returns without change before attachment or before onCreateView. An empty list only hides
	 * the indicator and keeps the old pages, and a single user with no id is ignored entirely.
	 */
	public void updateUsers(List<UserInfo> users, String defaultUserId) {
		if (!isAdded() || isDetached()) {
			return;
		}
		if (userIndiContainer == null) {
			return;
		}
		if (users.size() == 0) {
			userIndiContainer.setVisibility(View.INVISIBLE);
		} else {
			// 只有一个用户且其ID无效时,不显示
			if (users.size() == 1) {
				UserInfo user = users.get(0);
				if (user == null || user.userId == null || user.userId.length() == 0) {
					return;
				}
			}
			userIndiContainer.setVisibility(View.VISIBLE);

			// The new list replaces usersList in place; rebuilding the pages is left to the
			// UsersRefreshTask posted to the UI thread.
			usersList.clear();
			usersList.addAll(users);
			this.defaultUserId = defaultUserId;

			if (isAdded()) {
				getActivity().runOnUiThread(new UsersRefreshTask(this));
			}
		}
	}

	public void onSharingViewItemClick(View item, Object object) {
		if (mListener != null) {
			mListener.onSharingClaim(item, object);
		}
	}

	private final class LoadThreadFactory implements ThreadFactory {
		@Override
		public final Thread newThread(Runnable r) {
			// Every loader thread gets the same fixed name, so they can be told apart from other
			// threads in a dump.
			Thread ret = new Thread(r);
			ret.setName("SharingDetail-LoadThread");
			return ret;
		}
	}

	/**
	 * 分享资源列表的左右翻页适配器,
	 *
	 */
	final class SharingPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		@Override
		public final int getCount() {
			return sharingViews.size();
		}

		/**
		 * Only detaches the view from the pager; it stays in sharingViews for reuse.
		 */
		@Override
		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			SharingDetailView view = null;

			if (position > sharingViews.size()) {
				return null;
			} else {
				// Reuses the view built for this position, and startLoad runs each time the pager
				// instantiates the page, including after destroyItem.
				view = (SharingDetailView) sharingViews.get(position);
				container.addView(view);
				view.startLoad();
			}

			return view;

		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public final void onPageSelected(int position) {
			// The indicator and currentUser are updated before the page is asked to refresh its
			// total.
			moveIndi(position);
			currentUser = position;
			SharingDetailView view = (SharingDetailView) sharingViews.get(position);
			view.updateTotal();
		}

		/**
		 * POSITION_NONE makes the pager drop and re-instantiate every page on
		 * notifyDataSetChanged, so a rebuilt sharingViews list is always shown.
		 */
		@Override
		public final int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

	}

	/**
	 * Computes the indicator's left margin: with one view it centers under the single head, with
	 * two under head positions half the container apart, and with three or more under equal
	 * slices. For example, four views in 840 px with a 120 px quit width and a 20 px indicator
	 * give slices of 210, so position 2 yields 120 + 420 + 105 - 10 = 635.
	 */
	private void moveIndi(int position) {

		int left = 0;
		if (sharingViews.size() <= 1) {
			// 只有一个或者没有视图
			left = quitBtnWidth + oneUserLeftMargin + userHeadWidth / 2 - userIndiWidth / 2;
		} else if (sharingViews.size() == 2) {
			// 有两个视图
			left = quitBtnWidth + oneUserLeftMargin + usersContainerWidth * position / 2 + userHeadWidth / 2 - userIndiWidth / 2;
		} else {
			// 三个以上视图
			int usersWidth = usersContainerWidth / sharingViews.size();
			left = quitBtnWidth + usersWidth * position + usersWidth / 2 - userIndiWidth / 2;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userIndi.getLayoutParams();
		params.setMargins(left, 0, 0, 0);
		userIndi.setLayoutParams(params);

		leftIndi.setVisibility(View.VISIBLE);
		rightIndi.setVisibility(View.VISIBLE);

		// The left arrow hides on the first page and the right arrow on the last; with one page
		// both hide.
		if (position == 0) {
			leftIndi.setVisibility(View.INVISIBLE);
		}
		if (position == sharingViews.size() - 1) {
			rightIndi.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 移动至指定的分享页面
	 */
	public void moveToPage(int position) {
		// currentUser is set before the pager moves; position is not range-checked.
		this.currentUser = position;
		sharingPager.setCurrentItem(position);
	}

}
