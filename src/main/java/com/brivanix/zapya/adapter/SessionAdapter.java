/*
 * Feeds a chat list view from ChatListItem rows, each carrying a type code and a data object.
 * setData replaces all rows in one batch. getView then picks a row view first by the class of the
 * data (TransferItem or Date) and otherwise by the type code, and hands each kind to its own bind
 * method. Each bind method reuses the convertView the list passes back when there is one, so it
 * relies on the list recycling only views of the same type, and refreshes that view from the row's
 * data. Received stranger messages are turned into a Conversation before binding.
 */
package com.brivanix.zapya.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.R;
import com.brivanix.zapya.object.ChatListItem;
import com.brivanix.zapya.ui.transfer.TransferView;
import com.brivanix.zapya.util.CommonUtils;
import com.brivanix.zapya.util.ThumbLoader;
import com.brivanix.zapya.view.MessageView;
import com.brivanix.zapya.view.StrangerMessageView;
import com.brivanix.zapya.view.TransferMessageView;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends ArrayAdapter<ChatListItem> {
	private static final String TAG = SessionAdapter.class.getSimpleName();
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Kept beside the application context because stranger message rows are built with the
	 * activity, while every other row uses the application context.
	 */
	private Activity activity;

	/**
	 * Row type codes read from ChatListItem.type; they must stay below TYPE_COUNT, since the list
	 * sizes its recycling pools from getViewTypeCount and expects types in 0..count-1.
	 */
	final static public int TYPE_MESSAGE_HEADER = 1;
	final static public int TYPE_MESSAGE_SEND = 2;
	final static public int TYPE_MESSAGE_RECV = 3;
	final static public int TYPE_DATE_TITLE = 4;
	final static public int TYPE_TRANSFER_SEND = 5;
	final static public int TYPE_TRANSFER_RECV = 6;
	final static public int TYPE_STRANGER_MSG_RECV = 7;
	final static public int TYPE_UNKNOW = 8;
	final static public int TYPE_COUNT = 11;

	public SessionAdapter(Activity activity) {
		super(activity.getApplicationContext(), 0);
		mContext = activity.getApplicationContext();
		this.activity = activity;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void onDestroy() {

	}

	@SuppressLint("NewApi")
	public void setData(List<ChatListItem> data) {
		// Notifications are off while clearing and refilling, so observers get one change at the
		// end instead of one per item; setNotifyOnChange(true) has to come back before the final
		// notify.
		setNotifyOnChange(false);
		clear();
		if (data != null) {
			// ArrayAdapter.addAll exists only from API 11, so older releases add items one by one;
			// a null list leaves the adapter empty.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				addAll(data);
			else {
				for (ChatListItem item : data) {
					add(item);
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
		ChatListItem chatItem = getItem(position);
		// A missing item yields -1, which AdapterView treats as a type to ignore, so that view is
		// not recycled.
		return null == chatItem ? -1 : chatItem.type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		View view = null;
		// TransferFragment and SessionFragment list the transfer provider's rows: TransferItem
		// (6 received, 7 sent) and Date separators (8).
		Object data = getItem(position) == null ? null : getItem(position).data;
		// The data's class wins over the type code: a TransferItem row gets a TransferView and a
		// Date row gets the date title, whatever type the item claims. A recycled view is reused
		// only if it already is a TransferView; otherwise a new one is built with the send or
		// receive layout chosen from isSend.
		if (data instanceof TransferItem) {
			TransferView tv = convertView instanceof TransferView ? (TransferView) convertView
					: new TransferView(mContext, ((TransferItem) data).isSend() ? R.layout.session_transfer_send_row
							: R.layout.session_transfer_recv_row, ThumbLoader.getInstance(mContext));
			tv.update((TransferItem) data);
			return tv;
		} else if (data instanceof Date) {
			return bindDateTitleView(position, convertView, parent);
		}
		switch (viewType) {
		case TYPE_DATE_TITLE:
		case TYPE_MESSAGE_HEADER:
			view = bindDateTitleView(position, convertView, parent);
			break;
		case TYPE_MESSAGE_RECV:
		case TYPE_MESSAGE_SEND:
			view = bindMessageView(position, convertView, parent);

			break;
		case TYPE_TRANSFER_RECV:
		case TYPE_TRANSFER_SEND:
			view = bindTransferView(position, convertView, parent);
			break;
		case TYPE_STRANGER_MSG_RECV:
			view = bindStrangerMessageView(position, convertView, parent);
			break;
		// Unknown codes, including TYPE_UNKNOW and -1, get an empty placeholder View.
		default:
			view = new View(mContext);
			break;
		}
		return view;
	}

	private View bindMessageView(int position, View v, ViewGroup parent) {

		// The cast assumes the recycled view came from a message row of the same type; with no
		// view to reuse, the send or receive layout is picked from the row type.
		MessageView mv = (MessageView) v;
		if (mv == null) {
			if (this.getItemViewType(position) == TYPE_MESSAGE_SEND)
				mv = new MessageView(mContext, R.layout.session_message_send_row);
			else
				mv = new MessageView(mContext, R.layout.session_message_recv_row);
		}
		// Message rows must carry a DmMessage as data for this cast.
		mv.update((DmMessage) getItem(position).data);

		return mv;
	}

	private View bindTransferView(int position, View v, ViewGroup parent) {
		TransferMessageView mv = (TransferMessageView) v;
		if (mv == null) {
			if (this.getItemViewType(position) == TYPE_TRANSFER_SEND)
				mv = new TransferMessageView(mContext,
						R.layout.session_transfer_send_row);
			else
				mv = new TransferMessageView(mContext,
						R.layout.session_transfer_recv_row);

		}
		// Unlike message rows, transfer rows also pass their position to update.
		mv.update((DmMessage) getItem(position).data, position);

		return mv;
	}

	private View bindDateTitleView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.session_date_title,
					parent, false);
			// The title and date children are stored as tags keyed by their own ids, so recycled
			// rows skip findViewById.
			convertView.setTag(R.id.date,
					convertView.findViewById(R.id.date));
			convertView.setTag(R.id.title,
					convertView.findViewById(R.id.title));
		}

		TextView title = (TextView) convertView.getTag(R.id.title);
		TextView date = (TextView) convertView.getTag(R.id.date);
		if (this.getItemViewType(position) == TYPE_MESSAGE_HEADER) {
			// At position 0 the header data is shown through toString; at any other position it
			// must be a DmMessage, and its payload text is shown.
			if (position == 0) {
				title.setText(getItem(position).data.toString());
			} else {
				title.setText(((DmMessage) getItem(position).data).payload
						.toString());
			}
			title.setVisibility(View.VISIBLE);
			date.setVisibility(View.GONE);
		} else {
			// Date rows hide the title and show the item's Date, formatted by
			// CommonUtils.formatTime from its milliseconds.
			title.setVisibility(View.GONE);
			date.setVisibility(View.VISIBLE);
			Date d = (Date) getItem(position).data;
			date.setText(CommonUtils.formatTime(mContext.getResources(),
					d.getTime()));
		}
		return convertView;
	}

	private View bindStrangerMessageView(int position, View convertView,
			ViewGroup parent) {
		StrangerMessageView view = (StrangerMessageView) convertView;
		if (view == null) {
			// Built with the activity, not the application context.
			view = new StrangerMessageView(activity, R.layout.stranger_message_row);
		}
		view.update(toConversation((DmMessage) getItem(position).data), position);
		return view;
	}

	/**
	 * The stranger's private session that a received message belongs to, with the message as its
	 * snippet.
	 */
	private static Conversation toConversation(DmMessage message) {
		// uniqueKey names the private transfer session between the sender and the signed-in user;
		// the snippet uses the payload text and falls back to content when payload is null.
		Conversation conversation = new Conversation();
		conversation.uniqueKey = MessageUtil.getUniqueKeyForSession(new SessionKey(message.fromUser,
				AccountManager.getUserId(), SessionKey.SESSION_MODE_PRIVATE_TRANSFER));
		conversation.senderID = message.fromUser;
		conversation.senderNick = message.name;
		conversation.date = message.date;
		conversation.snippet = message.payload != null ? message.payload.toString() : message.content;
		return conversation;
	}
}
