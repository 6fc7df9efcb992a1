/*
 * Broadcast receiver that keeps the owning AsyncImageLoader's remoteDisabled flag in step with
 * storage media broadcasts.
 */
package com.brivanix.zapya.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaStateReceiver extends BroadcastReceiver {
    final AsyncImageLoader owner;

    MediaStateReceiver(AsyncImageLoader asyncimageloader) {
        super();
        owner = asyncimageloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Eject, removal and unmount set the flag to true; only mount clears it, and any other
        // action leaves it as it was.
        if (!"android.intent.action.MEDIA_EJECT".equals(intent.getAction()) &&
                !"android.intent.action.MEDIA_REMOVED".equals(intent.getAction()) &&
                !"android.intent.action.MEDIA_UNMOUNTED".equals(intent.getAction())) {
            if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction())) {
                owner.remoteDisabled = false;
            }
        } else {
            owner.remoteDisabled = true;
        }
    }
}
