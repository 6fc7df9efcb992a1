/*
 * Row model for the conversation list: key, last sender, date, unread count, snippet and name. Its
 * checks parse uniqueKey with MessageUtil.parseSessionKey and use the session type and user to
 * decide visibility and stranger status.
 */
package com.brivanix.library.message;

import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.relationship.RelationshipManager;

public class Conversation {
    public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";
    public String uniqueKey;
    public String senderID;
    public String senderNick;
    public long date;
    public int unreadMessageCount; // 未读消息数目

    public String snippet; // 消息摘要，用于对话列表展示
    public int snippetType; // 消息摘要类型，用于对话列表展示
    public String name; // 会话名称

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ uniqueKey=").append(uniqueKey).append(", ");
        sb.append("senderID=").append(senderID).append(", ");
        sb.append("senderNick=").append(senderNick).append(", ");
        sb.append("date=").append(date).append(", ");
        sb.append("unreadMessageCount=").append(unreadMessageCount).append(", ");
        sb.append("snippet=").append(snippet).append(", ");
        sb.append("snippetType=").append(snippetType).append(", ");
        sb.append("name=").append(name).append("]");
        return sb.toString();
    }

    /**
     * True only for type 2 sessions whose session part RelationshipManager reports as not blocked.
     * Every other type returns false.
     */
    public static boolean isStranger(Conversation item) {
        SessionKey sess = MessageUtil.parseSessionKey(item.uniqueKey);
        if (sess.type == 2) {
            return RelationshipManager.getInstance().isNotBlocked(sess.session);
        }
        return false;
    }

    public boolean isAlbum(SessionKey sk) {
        return sk.type == 1;
    }

    /**
     * Only type 1 keys whose session is all digits are looked up. For example, "42" is checked as
     * album id 42, while "abc" returns false.
     */
    public boolean isSubscribedAlbum(SessionKey sk) {
        if (sk.type == 1) {
            if (TextUtils.isDigitsOnly(sk.session)) {
                long id = Long.parseLong(sk.session);
                if (AlbumManager.INSTANCE.isSubscribed(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isValid() {
        SessionKey sk = MessageUtil.parseSessionKey(uniqueKey);
        // The key must belong to the current user. An album key also needs a subscription, so a
        // type 1 key for unsubscribed album 42 is invalid even for the current user.
        return AccountManager.isCurrentUser(sk.user) && (!isAlbum(sk) || isSubscribedAlbum(sk));
    }

}
