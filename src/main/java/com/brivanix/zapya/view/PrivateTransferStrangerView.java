package com.brivanix.zapya.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest.ResponseListener;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.R;

/**
 * Shows the avatar and unread badge for a stranger conversation.
 */
public class PrivateTransferStrangerView extends RelativeLayout {
    TextView mBadge;
    ImageView mAvatar;

    private ResponseListener<DmProfile> profileListener = new StrangerAvatarCallback(this);
    
    public PrivateTransferStrangerView(Context context, int resId) {
        super(context);
        inflate(getContext(), resId, this);
        mBadge = (TextView)findViewById(R.id.badge);
        mBadge.setVisibility(GONE);
        mAvatar = (ImageView)findViewById(R.id.card_video_user_avatar);
    }

    public void setData(Conversation data) {
        // A null conversation only hides the badge. The avatar keeps its current image.
        if (data == null) {
            mBadge.setVisibility(GONE);
        } else {
            SessionKey key = MessageUtil.parseSessionKey(data.uniqueKey);
            if (key != null) {
                // The cache key joins a fixed prefix with the session. If the key cannot be
                // parsed, no profile is fetched.
                ProfileApi.getInstance().fetchProfileCached("privatetransferstrangerview" + key.session, key.session, profileListener,
                        false);
            }
            if (data.unreadMessageCount > 0) {
                // Counts above 99 are shown as "99+", for example 150 becomes "99+".
                if (data.unreadMessageCount > 99) {
                    mBadge.setText("99+");
                } else {
                    mBadge.setText(String.valueOf(data.unreadMessageCount));
                }
                mBadge.setVisibility(VISIBLE);
            } else {
                mBadge.setVisibility(GONE);
            }

        }
    }

    /**
     * Shows the merged stranger row by its latest message.
     */
    public void update(DmMessage message) {
        setData(PrivateTransferView.toConversation(message));
    }
}
