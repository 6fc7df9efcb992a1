/*
 * Holds the three parts of a session key that MessageUtil joins into, and splits out of, a
 * unique_key string.
 */
package com.brivanix.library.message;

import android.text.TextUtils;

public class SessionKey {
    public static final int SESSION_MODE_CHATROOM = 1;
    public static final int SESSION_MODE_PRIVATE_TRANSFER = 2;
    public static final int SESSION_MODE_GROUP_CHAT = 3;
    public String session;
    public String user;
    public int type;

    public SessionKey(String session, String user, int type) {
        this.session = session;
        this.user = user;
        this.type = type;
    }

    /**
     * Type 0 counts as unset, alongside an empty session or user; the modes above run from 1 to 3.
     */
    public boolean isIllegal() {
        return TextUtils.isEmpty(session) || TextUtils.isEmpty(user) || type == 0;
    }
}
