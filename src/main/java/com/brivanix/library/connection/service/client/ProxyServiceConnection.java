package com.brivanix.library.connection.service.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.connection.service.IDmConnectionService;

/**
 * The proxy's link to DmConnectionService: on connect the proxy registers itself as the
 * service's callback and tells its listeners; on disconnect it stops using the service.
 */
class ProxyServiceConnection implements ServiceConnection {
	private final DmConnectionServiceProxy proxy;

	ProxyServiceConnection(DmConnectionServiceProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		proxy.service = IDmConnectionService.Stub.asInterface(binder);
		try {
			proxy.service.registerCallback(DmConnectionServiceProxy.TAG, proxy);
		} catch (Exception e) {
			DmLog.logException(DmConnectionServiceProxy.TAG, "registerCallback", e);
		}
		proxy.connected = true;
		proxy.notifyConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		proxy.connected = false;
	}
}
