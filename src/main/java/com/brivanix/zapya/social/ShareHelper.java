package com.brivanix.zapya.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Invites friends by handing an invitation text to WeChat, or to whichever app the user picks
 * when WeChat is missing.
 */
public class ShareHelper {
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";

    public static void shareInvite(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(PACKAGE_WEIXIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            Intent chooser = Intent.createChooser(intent, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
