/*
 * Events that XmppManager passes to the app: errors such as ping timeouts, changes in login state,
 * and group-chat membership changes, kicks and room destruction.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.object.DmMsg;

public interface XmppCallback {

    void onError(Exception e);

    void onMessage(DmMsg msg);

    /**
     * XmppManager passes the result of isLoggedIn() here after a successful connect.
     */
    void onConnectionChanged(boolean logedin);

    /**
     * 群成员状态变化（加入、离开、被踢）
     */
    void onMemberChanged(String group, String type, String username, Object info);

    /**
     * 当前用户被踢
     *
     * @param reason 被踢出的原因
     */
    void onKicked(String group, String reason);

    /**
     * 此群已被删除
     */
    void onGroupDestroyed(String group);

    /**
     * jabber 通知
     */
    void onGroupEvent(String group, String type);

    void onTimedEvent(String group, long end, String type);

}
