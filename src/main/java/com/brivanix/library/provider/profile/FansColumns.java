/*
 * String constants naming the columns of the fans table. ProfileDatabaseHelper joins them into
 * that table's CREATE statement, so renaming a constant renames the column only in databases
 * created afterwards.
 */
package com.brivanix.library.provider.profile;

import android.provider.BaseColumns;

public class FansColumns implements BaseColumns {
    public static final String ID = "id";
    public static final String AVATAR = "avatar";
    public static final String DISPLAY_NAME = "display_name";
    public static final String GENDER = "gender";
    public static final String SIGNATURE = "signature";
    public static final String RECOMMEND_NUM = "recommend_num";
    public static final String FANS_NUM = "fans_num";
    public static final String PRAISE_NUM = "praise_num";
    public static final String RELATION = "relation";
}
