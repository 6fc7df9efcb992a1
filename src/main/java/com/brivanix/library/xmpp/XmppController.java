/*
 * The contract for the XMPP client that XmppManager implements: connecting and logging in, sending
 * messages, presence, last-seen time, and group-chat management. The boolean methods return false
 * when the action was not carried out.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.xmpp.exception.XmppException;

/**
 * 处理xmpp功能
 * <p/>
 * 需要提供本地用户信息
 */
public interface XmppController {

    void sendMessage(DmMessage msg);

    /**
     * 连接并登录，失败时抛出异常
     */
    boolean connect(boolean async) throws XmppException;

    boolean isLoggedIn();

    void setCallback(XmppCallback callback);

    void unregisterCallback();

    void setPresence(boolean available);

    void updateLastSeen(long lastseen);

    boolean createGroup(String username, String subject);

    boolean inviteMember(String group, String userId, String msg);

    boolean kickMember(String group, String userId, String msg);

    boolean changeGroupSubject(String group, String subject);

    /**
     * In XmppManager, last is a time in milliseconds, and room history is requested starting one
     * second after it.
     */
    boolean joinGroup(String name, long last);

    boolean exitGroup(String name, String msg);
}
