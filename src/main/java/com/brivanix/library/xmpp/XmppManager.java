/*
 * Wraps one Smack XMPPConnection for an Android Service. The constructor builds the connection.
 * connect() connects and logs in, then registers the packet listeners, the invitation listener and
 * the ping alarms, and unregisterCallback() takes them down again. Joined group chats are kept in
 * chatRooms by group name. Their status listeners are kept in two maps keyed by the room name
 * without its domain, and those listeners pass events on to the XmppCallback. Package-private
 * fields are shared with the listener, receiver and task classes in this package, and background
 * work runs on a five-thread pool.
 */
package com.brivanix.library.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.xmpp.data.LocalUser;
import com.brivanix.library.xmpp.exception.XmppException;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.util.XmppLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.InitStaticCode;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.UserStatusListener;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class XmppManager implements XmppController {

    /**
     * Also used as the log tag by ConnectionTracker.
     */
    static final String TAG = XmppManager.class.getSimpleName();
    /**
     * 最近创建的连接
     */
    static WeakReference<Connection> lastConnection = null;
    /**
     * 用户回调接口
     */
    XmppCallback callback = null;
    /**
     * XMPP 连接类
     */
    XMPPConnection connection;
    /**
     * 执行各种任务的线程池
     */
    private ExecutorService executor;
    /**
     * This is the delay before the first ping alarm. The repeat interval is half of it, 59995 ms.
     */
    private static final int PING_INTERVAL_MS = 119990;
    /**
     * Set as Smack's global reply timeout before each connect, and read back by joinGroup as its
     * join timeout.
     */
    private static final int PACKET_TIMEOUT_MS = 20000;
    /**
     * These strings must match the literals that PingAlarmReceiver compares against.
     */
    private static final String ACTION_PING_ALARM = "xmpp.PING_ALARM";
    private static final String ACTION_PONG_TIMEOUT_ALARM = "xmpp.PONG_TIMEOUT_ALARM";
    private PendingIntent pingPendingIntent = null;
    /**
     * Package-private so that PingAlarmReceiver can schedule the pong-timeout alarm with it.
     */
    PendingIntent pongTimeoutPendingIntent = null;
    private Intent pingIntent = new Intent(ACTION_PING_ALARM);
    private Intent pongTimeoutIntent = new Intent(ACTION_PONG_TIMEOUT_ALARM);
    /**
     * Starts at 0, so the first ping alarm always passes the receiver's time check.
     */
    long lastPingTime = 0;
    ContentResolver contentResolver;
    LocalUser accountInfo;
    private Service service;
    AlarmManager alarmManager;
    /**
     * Keyed by the group name the caller passed in, not the full room JID.
     */
    private Map<String, MultiUserChat> chatRooms = Collections.synchronizedMap(new HashMap<String, MultiUserChat>());
    /**
     * Keyed by the room JID without its domain, so unregisterRoomListeners can find the entries
     * again from a MultiUserChat alone.
     */
    private Map<String, UserStatusListener> userStatusListeners = Collections
            .synchronizedMap(new HashMap<String, UserStatusListener>());

    private Map<String, ParticipantStatusListener> participantStatusListeners = Collections
            .synchronizedMap(new HashMap<String, ParticipantStatusListener>());

    /**
     * Each listener is a single instance made once per manager, so unregisterCallback can remove
     * the very object it registered.
     */
    private final PacketListener pingListener = new PingResponder(this);
    private final PacketListener messageListener = new IncomingMessageListener(this);
    private final PacketListener messageSendingListener = new MessageSendingListener(this);
    private final ConnectionListener connectionListener = new ConnectionStateListener(this);
    private final PacketListener packetListener = new PingTimeoutCanceller(this);
    private final InvitationListener invitationListener = new InvitationHandler(this);
    /**
     * Registered with the service in connect() and unregistered in unregisterCallback().
     */
    private final BroadcastReceiver alarmReceiver = new PingAlarmReceiver(this);

    /**
     * Kept as a field because PingAlarmReceiver reads the service name from it.
     */
    ConnectionConfiguration connectionConfig;

    /**
     * 注册Providers 和扩展
     */
    static {
        // Smack's configuration loads first, ServiceDiscoveryManager first among its startup
        // classes; touching ServiceDiscoveryManager before it would load the others ahead of it.
        SmackConfiguration.getVersion();
        // Providers are registered with Smack's global ProviderManager once per class load, and
        // they apply to every connection.
        ProviderManager pm = ProviderManager.getInstance();

        // 添加服务发现支持
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());

        //  延迟提供 Support
        pm.addExtensionProvider("delay", "urn:xmpp:delay",
                new DelayInfoProvider());
        pm.addExtensionProvider("x", "jabber:x:delay",
                new DelayInfoProvider());

        // 消息送达确认支持
        pm.addExtensionProvider("received", "urn:xmpp:receipts",
                new DeliveryReceipt.Provider());
        pm.addExtensionProvider("request", "urn:xmpp:receipts",
                new DeliveryReceiptRequest.Provider());

        // 注册ping
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());


        // 群组扩展

        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new MUCUserProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
                new MUCAdminProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
                new MUCOwnerProvider());


        // These discovery identity settings are static, so every connection advertises them.
        ServiceDiscoveryManager.setIdentityName("zapya");
        ServiceDiscoveryManager.setIdentityType("phone");


        // Added once, so ConnectionTracker sees every connection Smack creates in this process.
        Connection.addConnectionCreationListener(new ConnectionTracker());

    }

    /**
     * 构造
     *
     * @param account 用户帐号信息
     */
    public XmppManager(LocalUser account, ContentResolver contentResolver, Service service) {
        InitStaticCode.initStaticCode(service);
        ApiConfig config = ApiConfig.getInstance();
        String xmppDomain = account.getServerDomain();
        // The host comes from ApiConfig by domain, while the XMPP service name stays the account's
        // domain.
        String xmppHost = config.getXmppHost(xmppDomain);
        this.accountInfo = account;
        connectionConfig = new AndroidConnectionConfiguration(xmppHost, 5222, xmppDomain);
        // Smack does not reconnect by itself. A dropped link shows up through the connection
        // listener or a ping timeout, and the app decides what to do.
        connectionConfig.setReconnectionAllowed(false);
        // No presence is sent at login and the roster is not loaded. Presence goes out only
        // through setPresence().
        connectionConfig.setSendPresence(false);
        connectionConfig.setRosterLoadedAtLogin(false);
        // With SASL disabled, Smack logs in with legacy non-SASL authentication, and TLS is still
        // required on the stream.
        connectionConfig.setSASLAuthenticationEnabled(false);
        connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        connectionConfig.setDebuggerEnabled(false);

        executor = Executors.newFixedThreadPool(5);
        // This is the only place a connection is created, and later connects reuse it.
        connection = new XMPPConnection(connectionConfig);
        this.contentResolver = contentResolver;
        this.service = service;
        alarmManager = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
        DebugLog.debug("dengcb", "username=" + this.accountInfo.getUserName() + ",domain=" +
                this.accountInfo.getServerDomain());


    }

    /**
     * 断开连接并关闭线程池
     */
    public void shutdown() {
        // A connection that is connected but not authenticated is left as it is.
        if (connection != null && connection.isAuthenticated()) {
            chatRooms.clear();
            connection.disconnect();
        }
        if (pingPendingIntent != null) {
            alarmManager.cancel(pingPendingIntent);
        }
        // After this, runTask drops later sendMessage, sendOfflineMessage and updateLastSeen work.
        executor.shutdown();
    }


    @Override
    public boolean connect(boolean async) throws XmppException {
        // Throws XmppException if the connection fails. Nothing after this line runs unless the
        // login succeeded.
        tryToConnect2(async);
        if (isLoggedIn()) {
            connection.addPacketListener(messageListener, new PacketTypeFilter(Message.class));
            connection.addPacketListener(pingListener, new PacketTypeFilter(Ping.class));
            connection.addPacketSendingListener(messageSendingListener, new PacketTypeFilter(Message.class));
            // PacketTypeFilter(Packet.class) matches every incoming packet.
            connection.addPacketListener(packetListener, new PacketTypeFilter(Packet.class));
            MultiUserChat.addInvitationListener(connection, invitationListener);
            //最后注册ping相关事件
            pingPendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0x1001, pingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pongTimeoutPendingIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0x1002, pongTimeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PING_ALARM);
            filter.addAction(ACTION_PONG_TIMEOUT_ALARM);
            service.registerReceiver(alarmReceiver, filter);

            // RTC_WAKEUP wakes the device. The first alarm comes 119990 ms from now and later ones
            // come about every 59995 ms, but the receiver only pings when 109990 ms have passed
            // since the last ping.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PING_INTERVAL_MS, PING_INTERVAL_MS / 2, pingPendingIntent);
            if (callback != null) {
                // isLoggedIn() is true at this point, so the callback always receives true here.
                callback.onConnectionChanged(isLoggedIn());
            }

        }
        // Returns false without throwing when login was skipped because the user name was empty.
        return isLoggedIn();
    }


    /**
     * 运行任务，如果是异步的，则会再开一个临时线程
     *
     * @param task  任务
     * @param async 是否异步
     */
    private void runTask(Runnable task, boolean async) {
        if (async) {
            // A new thread is not limited by the pool and still runs after shutdown().
            new Thread(task).start();
        } else {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(task);
            }
        }
    }

    /**
     * 注册客户端支持的Xmpp扩展特性
     */
    private void addServiceFeatures() {
        // getInstanceFor returns null when no manager exists for this connection yet, and creating
        // one binds it to the connection.
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager
                .getInstanceFor(connection);

        if (sdm == null)
            sdm = new ServiceDiscoveryManager(connection);
        // These features are advertised in this client's disco#info replies.
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        sdm.addFeature("urn:xmpp:receipts");
        sdm.addFeature("urn:xmpp:ping");

    }

    /**
     * 连接xmpp服务端并登录
     *
     * @throws XmppException 出错异常
     */
    private void tryToConnect2(boolean sync) throws XmppException {
        XmppLog.info(TAG, "tryToConnect()");

        try {
            // A live connection is dropped first so that connect() starts a fresh stream. A
            // failure here is only logged.
            if (connection.isConnected()) {
                try {
                    XmppLog.info(TAG, "is connected, we disconnect first");
                    connection.disconnect();
                } catch (Exception e) {
                    XmppLog.warn(TAG, "conn.disconnect() failed:", e);
                }
            }

            // Both settings are static in Smack and affect all connections. A keep-alive of -1
            // turns off Smack's own keep-alive, and the ping alarms take its place.
            SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT_MS);
            SmackConfiguration.setKeepAliveInterval(-1);
            XmppLog.info(TAG, "mXMPPConnection.connect()");

            connection.connect();
            if (!connection.isConnected()) {
                throw new XmppException("SMACK connect failed without exception!");
            }
            // The connection listener is attached only after a successful connect.
            connection.addConnectionListener(connectionListener);
            addServiceFeatures();
            if (!connection.isAuthenticated()) {
                // Without a user name the stream stays connected but not logged in, and connect()
                // then returns false.
                if (!TextUtils.isEmpty(accountInfo.getUserName())) {
                    XmppLog.info(TAG, "mXMPPConnection.login()");
                    // Smack's arguments are user name, password and resource, so the nickname goes
                    // in the password position and the resource is "Smack".
                    connection.login(accountInfo.getUserName(), accountInfo.getNickname(), "Smack");
                }
            }
            XmppLog.info(TAG, "tryToConnect() end");

        } catch (XMPPException e) {
            // Smack errors are rewrapped with their inner throwable. Any other exception is logged
            // and rewrapped with its cause.
            throw new XmppException(e.getLocalizedMessage(), e.getWrappedThrowable());
        } catch (Exception e) {
            XmppLog.warn(TAG, "tryToConnect(): ", e);
            throw new XmppException(e.getLocalizedMessage(), e.getCause());
        }
    }

    /**
     * 消息送达反馈
     *
     * @param rcvid 接收端的jid
     * @param msgid 需要反馈消息的 packetId
     */
    final void sendReceipt(String rcvid, String msgid) {
        XmppLog.debug(TAG, "sending XEP-0184 ack to " + rcvid + " id=" + msgid);
        // A normal-type message whose receipt extension carries the original id. It is sent on the
        // caller's thread.
        Message ack = new Message(rcvid, Message.Type.normal);
        DeliveryReceipt dr = new DeliveryReceipt(msgid);
        ack.addExtension(dr);
        connection.sendPacket(ack);
    }

    /**
     * 发送一条消息，在线程池中执行
     */
    public void sendMessage(final DmMessage msg) {
        // MessageSendTask stores the row, sends the JSON body that ChatMessageHandler reads on the
        // other side, and writes the outcome back.
        runTask(new MessageSendTask(this, msg), false);
    }

    /**
     * Sends a stored message again, found by its MessageProvider row id, on the pool.
     */
    public void sendOfflineMessage(long rowId) {
        runTask(new OfflineMessageTask(this, rowId), false);
    }

    @Override
    public boolean isLoggedIn() {
        // All three checks are needed: connected, authenticated, and the connection field not
        // null.
        return connection != null && connection.isConnected()
                && connection.isAuthenticated();
    }

    @Override
    public void setCallback(XmppCallback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback() {
        XmppLog.info(TAG, "unRegisterCallback()");
        try {
            // remove callbacks _before_ tossing old connection
            connection.removePacketListener(messageListener);
            connection.removePacketListener(pingListener);
            connection.removePacketListener(packetListener);
            connection.removeConnectionListener(connectionListener);
            connection.removePacketSendingListener(messageSendingListener);
            MultiUserChat.removeInvitationListener(connection, invitationListener);
            // chatRooms is not cleared here. Only the listeners of each room are detached.
            for (MultiUserChat multiUserChat : chatRooms.values()) {
                unregisterRoomListeners(multiUserChat);

            }
            if (pingPendingIntent != null) {
                alarmManager.cancel(pingPendingIntent);
            }
            if (pongTimeoutPendingIntent != null) {
                alarmManager.cancel(pongTimeoutPendingIntent);
            }
            service.unregisterReceiver(alarmReceiver);
        } catch (Exception ignored) {
        }
        try {
            if (connection.isConnected()) {
                // Disconnecting runs on the pool so the caller is not blocked. Because the field
                // stays set, the task can still use it.
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }, false);
            } else {
                // The field is set to null only when the connection is already down.
                connection = null;
            }
        } catch (Exception ignored) {
        }
        callback = null;
        // After this, methods that read accountInfo cannot be used until a new manager is built.
        this.accountInfo = null;
    }

    public void updateMessageStatus(String peer, int status) {

        ContentValues values = new ContentValues();
        values.put("status", status);
        // Sets the status on every row for this session with dir = 1. This runs synchronously on
        // the caller's thread.
        contentResolver.update(MessageContract.CONTENT_URI, values,
                "session = ? AND dir = 1", new String[]{peer});
    }

    public static void saveMessage(ContentResolver cr, DmMessage msg) {
        //在新线程中完成数据库操作，不阻塞调用线程
        new SaveMessageThread(msg, cr).start();
    }

    @Override
    public void updateLastSeen(final long lastseen) {
        runTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool because commit() writes to disk synchronously. It stores the
                // time under "seen" in the "global" preferences.
                SharedPreferences.Editor editor = service
                        .getSharedPreferences("global", Context.MODE_PRIVATE).edit();
                editor.putLong("seen", lastseen);
                editor.commit();
            }
        }, false);
    }

    @Override
    public void setPresence(boolean available) {
        //需要检测连接是否可用
        boolean logined = isLoggedIn();
        try {
            // When not logged in this does nothing, and a failed send is ignored.
            if (logined) {
                connection.sendPacket(new Presence(available ? Presence.Type.available
                        : Presence.Type.unavailable));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean createGroup(String groupName, String subject) {
        if (isLoggedIn()) {
            String fullName = JabberUtils.toFullJid(groupName);
            // The room uses the full JID, and the user name is the nickname used to create it.
            MultiUserChat groupChat = new MultiUserChat(connection, fullName);
            try {
                groupChat.create(accountInfo.getUserName());
                // Submitting an empty submit form accepts the room's default configuration.
                groupChat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
                if (!TextUtils.isEmpty(subject)) {
                    groupChat.changeSubject(subject);
                }
                // Stored under the short group name. An XMPPException gives false, but other
                // runtime exceptions propagate to the caller.
                chatRooms.put(groupName, groupChat);
                registerRoomListeners(groupChat);
                return true;
            } catch (XMPPException e) {
                DebugLog.errorWithException(TAG, "createGroup", e);
            }

        }
        return false;
    }

    private boolean isRoomOwner(String group) {
        String myname = this.accountInfo.getUserName();
        // Ownership is decided only by whether the group name starts with the user name. No
        // server-side role is checked.
        if (JabberUtils.startsWithSafe(group, myname)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean kickMember(String group, String username, String msg) {
        if (isLoggedIn()) {
            if (!isRoomOwner(group)) {
                return false;
            }
            try {
                // Only rooms created or joined by this manager are found here. Any other group
                // gives false.
                MultiUserChat muc = chatRooms.get(group);
                if (muc != null) {
                    // Occupants are addressed by their nickname, which is the user name without
                    // its domain.
                    muc.kickParticipant(JabberUtils.stripDomain(username), msg);
                    return true;
                }
            } catch (XMPPException e) {
                // An error with code 406 counts as success.
                if (e.getXMPPError() != null
                        && e.getXMPPError().getCode() == 406) {
                    return true;
                }
                DebugLog.errorWithException(TAG, "kickParticipant", e);
            }

        }
        return false;
    }

    @Override
    public boolean inviteMember(String group, String username, String msg) {
        if (isLoggedIn()) {
            MultiUserChat muc = chatRooms.get(group);
            if (muc != null) {
                // The invitation is only sent. true means the invitation was sent, not that it was
                // accepted, and the caller does not need to be the owner.
                muc.invite(JabberUtils.toFullJid(username), msg);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean changeGroupSubject(String group, String subject) {
        if (isLoggedIn()) {
            // This uses the same name-prefix owner check as kickMember.
            if (!isRoomOwner(group)) {
                return false;
            }
            MultiUserChat muc = chatRooms.get(group);
            if (muc != null) {
                try {
                    muc.changeSubject(subject);
                    return true;
                } catch (XMPPException e) {
                    DebugLog.errorWithException(TAG, "changeSubject", e);
                }
            }
        }
        return false;
    }

    @Override
    public boolean joinGroup(final String group, long since) {
        if (isLoggedIn()) {
            // A room that is already joined returns true without joining again.
            if (chatRooms.containsKey(group)) {
                return true;
            }

            String fullname = JabberUtils.toFullJid(group);
            final MultiUserChat multiUserChat = new MultiUserChat(connection,
                    fullname);
            DiscussionHistory history = new DiscussionHistory();
            // History starts one second after since and is capped at 30 stanzas. For example,
            // since = 1000000 asks for messages from 1001000 ms.
            history.setSince(new Date(since + 1000));
            history.setMaxStanzas(30);
            try {
                // Joins with userId as the nickname and no password, waiting as long as the Smack
                // reply timeout (20000 ms after connect). A failure is swallowed and gives false.
                multiUserChat.join(accountInfo.userId, null,
                        history,
                        SmackConfiguration.getPacketReplyTimeout());
                registerRoomListeners(multiUserChat);
                chatRooms.put(group, multiUserChat);
                return true;
            } catch (XMPPException e) {
            }

        }
        return false;
    }

    @Override
    public boolean exitGroup(String group, String msg) {
        if (isLoggedIn()) {
            // The owner check uses userId here, while isRoomOwner uses the user name.
            if (JabberUtils.startsWithSafe(group, accountInfo.userId)) {
                try {
                    MultiUserChat multiUserChat = chatRooms.get(group);
                    if (multiUserChat == null) {
                        return false;
                    }
                    // The owner destroys the room on the server and gives the user's own full JID
                    // as the alternate address. The room is forgotten only after that succeeds.
                    multiUserChat.destroy(msg, JabberUtils
                            .toFullJid(accountInfo.userId));
                    chatRooms.remove(group);
                    unregisterRoomListeners(multiUserChat);
                    return true;
                } catch (XMPPException e) {
                }
            } else {
                try {
                    // A non-owner leaves by sending unavailable presence with a status text and
                    // priority 0 to room/nickname.
                    Presence presence = new Presence(Presence.Type.unavailable,
                            "ZAPYA_EXIT", 0, null);
                    presence.setTo(JabberUtils.toFullJid(group) + "/" + accountInfo.userId);
                    DebugLog.info(TAG, presence.toXML());
                    connection.sendPacket(presence);

                    // chatRooms.remove returns null for a room that was never joined, and
                    // unregisterRoomListeners ignores null, so this still returns true.
                    unregisterRoomListeners(chatRooms.remove(group));
                    return true;
                } catch (Exception e) {
                    DebugLog.errorWithException(TAG, "exitGroup", e);
                }
            }
        }
        return false;
    }

    private void registerRoomListeners(MultiUserChat multiUserChat) {

        // One listener of each kind per room, stored under the same key so they can be removed
        // together.
        String roomName = JabberUtils.stripDomain(multiUserChat.getRoom());
        UserStatusListener userStatusListener = new UserStatusAdapter(roomName);
        multiUserChat.addUserStatusListener(userStatusListener);
        userStatusListeners.put(roomName, userStatusListener);

        ParticipantStatusListener participantStatusListener = new ParticipantStatusAdapter(
                roomName);
        multiUserChat
                .addParticipantStatusListener(participantStatusListener);
        participantStatusListeners.put(roomName, participantStatusListener);
    }

    private void unregisterRoomListeners(MultiUserChat multiUserChat) {
        // Tolerates null because callers pass the result of chatRooms.remove directly.
        if (multiUserChat != null) {
            String roomName = JabberUtils.stripDomain(multiUserChat.getRoom());
            multiUserChat.removeUserStatusListener(userStatusListeners
                    .get(roomName));
            userStatusListeners.remove(roomName);

            multiUserChat
                    .removeParticipantStatusListener(participantStatusListeners
                            .get(roomName));
            participantStatusListeners.remove(roomName);
        }
    }

    /**
     * Receives room events about the current user and forwards them with the room name.
     */
    private class UserStatusAdapter extends DefaultUserStatusListener {

        String roomName;

        public UserStatusAdapter(String room) {
            super();
            this.roomName = room;
        }

        @Override
        public void kicked(String actor, String reason) {
            if (callback != null) {
                callback.onKicked(roomName, reason);
            }
            // After telling the callback, the room and its listeners are dropped, so later calls
            // for this group return false until it is joined again.
            MultiUserChat multiUserChat = chatRooms.remove(roomName);
            unregisterRoomListeners(multiUserChat);
        }

        public void destroy() {
            if (callback != null) {
                callback.onGroupDestroyed(roomName);
            }
        }
    }

    /**
     * Receives room events about other occupants and reports them through onMemberChanged.
     */
    private class ParticipantStatusAdapter extends DefaultParticipantStatusListener {

        String roomName;

        public ParticipantStatusAdapter(String room) {
            super();
            this.roomName = room;
        }

        @Override
        public void joined(String participant) {
            super.joined(participant);
            if (callback != null) {
                // The participant is a room@service/nick address. parseResource keeps only the
                // nick, for example "room@service/alice" gives "alice".
                String userName = StringUtils.parseResource(participant);
                callback.onMemberChanged(roomName, "joined", userName, null);
            }
        }

        @Override
        public void left(String participant) {
            super.left(participant);
            if (callback != null) {
                String userName = StringUtils.parseResource(participant);
                callback.onMemberChanged(roomName, "left", userName, null);
            }
        }

        @Override
        public void kicked(String participant, String actor, String reason) {
            super.kicked(participant, actor, reason);
            if (callback != null) {
                String userName = StringUtils.parseResource(participant);
                // The type strings are "joined", "left" and "kick". Only "kick" passes the reason
                // as info, and the others pass null.
                callback.onMemberChanged(roomName, "kick", userName,
                        reason);
            }
        }
    }
}
