package com.brivanix.zapya.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.util.MediaUtils;

public class PrivateTransferView extends RelativeLayout {
	RoomAvatarImageView mIcon;
	TextView mBadge;
	TextView mTitle;
    TextView mMessage;
    TextView mDate;

    public PrivateTransferView(Context context, int layoutId) {
		super(context);
		inflate(getContext(), layoutId, this);
		mIcon = (RoomAvatarImageView) findViewById(R.id.card_video_user_avatar);
        mBadge = (TextView)findViewById(R.id.badge);
		mTitle = (TextView)findViewById(R.id.title);
        mMessage = (TextView)findViewById(R.id.message);
        mDate = (TextView)findViewById(R.id.date);
    }

	public void setData(final Conversation data) {
		if (data != null) {
            // A date of 0 means none is set, so the date is left blank.
            if (data.date == 0) {
                mDate.setText("");
            } else {
                mDate.setText(MediaUtils.formatDate(getContext().getResources(),data.date));
            }
			if (data.unreadMessageCount > 0) {
				if (data.unreadMessageCount > 99) {
					mBadge.setText("99+");
				} else {
					mBadge.setText(String.valueOf(data.unreadMessageCount));
				}
				mBadge.setVisibility(VISIBLE);
			} else {
				mBadge.setVisibility(GONE);
			}
			SessionKey key = MessageUtil.parseSessionKey(data.uniqueKey);
			mIcon.setFrom(key);
            mMessage.setText(data.snippet);
            // For session types 1 and 3, the snippet is prefixed with the sender's nickname when
            // one is set.
            if (key.type == SessionKey.SESSION_MODE_CHATROOM || key.type == SessionKey.SESSION_MODE_GROUP_CHAT) {
                if (!TextUtils.isEmpty(data.senderNick)) {
                    mMessage.setText(data.senderNick + ": " + data.snippet);
                }
            }

			// With no stored name, the title is filled in later by the callback. Until then it
			// keeps its previous text.
			if (TextUtils.isEmpty(data.name)) {
				ConversationLoader.loadSessionName(key, getContext().getContentResolver(), new PrivateTransferTitleCallback(this,key));
			} else {
				// For type 1 the name is placed into a string resource, and other types show it as
				// is.
				mTitle.setText(key.type == SessionKey.SESSION_MODE_CHATROOM ? getContext().getString(R.string.message_box_alubm_message, data.name) : data.name);
			}
		}
	}

	/**
	 * Shows a chat of the older message list by its latest message.
	 */
	public void update(DmMessage message) {
		setData(toConversation(message));
	}

	/**
	 * The private chat with the message's sender: the message gives the date, the unread count
	 * (extraCount), the snippet (the parsed payload, else the raw content) and the name.
	 */
	static Conversation toConversation(DmMessage message) {
		Conversation conversation = new Conversation();
		conversation.uniqueKey = MessageUtil.getUniqueKeyForSession(new SessionKey(message.fromUser,
				AccountManager.getUserId(), SessionKey.SESSION_MODE_PRIVATE_TRANSFER));
		conversation.senderID = message.fromUser;
		conversation.date = message.date;
		conversation.unreadMessageCount = message.extraCount;
		conversation.snippet = message.payload != null ? message.payload.toString() : message.content;
		conversation.name = message.name;
		return conversation;
	}
}
