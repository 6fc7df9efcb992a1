package com.brivanix.library.push;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.AppLifecycle;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.xmpp.service.XMPPService;

/**
 * The app's own message push: chat and room events arrive over the xmpp service, notifications by
 * the repeating pull of PullMessageService.
 */
public class PushManager {

    /**
     * Starts the xmpp service, which connects unless it is connected or connecting already.
     */
    public static void start() {
        Context context = GlobalState.getContext();
        Intent intent = new Intent(context, XMPPService.class);
        intent.putExtra("reconnect", true);
        context.startService(intent);
    }

    /**
     * Sets up the repeating notification pull and starts the xmpp service.
     */
    public static void init() {
        AppLifecycle.scheduleRepeatingPull();
        start();
    }
}
