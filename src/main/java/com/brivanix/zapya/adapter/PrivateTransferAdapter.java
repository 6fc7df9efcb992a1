/*
 * Shows chat list items as two kinds of row, stranger messages and normal messages, each bound
 * from the DmMessage held in the item's data. Items of any other type become empty placeholder
 * views. setData replaces the contents as a whole.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.R;
import com.brivanix.zapya.object.ChatListItem;
import com.brivanix.zapya.view.PrivateTransferStrangerView;
import com.brivanix.zapya.view.PrivateTransferView;

import java.util.List;

public class PrivateTransferAdapter extends ArrayAdapter<ChatListItem> {

	private static final String TAG = PrivateTransferAdapter.class.getSimpleName();
	/**
	 * A row's view type is taken from ChatListItem.type for stranger and normal rows; any other
	 * type maps to view type 0 and gets a blank view.
	 */
	public static final int TYPE_STRANGER = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_UNKNOW = 3;
	/**
	 * Application context taken from the activity, used for inflating and for every view created
	 * here.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	public static final int TYPE_COUNT = 3;

	public PrivateTransferAdapter(Activity context) {
		super(context.getApplicationContext(), 0);
		this.mContext = context.getApplicationContext();
		this.inflater = LayoutInflater.from(mContext);
	}

	@SuppressLint("NewApi")
	public void setData(List<ChatListItem> list) {
		// Notification is off while clearing and adding, so the list sees one change instead of
		// one per step; automatic notification is then turned back on.
		setNotifyOnChange(false);

		clear();
		if (list != null) {
			// addAll is not available at or below API 10.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				addAll(list);
			} else {
				for (ChatListItem chatlistitem : list) {
					add(chatlistitem);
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
		ChatListItem item = getItem(position);
		if (item == null) {
			// -1 is AdapterView's ignore type, so the view for such a row is never recycled.
			return -1;
		}
		// Types must stay between 0 and TYPE_COUNT - 1: a stranger row gives 1, a normal row gives
		// 2, and any other type, TYPE_UNKNOW included, gives 0.
		return (item.type == TYPE_STRANGER || item.type == TYPE_NORMAL) ? item.type : 0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_STRANGER:
			convertView = bindStrangerView(position, convertView, parent);
			break;
		case TYPE_NORMAL:
			convertView = bindMessageView(position, convertView, parent);
			break;
		default:
			// A new blank view is made on every call for type 0 and for ignored rows.
			convertView = new View(mContext);
			break;
		}

		return convertView;
	}

	private View bindMessageView(int position, View convertView, ViewGroup parent) {
		// The list only hands back views of the same view type, so convertView is either null or a
		// view made by this method.
		PrivateTransferView view = (PrivateTransferView) convertView;
		if (view == null) {
			view = new PrivateTransferView(mContext, R.layout.private_transfer_normal_item_layout);
		}
		ChatListItem item = this.getItem(position);
		view.update((DmMessage) item.data);
		return view;
	}

	private View bindStrangerView(int position, View convertView, ViewGroup parent) {
		PrivateTransferStrangerView view = (PrivateTransferStrangerView) convertView;
		if (view == null) {
			view = new PrivateTransferStrangerView(mContext, R.layout.private_transfer_stranger_item_layout);
		}
		ChatListItem item = this.getItem(position);
		view.update((DmMessage) item.data);
		return view;
	}
}
