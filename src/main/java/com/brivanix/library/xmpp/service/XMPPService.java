package com.brivanix.library.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmRoomOp;
import com.brivanix.library.xmpp.XmppManager;
import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.library.xmpp.data.LocalUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosts the XmppManager of the signed-in user. Started by AppServiceManager.startApp and bound by
 * ChatServiceProxy; connects on its own ConnectThread and retries after a failure, waiting for the
 * network first when there is none.
 */
public class XMPPService extends Service {

    public static final String TAG = XMPPService.class.getSimpleName();
    static final String LOG_TAG = TAG;

    /**
     * Values of connectState.
     */
    static final int STATE_OFFLINE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_ONLINE = 2;

    private static final long RECONNECT_DELAY_MS = 30000;

    final Handler handler = new Handler();
    /**
     * Filled by XmppEventListener and drained by MessageNotifyRunnable and RoomOpsNotifyRunnable,
     * each under the list's own lock.
     */
    final List<DmMsg> pendingMessages = new ArrayList<DmMsg>();
    final List<DmRoomOp> pendingRoomOps = new ArrayList<DmRoomOp>();
    /**
     * Up from the moment a connect is asked for until its attempt has finished.
     */
    final AtomicBoolean connectPending = new AtomicBoolean(false);
    volatile int connectState = STATE_OFFLINE;

    GroupHistory groupHistory;
    LocalUser account;
    XmppManager xmppConnection;
    ConnectionState connection;
    ConnectThread connectThread;

    private XmppEventListener eventListener;
    private ChatServiceStub binder;
    private volatile boolean stopped;

    /**
     * The retry state of one run of connections: the network wait thread and the delayed connect.
     * onError closes it and drops it; the next connect makes a new one.
     */
    static final class ConnectionState {
        final XMPPService service;
        NetworkWaitThread waitThread;
        private Runnable retry;

        ConnectionState(XMPPService service) {
            this.service = service;
        }

        /**
         * Without network the wait thread connects once the network is back; otherwise a connect
         * is posted after RECONNECT_DELAY_MS.
         */
        void scheduleReconnect() {
            if (service.stopped) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                if (waitThread == null) {
                    waitThread = new NetworkWaitThread(this);
                    waitThread.start();
                }
                return;
            }
            if (retry != null) {
                service.handler.removeCallbacks(retry);
            }
            retry = new DelayedConnectRunnable(this);
            service.handler.postDelayed(retry, RECONNECT_DELAY_MS);
        }

        void rejoinGroup(String groupId, long since) {
            XmppManager manager = service.xmppConnection;
            if (manager != null) {
                manager.joinGroup(groupId, since);
            }
        }

        /**
         * Drops the broken connection and connects again later.
         */
        void close() {
            if (retry != null) {
                service.handler.removeCallbacks(retry);
            }
            service.handler.post(new DisconnectTask(service, "closed on error"));
            scheduleReconnect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        groupHistory = GroupHistory.getInstance();
        account = LocalUser.getInstance(this);
        eventListener = new XmppEventListener(this);
        binder = new ChatServiceStub(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopped = false;
        // A sticky restart brings a null intent and connects as well.
        if (intent == null || intent.getBooleanExtra("reconnect", false)) {
            connect(true);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        connect(true);
        return binder;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        connection = null;
        disconnect("service destroyed");
        super.onDestroy();
    }

    /**
     * Starts a ConnectThread unless one runs, the manager is logged in, the service was stopped or
     * no user is signed in.
     */
    synchronized void connect(boolean loadConfig) {
        if (stopped || connectThread != null
                || (xmppConnection != null && xmppConnection.isLoggedIn())) {
            return;
        }
        account.loadFromPrefs();
        if (TextUtils.isEmpty(account.getUserName())) {
            connectPending.set(false);
            notifyStatus("no user signed in");
            return;
        }
        if (connection == null) {
            connection = new ConnectionState(this);
        }
        connectState = STATE_CONNECTING;
        connectPending.set(true);
        connectThread = new ConnectThread(this, loadConfig);
        connectThread.start();
    }

    /**
     * Runs on the ConnectThread before it connects: makes the manager for the current user.
     */
    synchronized void prepareConnect() {
        if (xmppConnection == null) {
            xmppConnection = new XmppManager(account, getContentResolver(), this);
            xmppConnection.setCallback(eventListener);
        }
    }

    void onConnected() {
        XmppManager manager = xmppConnection;
        if (manager == null) {
            return;
        }
        connectState = STATE_ONLINE;
        // Presence is not sent at login; without it the server holds chat messages offline.
        manager.setPresence(true);
        notifyStatus("Connected as " + account.getJabberId());
    }

    void onConnectFailed(String reason) {
        connectState = STATE_OFFLINE;
        notifyStatus("Connect failed: " + reason);
        // The manager is made anew for the next attempt.
        disconnect();
        ConnectionState state = connection;
        if (state != null) {
            state.scheduleReconnect();
        }
    }

    void onConnectFinished(String from) {
        connectPending.set(false);
        DebugLog.info(TAG, "connect finished in " + from + ", state " + connectState);
    }

    void notifyStatus(String status) {
        DebugLog.info(LOG_TAG, "status: " + status);
    }

    void disconnect(String reason) {
        notifyStatus("disconnect: " + reason);
        disconnect();
    }

    synchronized void disconnect() {
        connectState = STATE_OFFLINE;
        if (xmppConnection != null) {
            xmppConnection.unregisterCallback();
            xmppConnection.shutdown();
            xmppConnection = null;
        }
    }

    /**
     * Called when the account signed in elsewhere: shows the logout notice, which also broadcasts
     * the logout, and stops the service.
     */
    void reconnectWith(String message) {
        handler.post(new LogoutDialogTask(this, message, this));
        handler.post(new StopServiceTask(this));
    }

    void shutdown() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        connection = null;
        disconnect("shutdown");
        stopSelf();
    }
}
