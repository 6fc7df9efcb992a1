/*
 * Names the authority, content URI, database file, table and columns that a job provider and its
 * clients share.
 */
package com.brivanix.library.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class JobContract implements BaseColumns {
    /**
     * The authority for the job provider
     */
    public static final String AUTHORITY = "com.brivanix.job";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/jobs");
    /**
     * db file name
     */
    public static final String DB_NAME = "job2.db";
    /**
     * db version
     */
    public static final int DB_VERSION = 2;
    public static final String TABLE_JOBS = "jobs";
    /**
     * Same text as BaseColumns._ID.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MODE = "mode";

    public final static String COLUMN_JOB = "job";
    public final static String COLUMN_COUNT = "count";


}
