/*
 * Keeps a single client that binds to DmConnectionService through Android's bound-service
 * mechanism, sends requests over IDmConnectionService and receives the service's
 * IDmConnectionServiceCallback calls, passing most of them on to registered
 * ConnectionServiceListener objects. getInstance creates the object with the application context
 * and binds again whenever it is not both bound and connected. The bound and connected flags, the
 * listener list and the wifi and wake locks are shared by all methods: group start and join
 * requests acquire the locks, while stop and leave requests and two callbacks with status 1
 * release them. State queries ask the service when connected and otherwise fall back to
 * AppContextHolder flags. The service and connected fields are package-visible and nothing in this
 * class assigns them.
 */
package com.brivanix.library.connection.service.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.RemoteException;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.connection.service.IDmConnectionService;
import com.brivanix.library.connection.service.IDmConnectionServiceCallback;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side proxy that binds to DmConnectionService, forwards requests to it
 * and dispatches its callbacks to the registered listeners.
 */
public class DmConnectionServiceProxy extends IDmConnectionServiceCallback.Stub {
    /**
     * Used as the log tag, as the key when unregistering the callback, and as the tag of both
     * locks.
     */
    final static String TAG = DmConnectionServiceProxy.class.getSimpleName();

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still produce
     * one instance.
     */
    private static DmConnectionServiceProxy instance;
    /**
     * Remote interface used by every request; most request methods catch Exception, so a call made
     * before it is set fails quietly and returns that method's default.
     */
    IDmConnectionService service;
    private Context context = null;
    PowerManager.WakeLock wakeLock = null;
    WifiManager.WifiLock wifiLock = null;
    /**
     * Set only after Context.bindService accepts the request, and cleared only in unbindService.
     */
    private boolean bound;
    /**
     * Gates the live state queries and the immediate notification in addListener; this class never
     * sets it to true itself.
     */
    boolean connected;
    /**
     * Raw list cast to ConnectionServiceListener on each dispatch; adding the same listener twice
     * means it is notified twice, and removeListener drops only one occurrence.
     */
    private List listeners = new ArrayList();
    /**
     * The connection is handed this proxy so it can reach the package-visible fields.
     */
    private final ServiceConnection connection = new ProxyServiceConnection(this);

    private DmConnectionServiceProxy() {
    }

    private DmConnectionServiceProxy(Context context) {
        this.context = context;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void prepare() {
    }

    /**
     * Each call retries the bind whenever the proxy is not both bound and connected, so calling it
     * while a bind is still pending issues another bindService with the same connection object.
     */
    public static synchronized DmConnectionServiceProxy getInstance() {
        if (instance == null) {
            instance = new DmConnectionServiceProxy(AppContextHolder.getAppContext());
        }
        if (!instance.bound || !instance.connected) {
            instance.bindService();
        }
        return instance;
    }

    /**
     * A listener added after the connection is up is told at once; one added earlier waits for
     * notifyConnected.
     */
    public final void addListener(ConnectionServiceListener listener) {
        listeners.add(listener);
        if (connected) {
            listener.onConnectionServiceConnected();
        }
    }

    /**
     * Removal also attempts an unbind, which only takes effect once the list is empty.
     */
    public final void removeListener(ConnectionServiceListener listener) {
        listeners.remove(listener);
        unbindService();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. If the system refuses the bind,
     * bound keeps its previous value, so an earlier successful bind still returns true.
     */
    public final boolean bindService() {
        if (bound && connected) {
            return true;
        } else {
            Intent intent = new Intent(context, DmConnectionService.class);
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                bound = true;
            }
            return bound;
        }
    }

    /**
     * Keeps the binding while any listener remains. The callback is unregistered first so the
     * service stops calling into this object; any failure there, including a missing interface, is
     * ignored so the unbind still happens. Both flags are cleared, so the next getInstance binds
     * again.
     */
    public final void unbindService() {
        if (bound && listeners.isEmpty()) {
            try {
                service.unregisterCallback(TAG, this);
            } catch (Exception e) {
            }
            context.unbindService(connection);
            bound = false;
            connected = false;
        }
    }

    /**
     * Asks the service for its status first, so its answers reach listeners as callbacks, then
     * tells every listener. Each listener call has its own try block, so one failing listener is
     * logged and the rest are still notified.
     */
    public final void notifyConnected() {
        notifyUserAction();

        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onConnectionServiceConnected();
            } catch (Exception e) {
                DmLog.logException(TAG, "connectionServiceConnected", e);
            }
        }
    }

    /**
     * Passes only status on as onStartGroupDone; reason is dropped. Like the other dispatch loops,
     * size() is read on each pass over the list.
     */
    @Override
    public final void onStatusChanged(int status, int reason) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onStartGroupDone(status);
            } catch (Exception e) {
                DmLog.logException(TAG, "startGroupDone", e);
            }
        }
    }

    @Override
    public final void onLevelChanged(int status, int reason) {

        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i);
            } catch (Exception e) {
                DmLog.logException(TAG, "onStartGroupWifiDone", e);
            }
        }
    }

    /**
     * Status 1 releases the wifi and wake locks before listeners receive onStopGroupDone; any
     * other status keeps them held.
     */
    @Override
    public final void onFrequencyChanged(int status, int reason) {
        if (status == 1) {
            releaseLocks();
        }
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onStopGroupDone();
            } catch (Exception e) {
                DmLog.logException(TAG, "stopGroupDone", e);
            }
        }
    }

    /**
     * Both status and reason reach the listeners as onJoinGroupDone.
     */
    @Override
    public final void onChannelChanged(int status, int reason) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onJoinGroupDone(status, reason);
            } catch (Exception e) {
                DmLog.logException(TAG, "joinGroupDone", e);
            }
        }
    }

    @Override
    public final void onSignalChanged(int status, int reason) {

        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i);
            } catch (Exception e) {
                DmLog.logException(TAG, "onJoinGroupWifiDone", e);
            }
        }
    }

    /**
     * Same lock rule as onFrequencyChanged: status 1 releases the locks, then listeners get
     * onLeaveGroupDone with status and reason.
     */
    @Override
    public final void onSpeedChanged(int status, int reason) {
        if (status == 1) {
            releaseLocks();
        }
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onLeaveGroupDone(status, reason);
            } catch (Exception e) {
                DmLog.logException(TAG, "leaveGroupDone", e);
            }
        }
    }

    /**
     * The list is passed to every listener unchanged, so each sees the same list object.
     */
    @Override
    public final void onNetworksUpdated(List networkInfoList) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onUpdateNetworkInfo(networkInfoList);
            } catch (Exception e) {
                DmLog.logException(TAG, "updateNetworkInfo", e);
            }
        }
    }

    /**
     * Only the ssid reaches listeners, as onDmMessageReceived; address is not passed on.
     */
    @Override
    public final void onConnectionInfo(String ssid, String address) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onDmMessageReceived(ssid);
            } catch (Exception e) {
                DmLog.logException(TAG, "onDmMessageReceived", e);
            }
        }
    }

    /**
     * Callbacks for a null user, or a user without a profile, reach no listener.
     */
    @Override
    public final void onUserStateChanged(DmUserHandle user, int status) {
        if (user != null && user.getUserProfile() != null)
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ((ConnectionServiceListener) listeners.get(i)).onUserUpdate(user, status);
                } catch (Exception e) {
                    DmLog.logException(TAG, "userUpdate", e);
                }
            }
    }

    @Override
    public final void onDeviceFound(String hotSpotName) {

        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i);
            } catch (Exception e) {
                DmLog.logException(TAG, "receiveGroupNotification", e);
            }
        }
    }

    /**
     * The string argument is passed unchanged as onReceiveUserNotification.
     */
    @Override
    public final void onDeviceLost(String action) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onReceiveUserNotification(action);
            } catch (Exception e) {
                DmLog.logException(TAG, "receiveUserNotification", e);
            }
        }
    }

    @Override
    public final void onUsersUpdated(List wlanUsers) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onUpdateWlanUserList(wlanUsers);
            } catch (Exception e) {
                DmLog.logException(TAG, "onUpdateWlanUserList", e);
            }
        }
    }

    @Override
    public final void onUserMessage(DmWlanUser user, String message) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onInvite(user, message);
            } catch (Exception e) {
                DmLog.logException(TAG, "onInvite", e);
            }
        }


    }

    /**
     * All three arguments are forwarded to onInviteResponse in the same order.
     */
    @Override
    public final void onUserStatusChanged(int status, int reason, DmWlanUser user)
            throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onInviteResponse(status, reason, user);
            } catch (Exception e) {
                DmLog.logException(TAG, "onInviteResponse", e);
            }
        }

    }

    @Override
    public final void onNameChanged(String name) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onFspFilePushed(name);
            } catch (Exception e) {
                DmLog.logException(TAG, "onFspFilePushed", e);
            }
        }
    }

    @Override
    public final void onAddressChanged(String name) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onFspMessaged(name);
            } catch (Exception e) {
                DmLog.logException(TAG, "onFspMessaged", e);
            }
        }
    }

    /**
     * The two flags are forwarded as given to onUserLoginRequest.
     */
    @Override
    public final void onUserPermissionChanged(DmUserHandle fromUser, boolean trusted,
                                              boolean force) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onUserLoginRequest(fromUser, trusted, force);
            } catch (Exception e) {
                DmLog.logException(TAG, "onUserLoginRequest", e);
            }
        }

    }

    /**
     * Both arguments are forwarded as onLoginResponse.
     */
    @Override
    public final void onWifiEnabledChanged(boolean trusted, int force)
            throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onLoginResponse(trusted, force);
            } catch (Exception e) {
                DmLog.logException(TAG, "onLoginResponse", e);
            }
        }
    }

    /**
     * Listeners get onLoginDone with no arguments; both values are dropped.
     */
    @Override
    public final void onHotspotEnabledChanged(boolean trusted, int force)
            throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onLoginDone();
            } catch (Exception e) {
                DmLog.logException(TAG, "onLoginDone", e);
            }
        }
    }

    /**
     * The user handle is forwarded as onLogout.
     */
    @Override
    public final void onUserConnected(DmUserHandle fromUser) throws RemoteException {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((ConnectionServiceListener) listeners.get(i)).onLogout(fromUser);
            } catch (Exception e) {
                DmLog.logException(TAG, "onLogout", e);
            }
        }

    }

    /**
     * Always returns true; a failed status request is swallowed.
     */
    private boolean notifyUserAction() {
        try {
            service.getStatus("User action");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Asks the service for its state again; the answer reaches the listeners as callbacks.
     */
    public final void refreshState() {
        notifyUserAction();
    }

    private WifiManager wifiManager;
    private PowerManager powerManager;

    /**
     * Each lock is created once and reused. It is acquired only when not already held, so repeated
     * start or join calls leave one hold on each lock.
     */
    private void acquireLocks() {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    TAG);
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Releases in a loop until isHeld is false, so every hold on each lock is dropped. Locks never
     * created are skipped.
     */
    private void releaseLocks() {
        if (wifiLock != null) {
            while (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        if (wakeLock != null) {
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Locks are taken before the readiness check and stay held even when false is returned; they
     * are let go by stopGroup2, leaveGroup2 or a status-1 callback.
     */
    public final boolean startGroup2() {
        acquireLocks();
        // Either a running service or a busy one lets the request through.
        if (isServiceReady() || isServiceInitialized()) {
            try {
                service.isTrusted("User action");
                return true;
            } catch (Exception e) {
                DmLog.log(TAG, "startGroup() - " + e.toString());
            }
        }
        return false;
    }

    public final boolean startGroupWithConfig(String key, int type, boolean checkMode) {
        acquireLocks();
        if (isServiceReady() || isServiceInitialized()) {
            try {
                service.startServer("User action", key, type, checkMode);
                return true;
            } catch (Exception e) {
                DmLog.log(TAG, "startGroup() - " + e.toString());
            }
        }
        return false;
    }

    /**
     * Releases the locks before checking state, so they are dropped even when no group has started
     * and false is returned.
     */
    public final boolean stopGroup2() {
        releaseLocks();
        if (isGroupStarted()) {
            try {
                service.isBlocked("User action");
                return true;
            } catch (Exception e) {
                DmLog.log(TAG, "stopGroup() - " + e.toString());
            }
        }
        return false;
    }

    /**
     * Unlike startGroup2, only the running check is accepted here; a busy but not running service
     * gives false, with the locks still taken.
     */
    public final boolean joinGroup2(String hosName, String ssid, String mac_wifi, String mac_wlan, String mac_p2p, String key) {
        acquireLocks();
        if (isServiceReady()) {
            try {
                service.startHotspot("User action", hosName, ssid, mac_wifi, mac_wlan, mac_p2p, key);
                return true;
            } catch (Exception e) {
                DmLog.log(TAG, "joinGroup() - " + e.toString());
            }
        }
        return false;
    }

    public final boolean leaveGroup2() {
        releaseLocks();
        if (isGroupJoined()) {
            try {
                service.isVisible("User action");
                return true;
            } catch (Exception e) {
                DmLog.log(TAG, "leaveGroup() - " + e.toString());
            }
        }
        return false;
    }

    /**
     * Returns true whatever happens: the request is sent only when ready, and a failure is only
     * logged.
     */
    public final boolean startGroupAsync() {
        if (isServiceReady()) {
            try {
                service.connectTimed("User action", 0L);
            } catch (Exception e) {
                DmLog.log(TAG, "startGroup() - " + e.toString());
            }
        }
        return true;
    }

    /**
     * Returns true even when the service is not ready and nothing is sent.
     */
    public final boolean joinGroupWithUser(DmWlanUser user) {
        if (isServiceReady()) {
            try {
                service.addWlanUser("User action", user, 0L);
            } catch (Exception e) {
                DmLog.log(TAG, "joinGroup() - " + e.toString());
            }
        }
        return true;
    }

    /**
     * Sends with no readiness check; a failure is logged and true is still returned.
     */
    public final boolean leaveGroupWithUsers(List users, String reason) {
        try {
            service.shareFiles("User action", users, 0L, reason);
        } catch (Exception e) {
            DmLog.log(TAG, "leaveGroup() - " + e.toString());
        }
        return true;
    }

    /**
     * retry and ms are passed through; the trailing 0L is a fixed extra argument.
     */
    public final boolean leaveGroupWithUser(DmWlanUser user, boolean retry, long ms) {
        try {
            service.connectWlanUser("User action", user, retry, ms, 0L);
        } catch (Exception e) {
            DmLog.log(TAG, "leaveGroup() - " + e.toString());
        }
        return true;
    }

    /**
     * When connected the service gives the live answer. If not connected, or the remote call
     * throws RemoteException, the cached AppContextHolder.isStarted flag is returned.
     */
    public final boolean isGroupStarted() {
        if (connected) {
            try {
                return service.isRunning();
            } catch (RemoteException e) {
                DmLog.log(TAG, "isStarted() - " + e.toString());
            }
        }
        return AppContextHolder.isStarted();
    }

    /**
     * Same fallback pattern as isGroupStarted, using isConnecting live and
     * AppContextHolder.isJoined otherwise.
     */
    public final boolean isGroupJoined() {
        if (connected) {
            try {
                return service.isConnecting();
            } catch (RemoteException e) {
                DmLog.log(TAG, "isJoined() - " + e.toString());
            }
        }
        return AppContextHolder.isJoined();
    }

    /**
     * Live isServiceRunning when connected, else AppContextHolder.isReady.
     */
    private boolean isServiceReady() {
        if (connected) {
            try {
                return service.isServiceRunning();
            } catch (RemoteException e) {
                DmLog.log(TAG, "isReady() - " + e.toString());
            }
        }
        return AppContextHolder.isReady();
    }

    /**
     * Live isBusy when connected, else AppContextHolder.isInit.
     */
    private boolean isServiceInitialized() {
        if (connected) {
            try {
                return service.isBusy();
            } catch (RemoteException e) {
                DmLog.log(TAG, "isInit() - " + e.toString());
            }
        }
        return AppContextHolder.isInit();

    }

    /**
     * Any failure is swallowed, so the caller cannot tell whether the request reached the service.
     */
    public final void setWifiEnabled(boolean enabled, long delay) {
        try {
            service.setEnabledTimed(enabled, delay);
        } catch (Exception e) {
        }
    }

    public final void setWifiOnBoot(boolean enabled) {
        try {
            service.setDisabledTimed(enabled, 0L);
        } catch (Exception e) {
        }
    }

    public final boolean isBound() {
        return bound;
    }

    /**
     * Returns null when the call fails, so callers must handle a null list.
     */
    public final List getUsers2() {
        List users = null;
        try {
            users = service.getUsers("");
        } catch (Exception e) {
            DmLog.log(TAG, "getUsers() - " + e.toString());
        }
        return users;
    }

    /**
     * A null user gives false without contacting the service; otherwise the service's own boolean
     * is returned, or false if the call throws.
     */
    public final boolean userLoginResponse2(DmUserHandle user, boolean trusted, long delay) {
        boolean result = false;
        try {
            result = user == null ? false : service.connectToUser("User action", user, trusted, delay, null);
        } catch (Exception e) {
            DmLog.log(TAG, "userLoginResponse() - " + e.toString());
        }
        return result;
    }

    public final void sendUserNotification2(String ip, String key, DmUserHandle user) {
        try {
            service.setDeviceOwner(ip, key, user);
        } catch (Exception e) {
            DmLog.logException(TAG, "sendUserNotification() - ", e);
        }
    }

    /**
     * True means only that the call returned without an exception, not what the service did with
     * it; a null user gives false at once.
     */
    public final boolean evictUser(String key, DmUserHandle who, String ip) {
        boolean evicted = false;
        if (who != null) {
            try {
                service.setUserPermission(key, who, true, ip);
                evicted = true;
            } catch (Exception e) {
                DmLog.logException(TAG, "evictUser" + " - ", e);
            }
        }
        return evicted;
    }

    /**
     * Requires non-null to and toIp; msg itself is not checked.
     */
    public final boolean sendMessage(String msg, String to, String toIp) {
        boolean result = false;
        if (to != null && toIp != null) {
            try {
                service.sendMessage(msg, to, toIp);
                result = true;
            } catch (Exception e) {
                DmLog.logException(TAG, "sendMessage" + " - ", e);
            }
        }
        return result;
    }

    /**
     * Only RemoteException is caught and then discarded, so any other exception reaches the
     * caller.
     */
    public final void sendFspMessage(String ip, String message) {
        try {
            service.sendNotification("proxy", ip, message);
        } catch (RemoteException e) {
            e.getMessage();
        }
    }

    /**
     * Same handling as sendFspMessage: RemoteException is discarded and other exceptions
     * propagate.
     */
    public final void sendFspFile(String ip, String path) {
        try {
            service.verifyPassword("proxy", ip, path);
        } catch (RemoteException e) {
            e.getMessage();
        }
    }

    /**
     * Returns null when the call fails; the error message is logged.
     */
    public final String getLocalName() {
        String name = null;
        try {
            name = service.getVersion();
        } catch (Exception e) {
            DmLog.log(TAG, e.getMessage());
        }
        return name;
    }
}
