package com.brivanix.zapya.util;

import android.content.res.Resources;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.object.DmMessage;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the private transfer rows of a chat session.
 */
public class SessionUtil {
    static final String EVENT_TRANSFER_ACTION = "pt_action";

    /**
     * The date and time, in the locale of the resources, until which a transfer can be downloaded.
     */
    public static String formatExpireTime(Resources res, long expireTime) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, res.getConfiguration().locale)
                .format(new Date(expireTime));
    }

    /**
     * Counts an action on a transferred file (0 sent after its upload, 1 download, 2 transfer
     * ended) in the analytics, with the file type and, when the message is known, whether it was
     * sent or received.
     */
    public static void trackAction(int action, int fileType, DmMessage message) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", String.valueOf(action));
        map.put("type", String.valueOf(fileType));
        if (message != null) {
            map.put("sent", String.valueOf(message.isSent()));
        }
        MobclickAgent.onEvent(GlobalState.getContext(), EVENT_TRANSFER_ACTION, map);
    }
}
