/*
 * Lists follower users in rows of ItemProfileFansView and highlights the first rows as new
 * followers. setData replaces the list and passes it to the RelationStore, while addData appends a
 * further page. Each row is given the profile listener, the RelationStore and the isFromMe flag.
 * setNewFansNum sets how many rows are highlighted and cleanNewFansNum clears that count.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.library.object.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.callback.RelationStore;
import com.brivanix.zapya.view.ItemProfileFansView;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFansAdapter extends BaseAdapter implements PinnedHeaderRefreshListView.PinnedHeaderAdapter {

	private List<UserInfo> mFansList = new ArrayList<UserInfo>();
	private ProfileListener mProfileChangeListener;
	private Context mContext;
	private RelationStore mRelationChangeListener;
	public boolean isFromMe;
	/**
	 * Number of leading rows drawn with the new-follower background; 0 highlights none.
	 */
	private int mNewFansNum;

	public ProfileFansAdapter(Context context,
			ProfileListener listener,
			RelationStore chatroomItemListener, boolean isFromMe) {
		mContext = context;
		mProfileChangeListener = listener;
		mRelationChangeListener = chatroomItemListener;
		this.isFromMe = isFromMe;
	}

	public void setData(List<UserInfo> list) {
		mFansList.clear();
		mFansList.addAll(list);
		// Only a full reload passes users to the RelationStore; pages added through addData are
		// not passed on.
		mRelationChangeListener.refreshFromUsers(list);
		this.notifyDataSetChanged();
	}

	public void addData(List<UserInfo> list) {
		mFansList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void setNewFansNum(int num) {
		// Neither this method nor cleanNewFansNum notifies observers, so the highlight changes
		// only on the next rebind.
		mNewFansNum = num;
	}

	public void cleanNewFansNum() {
		mNewFansNum = 0;
	}

	@Override
	public int getCount() {
		return mFansList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return mFansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemProfileFansView fansView = null;
		if (convertView == null) {
			// This cast works only if the root of the profile_item_fans layout is an
			// ItemProfileFansView.
			fansView = (ItemProfileFansView) View.inflate(mContext, R.layout.profile_item_fans,
					null);
		} else {
			fansView = (ItemProfileFansView) convertView;
		}
		fansView.setFansInfo(mContext, getItem(position), mProfileChangeListener,
				mRelationChangeListener, isFromMe);

		// Example: with mNewFansNum at 3, positions 0, 1 and 2 get profile_list_selector2 and
		// later positions get profile_list_selector. Both branches set the background so recycled
		// rows are reset.
		if (position < mNewFansNum) {
			fansView.setBackgroundResource(R.drawable.profile_list_selector2);
		} else {
			fansView.setBackgroundResource(R.drawable.profile_list_selector);
		}
		return fansView;

	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Rows 0 and 1 hide the pinned header, and later rows show it.
		if (position <= 1) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {

	}

}
