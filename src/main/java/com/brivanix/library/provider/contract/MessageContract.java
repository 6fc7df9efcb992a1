/*
 * Holds the names that DmMessageProvider and its clients share: the authority its UriMatcher
 * registers, and the table and column names used in its schema. It also holds the integer codes
 * stored in the dir, status and flag columns, and the URIs that map to the provider's match codes.
 */
package com.brivanix.library.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MessageContract implements BaseColumns {

    public static final String AUTHORITY = "com.brivanix.message";

    public static final String TABLE_MESSAGE = "message";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_DIR = "dir";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_STATUS = "status";

    /**
     * Owner's user name. DmMessageProvider fills it in on insert when it is absent, and most of
     * its filters start with it.
     */
    public static final String COLUMN_LOCAL = "local";

    public static final String COLUMN_FROM_USER = "fromUser";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_RESOURCE = "resource";

    public static final String COLUMN_MESSAGE = "message";

    public static final String COLUMN_FLAG = "flag";

    public static final String COLUMN_SESSION = "session";

    public static final String COLUMN_LP = "lp";

    public static final String COLUMN_ALBUM_MESSAGE = "album_message";
    /**
     * 消息方向的取值
     */
    // 接收
    public static final int DIR_RECEIVE = 0;
    // 发送
    public static final int DIR_SEND = 1;
    /**
     * 消息状态：取值
     */
    // 未读
    public static final int STATUS_PENDING = 0;
    // 已读
    public static final int STATUS_DONE = 1;

    // 失败
    public static final int STATUS_FAILED = 2;
    /**
     * flag 的取值范围
     */
    public static final int FLAG_ALBUM = 1;

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/message");

    /**
     * Maps to the max-date code; queried with a sort order, it returns at most one row.
     */
    public static final Uri MAX_DATE_URI = Uri.parse("content://" + AUTHORITY + "/maxDate");

    public static final Uri ALBUM_MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/albummessage");
    /**
     * The path must stay spelled exactly like the provider's matcher pattern, or inserts fail as
     * unknown URIs.
     */
    public static final Uri OLD_ALBUM_MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/oldAbummessage");
}
