package com.brivanix.zapya.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The gallery's timer: MSG_HIDE_BARS (a tap, or some time after the last touch) and
 * MSG_HIDE_AFTER_POPUP (some time after the more-popup closed) hide the head and foot bars.
 */
class GalleryHandler extends Handler {

    static final int MSG_HIDE_BARS = 1;
    static final int MSG_HIDE_AFTER_POPUP = 4;

    final DmImgGalleryActivity activity;

    GalleryHandler(DmImgGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_HIDE_AFTER_POPUP:
            activity.isPopupViewClick = false;
            // fall through: the bars go as after a touch
        case MSG_HIDE_BARS:
            // Bars already hidden, or a finger still down, or the more-popup open: nothing to do.
            if (activity.isHiddenFlag && !activity.touching && activity.isPopupWindowNoShowing) {
                activity.hiddenAnimation();
            }
            break;
        default:
            break;
        }
    }
}
