package com.brivanix.library.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.SparseIntArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one stored upload task for UploadService and reports its end to the service's handler:
 * message 3 (arg1 the message id, obj {"u": file address, "ep@": end time}) on success, message 4
 * (obj the task, arg1 0) on failure. The task is entered in the service's running tasks under
 * its message id while it runs.
 */
class UploadWorker extends BroadcastReceiver {
    private static final int MSG_UPLOAD_FINISHED = 3;
    private static final int MSG_UPLOAD_FAILED = 4;

    final Context context;
    final UploadTask task;
    final Handler handler;
    private SparseIntArray runningTasks;
    private int workId;

    UploadWorker(Context context, UploadTask task, Handler handler) {
        this.context = context;
        this.task = task;
        this.handler = handler;
    }

    void setRunningTasks(SparseIntArray runningTasks) {
        this.runningTasks = runningTasks;
    }

    void start() {
        workId = UploadDatabase.getInstance().addWork(this);
        if (runningTasks != null) {
            runningTasks.put((int) task.messageId, workId);
        }
        IntentFilter filter = new IntentFilter(UploadTask.ACTION_UPLOAD_SUCCESS);
        filter.addAction(UploadTask.ACTION_UPLOAD_FAILURE);
        context.registerReceiver(this, filter, null, handler);
        task.setHandler(handler);
        new Thread(task, "UploadWorker-" + task.messageId).start();
    }

    void cancel() {
        task.cancel();
        finish();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("messageID", -1) != task.messageId) {
            return;
        }
        finish();
        if (UploadTask.ACTION_UPLOAD_SUCCESS.equals(intent.getAction())) {
            JSONObject result = new JSONObject();
            try {
                result.put("u", task.message.fileDownloadAddr);
                result.put("ep@", task.message.endDate);
            } catch (JSONException e) {
                // the address goes out as far as it was put
            }
            handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_FINISHED, (int) task.messageId, 0, result));
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_FAILED, 0, 0, task));
        }
    }

    private void finish() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        UploadDatabase.getInstance().removeWork(workId);
    }
}
