package com.brivanix.library.connection.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.common.net.WifiUtil;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.transport.core.ConnectionManager;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.library.user.UserManager;

import android.net.wifi.WifiConfiguration;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Wi-Fi side of DmConnectionService. Wi-Fi events from DmWifiEventReceiver and the service's
 * own work run as tasks on one executor, one after another. States: 0 idle, 1 starting a group,
 * 2 joining a group's network, 3 logging in to its host, 4 leaving, 5 hosting, 6 joined.
 */
public class NetworkManager {
	static final String TAG = "NetworkManager";
	public static final int STATE_IDLE = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_JOINING = 2;
	public static final int STATE_LOGIN = 3;
	public static final int STATE_LEAVING = 4;
	public static final int STATE_HOST = 5;
	public static final int STATE_JOINED = 6;
	/** A peer that missed this many user checks in a row is dropped. */
	static final int MAX_MISSED_CHECKS = 3;
	/** Group on the Wi-Fi network the device is on. */
	public static final int GROUP_WLAN = 0;
	/** Group on a hotspot of this device. */
	public static final int GROUP_HOTSPOT = 1;
	/** Reasons a group could not start or be joined. */
	public static final int REASON_HOTSPOT_FAILED = 5;
	public static final int REASON_JOIN_FAILED = 6;
	public static final int REASON_LOGIN_FAILED = 7;
	/** How long a hotspot or a network may take to come up. */
	static final long WAIT_MS = 15000;

	private static long lastUserJoinTime;

	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	final DmConnectionService service;
	final Context context;
	final RestorationHelper helper;
	private final DmWifiEventReceiver receiver;
	private int state = STATE_IDLE;
	private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
	private boolean scanEnabled = true;
	private String lastProgress;
	private long lastProgressTime;
	/** SSID of the group network being joined or joined. */
	String targetSsid;
	private String deviceName;
	private volatile List<DmNetworkInfo> networks = new ArrayList<DmNetworkInfo>();

	public NetworkManager(DmConnectionService service) {
		this.service = service;
		this.context = service.getApplicationContext();
		this.helper = new RestorationHelper(context);
		DmRestorationData.initialize(context);
		receiver = new DmWifiEventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Called when a user joins the hosted group.
	 */
	public static synchronized void onUserJoined() {
		lastUserJoinTime = SystemClock.elapsedRealtime();
	}

	public static synchronized long getLastUserJoinTime() {
		return lastUserJoinTime;
	}

	public synchronized int getState() {
		return state;
	}

	synchronized void setState(int state) {
		DmLog.d(TAG, "state " + this.state + " -> " + state);
		this.state = state;
		AppContextHolder.started = state == STATE_HOST;
		AppContextHolder.joined = state == STATE_JOINED;
	}

	public synchronized int getWifiState() {
		return wifiState;
	}

	public synchronized void setWifiState(int wifiState) {
		this.wifiState = wifiState;
	}

	public synchronized boolean isScanEnabled() {
		return scanEnabled;
	}

	public synchronized void setScanEnabled(boolean enabled) {
		scanEnabled = enabled;
	}

	/**
	 * The group networks the last scan found.
	 */
	public List<DmNetworkInfo> getNetworks() {
		return networks;
	}

	void setNetworks(List<DmNetworkInfo> list) {
		networks = list;
	}

	public synchronized String getDeviceName() {
		return deviceName;
	}

	public synchronized void setDeviceName(String name) {
		deviceName = name;
	}

	/**
	 * Starts a group: on the current Wi-Fi network (GROUP_WLAN) the host only waits for devices;
	 * otherwise this device first opens a hotspot named in the group form, with the key if one is
	 * given. The result reaches the clients as start-group-done.
	 */
	public void startGroup(final String key, final int type, boolean checkMode) {
		synchronized (this) {
			if (state != STATE_IDLE) {
				return;
			}
			state = STATE_STARTING;
		}
		execute(new Runnable() {
			@Override
			public void run() {
				if (type != GROUP_WLAN) {
					DmRestorationData.doSaveRestoration(context, helper);
					WifiConfiguration config = new WifiConfiguration();
					config.SSID = WifiUtil.GROUP_PREFIX + "-" + type + "-"
							+ Integer.toHexString((int) (SystemClock.elapsedRealtime() & 0xffff)) + "-"
							+ groupName();
					if (key != null && key.length() > 0) {
						config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						config.preSharedKey = key;
					} else {
						config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					}
					WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiUtil.setWifiApEnabled(wm, true, config);
					if (!waitFor(new Check() {
						public boolean done() {
							return ConnectivityUtil.isWifiApEnabled(context);
						}
					})) {
						setState(STATE_IDLE);
						service.postStartGroupDone(0, REASON_HOTSPOT_FAILED);
						return;
					}
					targetSsid = config.SSID;
				}
				setState(STATE_HOST);
				service.postStartGroupDone(1, 0);
			}
		});
	}

	/**
	 * Ends the group this device hosts.
	 */
	public void stopGroup() {
		disconnect("stopGroup", 0);
	}

	/**
	 * Joins the group network with the SSID (and BSSID, when known). Once Wi-Fi is on it,
	 * ConnectivityChangeTask moves on to the login; a network that can't be joined in time ends
	 * the join, a refused key with REASON_AUTH_FAILED.
	 */
	public void joinGroup(final String ssid, final String bssid, final String key) {
		synchronized (this) {
			if (state != STATE_IDLE) {
				return;
			}
			state = STATE_JOINING;
			targetSsid = ssid;
			scanEnabled = false;
		}
		execute(new Runnable() {
			@Override
			public void run() {
				if ((key == null || key.length() == 0) && isSecured(ssid)) {
					// A secured group network needs its key first.
					failJoin(ConnectionServiceListener.REASON_AUTH_FAILED);
					return;
				}
				DmRestorationData.doSaveRestoration(context, helper);
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (!wm.isWifiEnabled()) {
					wm.setWifiEnabled(true);
				}
				WifiConfiguration config = new WifiConfiguration();
				config.SSID = "\"" + ssid + "\"";
				if (bssid != null && bssid.length() > 0) {
					config.BSSID = bssid;
				}
				if (key != null && key.length() > 0) {
					config.preSharedKey = "\"" + key + "\"";
				} else {
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				}
				int netId = wm.addNetwork(config);
				if (netId < 0 || !wm.enableNetwork(netId, true)) {
					failJoin(REASON_JOIN_FAILED);
					return;
				}
				// The wait runs beside the executor: ConnectivityChangeTask, which ends it, runs there.
				new Thread("JoinWait") {
					@Override
					public void run() {
						if (!waitFor(new Check() {
							public boolean done() {
								return NetworkManager.this.getState() != STATE_JOINING;
							}
						}) && NetworkManager.this.getState() == STATE_JOINING) {
							failJoin(key != null && key.length() > 0 ? ConnectionServiceListener.REASON_AUTH_FAILED
									: REASON_JOIN_FAILED);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Joins a user of the same Wi-Fi network by logging in to it directly.
	 */
	public void joinWlanUser(DmWlanUser user) {
		synchronized (this) {
			if (state != STATE_IDLE || user == null || user.ip == null) {
				return;
			}
			state = STATE_LOGIN;
			targetSsid = WifiUtil.getSsid(((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo());
		}
		service.postUserLookup(user.ip);
	}

	/**
	 * Sends the login to the host; the answer comes back as a login response.
	 */
	public void login(String hostAddress) {
		DmUserHandle me = UserManager.getInstance().getLocalUser();
		if (hostAddress == null || me == null
				|| !ConnectionManager.getInstance().sendLoginRequest(hostAddress, me)) {
			failJoin(REASON_LOGIN_FAILED);
		}
	}

	private void failJoin(int reason) {
		synchronized (this) {
			if (state != STATE_JOINING && state != STATE_LOGIN) {
				return;
			}
			state = STATE_LEAVING;
		}
		service.postStatusChanged(0, reason);
		execute(new Runnable() {
			@Override
			public void run() {
				DmRestorationData.doRestorationInWifiExit("failJoin", context, NetworkManager.this, helper);
				synchronized (NetworkManager.this) {
					targetSsid = null;
					scanEnabled = true;
				}
				setState(STATE_IDLE);
			}
		});
	}

	/**
	 * keep: the user's Wi-Fi settings are saved before scanning changes them; otherwise, while no
	 * group runs, they are put back.
	 */
	public void keepWifiState(final boolean keep) {
		execute(new Runnable() {
			@Override
			public void run() {
				if (keep) {
					DmRestorationData.doSaveRestoration(context, helper);
				} else if (getState() == STATE_IDLE) {
					DmRestorationData.doRestorationInWifiExit("scan", context, NetworkManager.this, helper);
				}
			}
		});
	}

	/**
	 * Whether the last scan saw the network with a WPA key.
	 */
	private boolean isSecured(String ssid) {
		for (DmNetworkInfo info : networks) {
			if (ssid != null && ssid.equals(info.getSsid())) {
				return info.isWpa();
			}
		}
		return false;
	}

	private String groupName() {
		String name = getDeviceName();
		return name != null && name.length() > 0 ? name : android.os.Build.MODEL;
	}

	/**
	 * This device's private IPv4 address, or null.
	 */
	public static String getLocalAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	private interface Check {
		boolean done();
	}

	/**
	 * Polls the check until it holds or WAIT_MS has passed.
	 */
	private static boolean waitFor(Check check) {
		long end = SystemClock.elapsedRealtime() + WAIT_MS;
		while (!check.done()) {
			if (SystemClock.elapsedRealtime() >= end) {
				return false;
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				return check.done();
			}
		}
		return true;
	}

	public void execute(Runnable task) {
		if (!executor.isShutdown()) {
			executor.execute(task);
		}
	}

	public void submit(Runnable task) {
		if (!executor.isShutdown()) {
			executor.submit(task);
		}
	}

	/**
	 * Records the step that long Wi-Fi work has reached.
	 */
	public synchronized void onProgress(String step) {
		lastProgress = step;
		lastProgressTime = SystemClock.elapsedRealtime();
		DmLog.d(TAG, "progress: " + step);
	}

	/**
	 * Ends the group with the given code: a host reports the group stopped, a client that it left.
	 * Wi-Fi then goes back to how it was before.
	 */
	public void disconnect(String reason, int code) {
		int old;
		synchronized (this) {
			old = state;
			if (old == STATE_IDLE || old == STATE_LEAVING) {
				return;
			}
			state = STATE_LEAVING;
		}
		DmLog.d(TAG, "disconnect(" + reason + ", " + code + ")");
		if (old == STATE_HOST || old == STATE_STARTING) {
			service.postStopGroup();
		} else {
			service.postClearAndNotify(code);
		}
		final String source = reason;
		execute(new Runnable() {
			@Override
			public void run() {
				DmRestorationData.doRestorationInWifiExit(source, context, NetworkManager.this, helper);
				synchronized (NetworkManager.this) {
					targetSsid = null;
					scanEnabled = true;
				}
				setState(STATE_IDLE);
			}
		});
	}

	/**
	 * A client's login was granted: the group is joined.
	 */
	public void onLoginGranted() {
		setState(STATE_JOINED);
		service.postStatusChanged(1, 0);
	}

	/**
	 * Counts a missed check for every peer; a peer that has missed too many is removed. A peer
	 * resets its count whenever it is heard from.
	 */
	public void checkUsers() {
		for (DmUserHandle user : UserHandleManager.getInstance().getUsers()) {
			if (user.getRole() == DmUserHandle.ConnectionRole.HOST && state != STATE_JOINED) {
				continue;
			}
			user.incrementRetryCount();
			if (user.getRetryCount() > MAX_MISSED_CHECKS) {
				service.updateUser(user, 2);
			}
		}
	}

	/**
	 * Stops listening to Wi-Fi events and the executor.
	 */
	public void release() {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
		executor.shutdown();
	}
}
