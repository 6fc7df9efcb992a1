/*
 * Feed list that shows items of type 6 as time separator rows, captioned with the item's
 * childName, and shows every other item as an ordinary FeedCard through FeedAdapter. Keeping the
 * two kinds as separate view types stops the list from handing a separator view to FeedAdapter as
 * a recyclable card.
 */
package com.brivanix.zapya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.FeedCard;

/**
 * HOT Feed 总的类
 * 
 * 
 */
public class HotAdapter extends FeedAdapter {

	private final int TYPE_TIME = 0;
	private final int TYPE_NORMAL = 1;

	public HotAdapter(Context context, int resource, int type) {
		super(context, resource, type, FeedCard.DELETE_MODE_NONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_TIME:
			final DmFeed feed = getItem(position);
			if (feed != null && feed.type == 6) {
				// A separator view is inflated on every call and convertView is ignored.
				convertView = View.inflate(getContext(), R.layout.hot_time, null);
				final TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setText(feed.childName);
				break;
			}
			convertView = super.getView(position, convertView, parent);
			break;
		case TYPE_NORMAL:
			convertView = super.getView(position, convertView, parent);
			break;
		default:
			convertView = super.getView(position, convertView, parent);
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both view types, TYPE_TIME (0) and TYPE_NORMAL (1).
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// feed type 6 is shown as a time header row
		return getItem(position).type == 6 ? TYPE_TIME : TYPE_NORMAL;
	}
}
