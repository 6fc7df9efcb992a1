package com.brivanix.library.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.task.TaskListener;

import java.io.File;

/**
 * A database job for DbThreadManager on the download log: OP_DELETE removes the rows of the given
 * ids, OP_DELETE_FILES their downloaded files as well. The tag is the caller's and travels along.
 */
public class DbTask {
    private static final String TAG = "DbTask";

    public static final int OP_DELETE = 2;
    public static final int OP_DELETE_FILES = 3;

    final int operation;
    final long[] ids;
    public final Object tag;
    public final TaskListener listener;

    public DbTask(int operation, long[] ids, Object tag, TaskListener listener) {
        this.operation = operation;
        this.ids = ids;
        this.tag = tag;
        this.listener = listener;
    }

    /**
     * True when the job was done.
     */
    public boolean run(Context context) {
        if (operation != OP_DELETE && operation != OP_DELETE_FILES) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        StringBuilder where = new StringBuilder(DownloadDatabaseHelper.COLUMN_ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        try {
            if (operation == OP_DELETE_FILES) {
                Cursor c = resolver.query(DownloadDatabaseHelper.CONTENT_URI,
                        new String[]{DownloadDatabaseHelper.COLUMN_PATH}, where.toString(), args, null);
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            String path = c.getString(0);
                            if (!TextUtils.isEmpty(path)) {
                                new File(path).delete();
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            resolver.delete(DownloadDatabaseHelper.CONTENT_URI, where.toString(), args);
            return true;
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "run", e);
            return false;
        }
    }
}
