/*
 * Lists the star table's column names and status codes. It uses the same authority as
 * MessageContract, so DmMessageProvider serves both.
 */
package com.brivanix.library.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StarContract implements BaseColumns {

    public static final String AUTHORITY = "com.brivanix.message";
    public static final String TABLE_STAR = "star";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FROM_USER = "fromuser";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_LOCAL = "local";

    /**
     * Matches the flag column's default of 0, so rows inserted without a flag carry FLAG_NONE.
     */
    public static final int FLAG_NONE = 0;
    /**
     * 订阅状态
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_DELETED = 3;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/star");


}
