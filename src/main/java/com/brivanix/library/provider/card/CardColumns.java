/*
 * Column names shared by the five card tables that CardDatabaseHelper builds from one schema.
 * CardProvider callers use them as projection, selection and ContentValues keys.
 */
package com.brivanix.library.provider.card;

import android.provider.BaseColumns;

/**
 * ID ("id") is the key column of each card table and the column that CardProvider matches item
 * URIs against; the inherited _ID is not a column there.
 */
public class CardColumns implements BaseColumns {
    /**
     * 卡片数据库字段
     */
    public static final String ID = "id";
    public static final String CREATE_TIME = "create_time";
    public static final String TYPE = "type";
    public static final String THUMB = "thumb";
    public static final String USER_ID = "user_id";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_NAME = "user_name";
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_PLAY_NUM = "video_play_num";
    public static final String PRAISE_NUM = "praise_num";
    /**
     * The IS_* flags are stored as INTEGER columns, while CREATE_TIME and the count columns are
     * stored as LONG.
     */
    public static final String IS_SUB = "is_sub";
    public static final String IS_PRAISE = "is_praise";
    public static final String IS_FAVOR = "is_favor";
    public static final String CHANNEL_ID = "channel_id";
    /**
     * The ALBUM_* columns hold album fields on each card row, inside the card_center database
     * rather than in the albums table.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_NAME = "album_name";
    public static final String ALBUM_DESC = "album_desc";
    public static final String ALBUM_SUBS_NUM = "album_subs_num";

}
