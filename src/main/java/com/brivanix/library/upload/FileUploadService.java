/*
 * Runs file uploads, one at a time, on a single background HandlerThread, driven by start intents.
 * An upload intent builds an UploadTask for the "messageID" extra and the optional "groupID" extra
 * and queues it on that thread. The map of tasks lets a later cancel intent reach the task for the
 * same message id. onDestroy stops the thread and clears the map.
 */
package com.brivanix.library.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.brivanix.library.common.util.DebugLog;

import java.util.HashMap;

public class FileUploadService extends Service {
    public static final String ACTION_UPLOAD = "com.brivanix.zapya.action.UPLOADSERVICE";
    public static final String ACTION_CANCEL_UPLOAD = "com.brivanix.zapya.action.CANCELUPLOADSERVICE";
    private static final String TAG = FileUploadService.class.getSimpleName();
    private Handler uploadHandler;
    private HandlerThread uploadThread;
    /**
     * Accessed only from onStartCommand and onDestroy, which both run on the main thread.
     */
    private HashMap<Long,UploadTask> uploadTasks;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadThread = new HandlerThread("upload");
        uploadThread.start();
        // Posted tasks run in order on the upload looper, never two at once.
        uploadHandler = new Handler(uploadThread.getLooper());
        uploadTasks = new HashMap<Long, UploadTask>();
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG,"onDestroy");
        super.onDestroy();
        // quit() discards any queued tasks that have not started; a task that is already running
        // is not interrupted.
        uploadThread.quit();
        uploadTasks.clear();
        uploadTasks = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // After a sticky restart the intent is null, and there is nothing to queue or cancel.
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        DebugLog.debug(TAG, "onStartCommand " + action);
        if (ACTION_UPLOAD.equals(action)) {
            // A missing extra reads as 0, so all such intents share the id 0.
            long mid = intent.getLongExtra("messageID", 0);
            String groupId = intent.getStringExtra("groupID");
            UploadTask task;
            if (groupId != null) {
                task = new UploadTask(this, mid,groupId);
            } else {
                task = new UploadTask(this, mid);
            }
            task.setHandler(uploadHandler);
            uploadHandler.post(task);
            // The task is posted even when its id is already tracked. The first task per id stays
            // in the map, and is the one cancel reaches, until it has ended (success or failure):
            // then the new task takes its place.
            UploadTask tracked = uploadTasks.get(mid);
            if (tracked == null || tracked.message != null
                    && tracked.message.status != UploadContract.MessageColumns.STATUS_PENDING) {
                uploadTasks.put(mid,task);
            }
        } else if (ACTION_CANCEL_UPLOAD.equals(action)){
            long mid = intent.getLongExtra("messageID",0);
            UploadTask task = uploadTasks.get(mid);
            if (null != task) {
                // The task is removed from the map, so a repeated cancel for the same id does
                // nothing.
                task.cancel();
                uploadTasks.remove(mid);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }
}
