/*
 * Draws a three-tab bar (resource, share, chat) with the user's avatar and a count badge, and
 * reports each tab change to the host activity through SwitchTabListener. A tab changes either by
 * a user click, which is ignored when it hits the current index, or by setCurrentPage from
 * outside. Both paths end in switchTab, which repaints the checked state and background of all
 * three tabs and then notifies the listener. The tabs and groups arrays are filled in
 * onViewCreated, so every method that touches them needs the view to exist first. setDisablePages
 * hides tab groups and decides, through shouldShow, whether the whole bar stays visible.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.BitmapUtil;

public class SessionTabFragment extends Fragment {
	private static final String TAG = SessionTabFragment.class.getSimpleName();
	/**
	 * 设备有数据资源的快捷方式
	 */
	public static final int FLAG_RESOURCE = 0;
	/**
	 * 设备可以分享的快捷方式
	 */
	public static final int FLAG_SHARE = 1;
	/**
	 * 设备可以聊天的快捷方式.
	 */
	public static final int FLAG_CHAT = 2;
	/**
	 * 设备可以分享游戏的快捷方式.
	 */
	public static final int FLAG_GAME = -1;

	public static final String INTENT_EXTRA_DEFAULT_PAGE = "default_page";
	public static final String INTENT_EXTRA_DISABLE_PAGES = "disable_pages";

	private SwitchTabListener listener;

	/**
	 * 三个子页面的切换导航标签
	 */
	private RadioButton[] tabs = new RadioButton[3];
	/**
	 * 三个子页面标签的容器
	 */
	private ViewGroup[] groups = new ViewGroup[3];

	/**
	 * Layout weights for the three groups when no tab is disabled: the middle one gets 2.352 of
	 * the 9.308 total, about 25% of the width, against about 37% for each side.
	 */
	public static final float[] weights = new float[] { 3.478f, 2.352f, 3.478f };

	/**
	 * Becomes false only when setDisablePages leaves fewer than two tabs; read back by
	 * shouldShowFragment.
	 */
	private boolean shouldShow = true;

	/**
	 * Last index asked for; a click on the tab whose tag equals it does nothing.
	 */
	int currentIndex = FLAG_RESOURCE;

	/**
	 * 三个tab标签的点击事件.
	 */
	private android.view.View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the boxed FLAG_ value set in initComponent, so it equals the tab's slot
			// in the arrays.
			Integer tag = (Integer) v.getTag();
			int index = tag.intValue();
			if (index != currentIndex) {
				currentIndex = index;
				switchTab(currentIndex, null);
			}
		}
	};

	private ImageView avatar;

	private TextView badge;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initComponent(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_fragment, container, false);
	}

	/**
	 * The index is stored before the guards, so it is kept even when the fragment is not attached
	 * or the index falls outside 0..2 (for example FLAG_GAME); in those cases nothing is redrawn
	 * or reported.
	 */
	public void setCurrentPage(int index, Object param) {
		currentIndex = index;
		if (!isAdded() || isDetached()) {
			return;
		}
		if (currentIndex < 0 || currentIndex > 2) {
			return;
		}
		if (tabs[currentIndex] == null) {
			return;
		}
		tabs[currentIndex].setChecked(true);
		switchTab(currentIndex, param);
	}

	/**
	 * 设置禁用的标签项目，可以一次性指定多个标签被禁用。被禁用的标签将以“隐藏”的方式呈现。
	 * 
	 * @param pages
	 *            被禁用的项目
	 */
	public void setDisablePages(int[] pages) {
		// With a non-empty list, every tab not listed gets weight 1.0 so the remaining tabs split
		// the width evenly; a null or empty list restores all three with the uneven weights.
		if (pages != null && pages.length > 0) {
			for (int i = 0; i < tabs.length; i++) {
				boolean disabled = false;

				for (int page : pages) {
					if (i == page) {
						disabled = true;
						break;
					}
				}

				if (disabled) {
					tabs[i].setEnabled(false);
					groups[i].setVisibility(View.GONE);
				} else {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
					tabs[i].setEnabled(true);
					groups[i].setVisibility(View.VISIBLE);
					groups[i].setLayoutParams(layoutParams);
				}
			}

			// Counts list entries, not distinct tabs: {2} gives 3 - 1 = 2 and keeps the bar, {1,
			// 2} gives 1 and hides it, and so does {2, 2} although only one tab is hidden;
			// out-of-range entries count too.
			shouldShow = tabs.length - pages.length >= 2;
		} else {
			for (int i = 0; i < tabs.length; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, weights[i]);
				tabs[i].setEnabled(true);
				groups[i].setVisibility(View.VISIBLE);
				groups[i].setLayoutParams(layoutParams);
			}

			shouldShow = true;
		}

		// getView() must be non-null here, so this only works after onCreateView.
		if (shouldShow) {
			getView().setVisibility(View.VISIBLE);
		} else {
			getView().setVisibility(View.GONE);
		}
	}

	public boolean shouldShowFragment() {
		return shouldShow;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement SwitchTabListener; otherwise attaching fails with a
			// ClassCastException.
			listener = (SwitchTabListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ChatCommandListener");
		}
	}

	/**
	 * Zero hides the badge; any other value, negatives included, is shown as its decimal text.
	 * Needs initComponent to have found the badge view.
	 */
	public void setBadge(int badges) {
		if (badges == 0) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
			badge.setText(String.valueOf(badges));
		}
	}

	/**
	 * No bounds check: an index outside 0..2 throws, and before the view exists the slot is null.
	 */
	public View getTabGroup(int index) {
		return groups[index];
	}

	/**
	 * 初始化所有控件
	 * 
	 * @param view
	 *            根节点布局
	 */
	private void initComponent(View view) {

		// Slot order must match the FLAG_ tags, because the click handler uses the tag as the
		// array index.
		tabs[0] = (RadioButton) view.findViewById(R.id.resource);
		tabs[0].setOnClickListener(tabClickListener);
		tabs[0].setTag(FLAG_RESOURCE);
		tabs[1] = (RadioButton) view.findViewById(R.id.share);
		tabs[1].setOnClickListener(tabClickListener);
		tabs[1].setTag(FLAG_SHARE);
		tabs[2] = (RadioButton) view.findViewById(R.id.chat);
		tabs[2].setOnClickListener(tabClickListener);
		tabs[2].setTag(FLAG_CHAT);

		groups[0] = (ViewGroup) view.findViewById(R.id.group1);
		groups[1] = (ViewGroup) view.findViewById(R.id.group2);
		groups[2] = (ViewGroup) view.findViewById(R.id.group3);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		badge = (TextView) view.findViewById(R.id.badge);
		// Falls back to a bundled default picture when the user has no avatar bitmap.
		Bitmap bitmap = UserManager.getInstance().getAvatar();
		if (bitmap != null) {
			avatar.setImageBitmap(BitmapUtil.toAvatarBitmap(bitmap, false));
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.kuaina_nearby_avatar_default);
			avatar.setImageBitmap(BitmapUtil.toAvatarBitmap(bmp, true));
		}
	}

	/**
	 * 切换TAB.
	 * 
	 * @param index
	 *            索引
	 * @param param
	 *            传递的参数
	 */
	public void switchTab(int index, Object param) {
		// Repaints all three tabs, not just the old and the new one; an index outside 0..2 leaves
		// every tab unchecked, yet it is still stored and passed to the listener.
		for (int i = 0; i < tabs.length; i++) {
			boolean flag = false;
			if (i == index) {
				flag = true;
			} else {
				flag = false;
			}

			int backgroundResId = flag ? R.drawable.kuaina_tab_pressed
					: R.drawable.kuaina_tab_default;

			tabs[i].setChecked(flag);
			groups[i].setBackgroundResource(backgroundResId);
		}

		currentIndex = index;
		// listener is null only before onAttach, since onAttach throws rather than leave it unset.
		if (listener != null) {
			listener.onSwitchTab(index, param);
		}
	}

	/**
	 * 切换标签栏的接口
	 */
	public interface SwitchTabListener {
		/**
		 * 切换了标签.
		 * 
		 * @param index
		 *            标签索引
		 * @param param
		 *            传递的参数
		 */
		void onSwitchTab(int index, Object param);
	}
}
