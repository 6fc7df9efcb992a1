/*
 * Fills FeedCard rows from DmFeed items held in ArrayAdapter's own storage, giving every row the
 * same card type and delete mode. setData replaces the contents and addData appends to them. Each
 * card reports its actions back to this adapter, which does nothing with them in this class.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.FeedCard;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

import java.util.List;

/**
 * 
 * 基础Feed的基类
 * 
 * 
 */
public class FeedAdapter extends ArrayAdapter<DmFeed> implements FeedCard.FeedActionCallback,
		PinnedHeaderRefreshListView.PinnedHeaderAdapter {

	/**
	 * addAll exists only from API 11, so on older platforms items are added one at a time.
	 */
	private static final boolean CAN_ADD_ALL = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	protected int type;
	protected int deleteMode;

	public FeedAdapter(Context context, int resource, int type, int deleteMode) {
		super(context, resource);
		this.type = type;
		this.deleteMode = deleteMode;
	}

	@SuppressLint("NewApi")
	public void setData(List<DmFeed> list) {
		clear();
		addData(list);
	}

	@SuppressLint("NewApi")
	public void addData(List<DmFeed> list) {
		// A null list adds nothing but still notifies.
		if (list != null) {
			if (CAN_ADD_ALL) {
				addAll(list);
			} else {
				for (DmFeed feed : list) {
					add(feed);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Type, delete mode and callback are the same for every row, so they are set only when
			// a card is first inflated, and recycled cards keep them.
			convertView = View.inflate(getContext(), R.layout.feed_card_item, null);
			FeedCard card = (FeedCard) convertView;
			card.setType(type);
			card.setDeleteMode(deleteMode);
			card.setActionCallback(this);
		}

		final DmFeed feed = getItem(position);
		if (feed != null) {
			DmLog.debug(feed.toString());
			((FeedCard) convertView).setFeed(this, feed);
		}

		return convertView;
	}

	@Override
	public void onDoActionSuccess(FeedCard feedCard, int action) {

	}

	@Override
	public int getPinnedHeaderState(int position) {
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

}
