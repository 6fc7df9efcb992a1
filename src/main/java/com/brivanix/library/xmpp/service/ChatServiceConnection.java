/*
 * Fills ChatServiceProxy's fields from the binding callbacks: connecting stores the
 * IXMPPChatService interface and sets both flags, and disconnecting clears all three fields, so
 * later proxy calls fail and are caught.
 */
package com.brivanix.library.xmpp.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ChatServiceConnection implements ServiceConnection {
	final ChatServiceProxy proxy;

	ChatServiceConnection(ChatServiceProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		proxy.chatService = null;
		proxy.bound = false;
		proxy.connected = false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		proxy.chatService = IXMPPChatService.Stub.asInterface(binder);
		proxy.bound = true;
		proxy.connected = true;
	}
}
