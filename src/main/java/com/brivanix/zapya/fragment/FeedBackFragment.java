/*
 * Shows the feedback conversation as a chat list and lets the user send new replies. initView
 * wires the send button, the contact entry and keyboard handling, and registers a receiver for the
 * feedback action. initData copies the shared conversation's replies into lists, which
 * ReplyListAdapter reads for every row. Sending adds the text to the conversation held by
 * FeedbackManager, syncs it with listener and broadcasts the feedback action. The preference flag
 * and receiver set up in initView are restored and unregistered in onDestroy, so those calls must
 * stay paired.
 */
package com.brivanix.zapya.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.FeedbackManager;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.util.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.ContactActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends DmBaseFragment {

	ReplyListAdapter adapter;
	EditText userReplyContentEdit;
	ListView replyListView;
	private Conversation.SyncListener listener;
	private List<Reply> myLists;
	/**
	 * Registered on the activity in registerBroadcastReceiver and removed in onDestroy; it is
	 * constructed with this fragment.
	 */
	BroadcastReceiver receiver = new FeedbackReceiver(this);
	/**
	 * Read once in initView; when it is null, sent rows get no avatar load, so a recycled row
	 * keeps the image it already shows.
	 */
	private DmProfile profile;
	@Override
	protected int setLayoutId() {
		return R.layout.umeng_fb_activity_conversation;
	}

	/**
	 * Copy of the conversation's reply list taken in initData; the adapter indexes this copy, so
	 * conversation changes show here only if lists is replaced or refilled.
	 */
	List<Reply> lists;

	@Override
	protected boolean initView() {
		// The notification flag stays off while this screen is open; onDestroy sets it back to
		// true.
		PrefsManager.getInstance().setFeedbackNotificationShow(false);
		// Also removes any notification already posted under this id.
		NotificationHelper.getInstance().cancel(4609);
		// Registered here, before any send can broadcast the feedback action.
		registerBroadcastReceiver();
		getCustomActionBar().setTitle(0, R.string.menu_feed_back);
		getCustomActionBar().setActionBarStyle(4);

		profile = AccountManager.getInstance().getProfile();
		View mCreateConv = view.findViewById(R.id.umeng_fb_conversation_contact_entry);
		mCreateConv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from starting the contact screen is caught and dropped, so the
					// tap does nothing instead of crashing.
					FeedBackFragment.this.startActivity(new Intent(FeedBackFragment.this.getActivity(), ContactActivity.class));
				} catch (Exception e) {
				}
			}
		});

		FeedbackAgent agent = new FeedbackAgent(this.getActivity());
		long timestamp = agent.getUserInfoLastUpdateAt();
		// A positive timestamp means the agent has stored user info before, so the contact entry
		// is hidden; zero or less keeps it visible.
		if (timestamp > 0) {
			mCreateConv.setVisibility(View.GONE);
		}
		userReplyContentEdit = (EditText) view.findViewById(R.id.umeng_fb_reply_content);
		View sendImageView = view.findViewById(R.id.umeng_fb_send);
		sendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Input that is only whitespace trims to empty and gets the shake instead of being
				// sent.
				String content = userReplyContentEdit.getEditableText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					// animation
					Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
					userReplyContentEdit.startAnimation(shakeAnim);
				} else {
					// Clearing first means a second tap finds the field empty and only shakes.
					userReplyContentEdit.getEditableText().clear();
					FeedbackManager.getInstance(getActivity()).getConversation().addUserReply(content);
					sync();
					// This action matches the filter in registerBroadcastReceiver, so this
					// fragment's own receiver also gets it.
					Intent intent = new Intent("com.brivanix.zapya.action.feedback");
					getActivity().sendBroadcast(intent);
					hideSoftInput();
				}
			}
		});
		replyListView = (ListView) view.findViewById(R.id.umeng_fb_reply_list);
		replyListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the ListView, so scrolling still works while
				// the keyboard is dismissed.
				hideSoftInput();
				return false;
			}
		});

		return false;
	}

	@Override
	protected void initData() {

		// Must be set before setAdapter, because the adapter's getCount reads lists.
		lists = new ArrayList<Reply>(FeedbackManager.getInstance(getActivity()).getConversation().getReplyList());
		adapter = new ReplyListAdapter(getActivity());
		replyListView.setAdapter(adapter);
		// Asks for the position after the last row, e.g. 3 for 3 replies, so the list opens at its
		// newest end.
		replyListView.setSelection(adapter.getCount());

		// Storing the same count as both old and new badge values leaves no difference between
		// them while the replies are on screen.
		PrefsManager.getInstance().setFeedbackBadgeOld(MediaUtils.countFeedbackReplies(getActivity()));
		PrefsManager.getInstance().setFeedbackBadgeNew(MediaUtils.countFeedbackReplies(getActivity()));

	}

	/**
	 * Syncs the conversation held by FeedbackManager, not the local lists copy.
	 */
	void sync() {
		FeedbackManager.getInstance(getActivity()).getConversation().sync(listener);
	}

	public void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brivanix.zapya.action.feedback");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		// Set before super.onResume so the keyboard stays hidden when the screen comes back.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	/** Hides the soft keyboard. */
	final void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Undoes initView's flag change and records the current reply count as both badge values
		// again on the way out.
		PrefsManager.getInstance().setFeedbackNotificationShow(true);
		PrefsManager.getInstance().setFeedbackBadgeOld(MediaUtils.countFeedbackReplies(getActivity()));
		PrefsManager.getInstance().setFeedbackBadgeNew(MediaUtils.countFeedbackReplies(getActivity()));
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Feeds lists to the ListView with two row layouts: DevReply entries use the received layout,
	 * every other reply the sent layout.
	 */
	class ReplyListAdapter extends BaseAdapter {
		private static final int TYPE_SEND = 0;
		private static final int TYPE_REC = 1;

		private Context mContext;
		private Uri iconUri;

		public ReplyListAdapter(Context context) {
			this.mContext = context;
			Resources resources = mContext.getResources();
			iconUri = Uri.parse(
					ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
							resources.getResourcePackageName(R.drawable.icon) + '/' +
							resources.getResourceTypeName(R.drawable.icon) + '/' +
							resources.getResourceEntryName(R.drawable.icon));
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for DevReply and 0 otherwise; with getViewTypeCount at 2, the ListView
			// only hands back a recycled row of the same type.
			if (lists.get(position) instanceof DevReply) {
				return TYPE_REC;
			} else {
				return TYPE_SEND;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("SimpleDateFormat")
		private View bindSendView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.umeng_fb_send_list_item,
						null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.content = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position past the end returns the row without touching its content.
			if (pos < lists.size()) {
				Reply reply = lists.get(pos);
				// Only every fifth position shows its timestamp: 0, 5 and 10 show it, 1 to 4 hide
				// it; the count runs over all rows, sent and received together.
				if (pos % 5 == 0) {
					holder.date.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = sdf.format(reply.getDatetime());
					holder.date.setText(strTime);
				} else {
					holder.date.setVisibility(View.GONE);
				}
				// getContent is trimmed directly, so each reply needs non-null content.
				holder.content.setText(reply.getContent().trim());
				if (profile != null) {
					ImageLoader.getInstance().displayImage(profile.getAvatar(), holder.icon,
							DmApplication.instance.profileOptions);
				}
			}
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private View bindRecView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.umeng_fb_recv_list_item,
						null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.content = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (pos < lists.size()) {
				Reply reply = lists.get(pos);
				if (pos % 5 == 0) {
					holder.date.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = sdf.format(reply.getDatetime());
					holder.date.setText(strTime);
				} else {
					holder.date.setVisibility(View.GONE);
				}
				holder.content.setText(reply.getContent().trim());

				// Received rows always load the app icon drawable through the image loader, with
				// the same display options as avatars.
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon, holder.icon,
						DmApplication.instance.profileOptions);
			}
			return convertView;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Dispatching on the type getItemViewType reports keeps each recycled convertView with
			// the layout its binder expects.
			int type = getItemViewType(pos);
			if (type == TYPE_REC) {
				return bindRecView(pos, convertView, parent);
			}
			return bindSendView(pos, convertView, parent);
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position < lists.size()) {
				return lists.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow rows only while the list order does
			// not change.
			return position;
		}

		class ViewHolder {
			TextView date;
			TextView content;
			ImageView avatar;
			public ImageView icon;
		}
	}
}
