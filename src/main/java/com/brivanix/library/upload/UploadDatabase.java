package com.brivanix.library.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.brivanix.library.upload.UploadContract.MessageColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * UploadService's store of upload tasks: the rows of the upload table (one per chat message,
 * keyed by its id) and the workers now running them.
 */
class UploadDatabase {
    private static UploadDatabase instance;

    private final SparseArray<UploadWorker> workers = new SparseArray<UploadWorker>();
    private int lastWorkId;

    static synchronized UploadDatabase getInstance() {
        if (instance == null) {
            instance = new UploadDatabase();
        }
        return instance;
    }

    /**
     * The stored task of the message, or null when none is stored.
     */
    UploadTask findTask(Context context, int msgid) {
        if (UploadMessageDao.queryMessage(context.getContentResolver(), msgid) == null) {
            return null;
        }
        return new UploadTask(context, msgid);
    }

    UploadTask createTask(Context context, int msgid, String path, String thumb) {
        UploadMessageDao.insertMessage(context.getContentResolver(), msgid, path, thumb);
        return new UploadTask(context, msgid);
    }

    /**
     * Keeps the task's row for a later retry.
     */
    void saveTask(Context context, UploadTask task) {
        UploadMessageDao.setKeepOnFlag(context.getContentResolver(), task.messageId);
    }

    void saveFailedTask(Context context, UploadTask task) {
        task.setFailed();
        saveTask(context, task);
    }

    void deleteTask(Context context, int msgid) {
        context.getContentResolver().delete(UploadContract.MessageEntry.CONTENT_URI,
                MessageColumns.MESSAGE_ID + " = ?", new String[] { String.valueOf(msgid) });
    }

    String getThumbUrl(Context context, int msgid) {
        UploadMessage message = UploadMessageDao.queryMessage(context.getContentResolver(), msgid);
        return message != null ? message.thumbDownloadAddr : null;
    }

    /**
     * The stored tasks that have not succeeded.
     */
    List<UploadTask> loadTasks(UploadService service) {
        List<UploadTask> tasks = new ArrayList<UploadTask>();
        Cursor cursor = service.getContentResolver().query(UploadContract.MessageEntry.CONTENT_URI,
                new String[] { MessageColumns.MESSAGE_ID }, MessageColumns.STATUS + " != ?",
                new String[] { String.valueOf(MessageColumns.STATUS_SUCCESS) }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    tasks.add(new UploadTask(service.getApplicationContext(), cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return tasks;
    }

    void markFailed(UploadService service, int msgid) {
        ContentResolver resolver = service.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MessageColumns.STATUS, MessageColumns.STATUS_FAILURE);
        resolver.update(UploadContract.MessageEntry.CONTENT_URI, values, MessageColumns.MESSAGE_ID + " = ?",
                new String[] { String.valueOf(msgid) });
    }

    synchronized int addWork(UploadWorker worker) {
        workers.put(++lastWorkId, worker);
        return lastWorkId;
    }

    synchronized void removeWork(int workId) {
        workers.remove(workId);
    }

    /**
     * Cancels the worker of that id; an id with no worker (such as 0) does nothing.
     */
    synchronized void cancelWork(int workId) {
        UploadWorker worker = workers.get(workId);
        if (worker != null) {
            worker.cancel();
            workers.remove(workId);
        }
    }
}
