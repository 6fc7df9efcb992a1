package com.brivanix.library.common;

import android.net.Uri;

/**
 * Uris of the local friend tables: the friends and the extra data kept for each of them, both
 * with a userid column.
 */
public class DbContract {
    public static final String AUTHORITY = "com.brivanix.friend";

    public static final class Friend {
        public static final Uri FRIEND_URI = Uri.parse("content://" + AUTHORITY + "/friend");
        public static final Uri FRIEND_EXTRA_URI = Uri.parse("content://" + AUTHORITY + "/friend_extra");
    }
}
