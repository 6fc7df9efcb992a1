/*
 * Column names for the subscribes table: a type column, a user_ group and an album_ group.
 * ProfileDatabaseHelper builds that table's CREATE statement from these constants.
 */
package com.brivanix.library.provider.profile;

import android.provider.BaseColumns;

public class SubscribesColumns implements BaseColumns {
    /**
     * Stored as an INTEGER column.
     */
    public static final String TYPE = "type";

    //user
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_SIGNATURE = "user_signature";
    public static final String USER_RECOMMEND_NUM = "user_recommend_num";
    /**
     * The user group's counter is named subs_num, where the fans table names its counter fans_num.
     */
    public static final String USER_SUBS_NUM = "user_subs_num";
    public static final String USER_PRAISE_NUM = "user_praise_num";
    public static final String USER_RELATION = "user_relation";

    //album
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_NAME = "album_name";
    public static final String ALBUM_THUMB = "album_thumb";
    public static final String ALBUM_DESC = "album_desc";
    public static final String ALBUM_RECOMMEND_NUM = "album_recommend_num";
    public static final String ALBUM_SUBS_NUM = "album_subs_num";
    public static final String ALBUM_PRAISE_NUM = "album_praise_num";
    public static final String ALBUM_RELATION = "album_relation";
}
