/*
 * Column names for the albums table that AlbumDatabaseHelper creates and that AlbumProvider
 * callers use as projection, selection and ContentValues keys.
 */
package com.brivanix.library.provider.album;

import android.provider.BaseColumns;

/**
 * The albums table keys its rows on ID ("id"), not on the inherited _ID.
 */
public class AlbumColumns implements BaseColumns {
    /**
     * 专辑数据库字段
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESC = "desc";
    public static final String THUMB = "thumb";
    public static final String USER_ID = "user_id";
    public static final String IS_SUB = "is_sub";
    public static final String SUB_NUM = "sub_num";
    public static final String LIKE_NUM = "like_num";
    public static final String VIDEO_NUM = "video_num";
    public static final String IS_NEW = "is_new";

}
