package com.brivanix.zapya.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivanix.library.xmpp.service.XmppServiceProxy;

/**
 * The reply is sent through the xmpp service while it is bound.
 */
class XmppServiceConnection implements ServiceConnection {
    final WishAndShareReplyActivity activity;

    XmppServiceConnection(WishAndShareReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.mServiceProxy = XmppServiceProxy.getInstance();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.mServiceProxy = null;
    }
}
