/*
 * Names the columns of the messages table that MessageDBHelper creates; the autoincrement row key
 * _id comes from BaseColumns.
 */
package com.brivanix.library.message;

import android.provider.BaseColumns;

public class MessageColumns implements BaseColumns {
    public static final String SOURCE = "source";
    public static final String USER = "user";
    public static final String UNIQUE_KEY = "unique_key";
    public static final String SENDER = "sender";
    public static final String SENDER_NAME = "sender_name";
    /**
     * Maps to the TEXT column id, which is separate from the _id row key.
     */
    public static final String MSGID = "id";
    public static final String BODY_TYPE = "body_type";
    /**
     * BODY, SENDER and READ are spelled out literally in MessageDBHelper's table and trigger SQL,
     * so changing these constants alone does not rename the columns.
     */
    public static final String BODY = "body";
    public static final String CREATE_AT = "create_at";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String LOCAL_PATH = "local_path";
}
