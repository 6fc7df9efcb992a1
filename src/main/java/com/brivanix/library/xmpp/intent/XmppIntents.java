package com.brivanix.library.xmpp.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that opens what a feed of the message list stands for. The app installs the
 * Handler that knows its screens; without one no feed type is supported.
 */
public class XmppIntents {

    public interface Handler {
        boolean isSupported(String feedType);

        Intent build(Context context, String feedType, String target);
    }

    private static final XmppIntents instance = new XmppIntents();

    private volatile Handler handler;

    public static XmppIntents getInstance() {
        return instance;
    }

    public static void setHandler(Handler handler) {
        instance.handler = handler;
    }

    /**
     * Drops the installed handler.
     */
    public void release() {
        handler = null;
    }

    public static boolean isSupported(String feedType) {
        Handler h = instance.handler;
        return h != null && h.isSupported(feedType);
    }

    /**
     * Null when no handler supports the feed type.
     */
    public static Intent build(Context context, String feedType, String target) {
        Handler h = instance.handler;
        return h != null ? h.build(context, feedType, target) : null;
    }
}
