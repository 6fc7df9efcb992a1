package com.brivanix.zapya.core;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.xmpp.intent.XmppIntents;
import com.brivanix.zapya.activity.RecommendFriends;
import com.brivanix.zapya.activity.ZapyaMassageActivity;
import com.brivanix.zapya.application.MyApplication;

/**
 * The app's screens for the special feeds: "1001" the friend recommendations, "1002" the message
 * center.
 */
public class XmppEventHandler implements XmppIntents.Handler {
    final MyApplication application;

    public XmppEventHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public boolean isSupported(String feedType) {
        return "1001".equals(feedType) || "1002".equals(feedType);
    }

    @Override
    public Intent build(Context context, String feedType, String target) {
        Intent intent = null;
        if ("1001".equals(feedType)) {
            intent = new Intent(context, RecommendFriends.class);
        } else if ("1002".equals(feedType)) {
            intent = new Intent(context, ZapyaMassageActivity.class);
        }
        if (intent != null && target != null) {
            intent.putExtra("target", target);
        }
        return intent;
    }
}
