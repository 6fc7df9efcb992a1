/*
 * Shows a list of MessageContent items, where each item's getType picks how its row is drawn.
 * Header and date-title items share one inflated layout, stranger-message items use a
 * StrangerMessageView, and any other type gets an empty View. setData replaces every item and
 * refreshes the list once. showDialog opens an ask dialog about deleting records, with a
 * DeleteRecordCallback as its handler.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivanix.library.message.Conversation;
import com.brivanix.zapya.R;
import com.brivanix.zapya.chat.MessageContent;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.view.StrangerMessageView;

import java.util.Date;
import java.util.List;

public class StrangerSessionAdapter extends ArrayAdapter<MessageContent> {

	private static final String TAG = StrangerSessionAdapter.class
			.getSimpleName();

	public static final int TYPE_UNKNOW = 8;
	public static final int TYPE_MESSAGE_HEADER = 1;
	public static final int TYPE_MESSAGE_SEND = 2;
	public static final int TYPE_MESSAGE_RECV = 3;
	public static final int TYPE_DATE_TITLE = 4;
	public static final int TYPE_TRANSFER_SEND = 5;
	public static final int TYPE_TRANSFER_RECV = 6;
	public static final int TYPE_STRANGER_MSG_RECV = 7;

	/**
	 * ListView needs each view type to lie in 0 to TYPE_COUNT-1, so 9 covers the constants 1 to 8.
	 */
	public static final int TYPE_COUNT = 9;
	
	private LayoutInflater mInflater = null;
	private Context mContext;
	private Activity activity;

	public StrangerSessionAdapter(Activity activity) {
		// The resource id of 0 is never used, because getView builds every row itself rather than
		// using ArrayAdapter's default inflation.
		super(activity.getApplicationContext(), 0);
		mContext = activity.getApplicationContext();
		this.activity = activity;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void onDestroy() {

	}
	
	/**
	 * 填充数据列表
	 * @param dataset
	 *			按顺序排列的数据集合
	 */
	@SuppressLint("NewApi")
	public void setData(List<MessageContent> dataset) {
		// Notification stays off while items are cleared and added, so the list is told only once,
		// by the notifyDataSetChanged call at the end.
		setNotifyOnChange(false);
		clear();
		if (dataset != null) 
		{
			// compat
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)      
			{
				addAll(dataset);
			}
			else
			{
				for( MessageContent data : dataset)
				{
					add(data);
				}
			}
		}
		setNotifyOnChange(true);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// A null item returns -1, which is AdapterView's ignore-item type, and getView then gives
		// it an empty View.
		MessageContent item = getItem(position);
		if (item != null)
			return item.getType();
		else
			return -1;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_DATE_TITLE:
		case TYPE_MESSAGE_HEADER:
			rootView = bindDateTitleView(position, convertView, parent);
			break;
		case TYPE_STRANGER_MSG_RECV:
			rootView = bindStrangerMessageView(position, convertView, parent);
			break;
		// Send, receive, transfer and unknown types get a new empty View on every call.
		default:
			rootView = new View(mContext);
		}
		return rootView;
		
	}

	protected void showDialog() {
		CommonDialog.showMessage(getContext(), CommonDialog.TYPE_ASK,
				getContext().getResources().getString(R.string.private_transfer_delete_record), new DeleteRecordCallback(this));
	}
	
	private View bindDateTitleView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.session_date_title,
					parent, false);
			// The two TextViews are stored as keyed tags, so a reused row skips findViewById.
			convertView.setTag(R.id.date,
					(TextView) convertView.findViewById(R.id.date));
			convertView.setTag(R.id.title,
					(TextView) convertView.findViewById(R.id.title));
		}
		TextView titleView = (TextView) convertView.getTag(R.id.title);
		TextView dateView = (TextView) convertView.getTag(R.id.date);
		// A header row shows only its title, while a date row shows only the item's date as
		// relative text.
		if (getItemViewType(pos) == TYPE_MESSAGE_HEADER) {
			titleView.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.GONE);
			dateView.setVisibility(View.VISIBLE);
			Date date = getItem(pos).getDate();
			CharSequence displayDate = MediaUtils.formatRelativeDate(
					mContext.getResources(), date.getTime());
			dateView.setText(displayDate);
		}
		return convertView;
	}

	private View bindStrangerMessageView(int pos, View convertView,
			ViewGroup parent) {
		// The cast passes for null, and ListView only hands back views recycled from the same
		// type, which this method builds.
		convertView = (StrangerMessageView) convertView;
		if (convertView == null) {
			convertView = new StrangerMessageView(activity,
					R.layout.stranger_message_row);
		}
		// For this type, the item's data holds a Conversation, which the row redraws from,
		// together with its position.
		Conversation c = (Conversation) getItem(pos).getData();
		((StrangerMessageView) convertView).update(c, pos);
		return convertView;
	}
}
