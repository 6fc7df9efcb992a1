/*
 * A list row for a conversation started by a stranger. update fills in the snippet and unread
 * badge and requests the sender's profile, and the result goes to StrangerProfileCallback. Tapping
 * the action view toggles a slide-in group of reply and delete buttons, and the open row's
 * position is recorded on the hosting StrangerSessionActivity. Reply and delete close the group
 * and start DelayedMessageTask or ConversationCheckThread. handleMessage handles DEKETE_DONE by
 * clearing a notification and closing the group, and REPLY by opening a SessionActivity. Tapping
 * the avatar opens the sender's profile.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.ProfileActivity;
import com.brivanix.zapya.activity.StrangerSessionActivity;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.notification.NotificationHelper;

@SuppressLint("ViewConstructor")
public class StrangerMessageView extends SessionViewBase implements
		Handler.Callback, View.OnClickListener {

	TextView mTitle;
	private TextView mMessageView;
	private TextView mBadge;

	Conversation conversation;
	/**
	 * The handler is built with this view as its callback, so its messages run handleMessage on
	 * the thread that created the view.
	 */
	Handler mHandler;

	DmProfile profile;
	private int position;
	/**
	 * 0 while the reply/delete group is hidden and 1 while it is shown; a click on the action view
	 * toggles between the two.
	 */
	private int flag = 0;
	private View mActiongroup;
	private View mAction;
	private View mReply;
	private View mDelete;
	/**
	 * Cast to StrangerSessionActivity in hidenView and displayView, so the view must be created
	 * with that activity as its context or a ClassCastException follows.
	 */
	private Context context;
	protected static final int DEKETE_DONE = 0;
	private static final int REPLY = 1;
	private ParsedRequest.ResponseListener<DmProfile> profileListener = new StrangerProfileCallback(
			this);

	public StrangerMessageView(final Context context, int layout) {
		super(context, layout);
		this.context = context;
		mTitle = (TextView) findViewById(R.id.title);
		mMessageView = (TextView) findViewById(R.id.message);
		mBadge = (TextView) findViewById(R.id.badge);
		mActiongroup = findViewById(R.id.right_group);
		mAction = findViewById(R.id.action);
		mReply = findViewById(R.id.reply);
		mDelete = findViewById(R.id.delete);
		mAction.setOnClickListener(this);
		mReply.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mHandler = new Handler(this);
	}

	public void update(Conversation conversation, int position) {
		// A null conversation leaves the row showing its previous content.
		if (conversation == null) {
			return;
		}
		this.position = position;
		this.conversation = conversation;
		SessionKey sk = MessageUtil.parseSessionKey(conversation.uniqueKey);

		// The profile cache key is the session id with a stranger_ prefix. The result arrives at
		// profileListener, not here.
		String pid = "stranger_" + sk.session;
		ProfileApi
				.getInstance()
				.fetchProfileCached(pid, sk.session, profileListener, false);

		mMessageView.setText(conversation.snippet);
		// The badge is hidden for zero unread; any positive count is shown as its number.
		if (conversation.unreadMessageCount > 0) {
			mBadge.setText(String.valueOf(conversation.unreadMessageCount));
			mBadge.setVisibility(View.VISIBLE);
		} else {
			mBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mAction) {
			if (flag == 0) {
				displayView();
			} else {
				hidenView();
			}
		} else if (v == mReply) {
			hidenView();
			// Reply and delete first close the group, then do their work off the main thread.
			new Thread(new DelayedMessageTask(this)).start();
		} else if (v == mDelete) {
			hidenView();
			new ConversationCheckThread(this).start();
		} else if (v == mAvatarView){
			if (conversation != null ) {
						SessionKey sk = MessageUtil.parseSessionKey(conversation.uniqueKey);
						// The profile opens only when the conversation key parses to a non-empty
						// session.
						if (sk != null && !TextUtils.isEmpty(sk.session)) {
							ProfileActivity.startActivity(getContext(), sk.session, null);
						}
			}
		}
	}

	/**
	 * Sets the activity's mPosition to -1, so no row is marked as open.
	 */
	public void hidenView() {
		flag = 0;

		Animation anim  = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
		mActiongroup.startAnimation(anim);
		mActiongroup.setVisibility(View.GONE);
		((StrangerSessionActivity) context).mPosition = -1;
	}

	/**
	 * Records this row's position in the activity's mPosition as the row whose actions are shown.
	 */
	public void displayView() {

		flag = 1;
		Animation anim = AnimationUtils.loadAnimation(getContext(),
		R.anim.slide_in_right);
		mActiongroup.startAnimation(anim);
		mActiongroup.setVisibility(View.VISIBLE);
		((StrangerSessionActivity) context).mPosition = position;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DEKETE_DONE:
			// Cancels the notification with id 2003 before closing the action group.
			NotificationHelper.getInstance().cancel(2003);
			hidenView();
			break;
		case REPLY:
			Intent intent = new Intent(getContext(), SessionActivity.class);
			// The uid is parsed again from the conversation key. The nick extra is added only if
			// the profile has already arrived.
			intent.putExtra("sessionMode", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("uid", MessageUtil.parseSessionKey(conversation.uniqueKey).session);
			if (profile != null) {
				intent.putExtra("nick", profile.getDisplayName());
			}
			getContext().startActivity(intent);
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing in
		// the base Handler.
		return false;
	}
}
