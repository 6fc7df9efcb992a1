/*
 * Runs one upload for a stored message. run loads the row and marks it pending with a start date.
 * If a thumbnail path exists, it fetches a token and sends the thumbnail first, and
 * ThumbUploadListener posts the main-file step back through the handler; with no thumbnail,
 * uploadFile runs directly. uploadFile fetches a second token, saves the key and token, and starts
 * the file upload, whose progress and completion arrive through UploadProgressListener and
 * UploadCompletionListener. Every status change goes through updateStatus, and cancel only sets a
 * flag that the uploader polls through UploadCancelChecker.
 */
package com.brivanix.library.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.upload.UploadContract.MessageColumns;
import com.qiniu.android.storage.UploadOptions;
import com.google.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 文件上传任务，其中包括：上传文件，上传缩略图，保存数据，更新进度，发送结果广播
 */
public class UploadTask implements Runnable {
    public static final String ACTION_UPLOAD_SUCCESS = "com.brivanix.upload.SUCCESS";
    public static final String ACTION_UPLOAD_FAILURE = "com.brivanix.upload.FAILURE";

    /**
     * Read by UploadCancelChecker while the uploader runs; it is set only by cancel and is not
     * cleared.
     */
    boolean cancelled = false;
    Context context;
    long messageId;
    /** The message id as UploadService and its broadcasts carry it. */
    int msgId;
    /**
     * Null until run or setFailed loads it; updateStatus, updateProgress and saveValues
     * dereference it, so they need a loaded message.
     */
    UploadMessage message;
    /**
     * Must be set through setHandler before a thumbnail upload succeeds, since ThumbUploadListener
     * posts the next step onto it.
     */
    Handler handler;
    ContentResolver resolver;
    static final String TAG = UploadTask.class.getSimpleName();
    private com.qiniu.android.storage.persistent.FileRecorder fileRecord;
    private com.qiniu.android.storage.UploadManager uploader;
    private UploadOptions uploadManager;
    private com.qiniu.android.storage.KeyGenerator keyGenerator;
    private com.qiniu.android.storage.UpCancellationSignal cancelChecker;
    private com.qiniu.android.storage.UpCompletionHandler completionListener;

    UploadTask(Context context, long messageId) {
        this(context, messageId, null);
    }

    UploadTask(Context context, long messageId, String groupId) {
        this.context = context;
        this.messageId = messageId;
        this.msgId = (int) messageId;
        resolver = this.context.getContentResolver();

        // 断点记录目录
        String fileRecordAbsPath = context.getDir("qiniu_upload", Context.MODE_PRIVATE)
                .getAbsolutePath();
        DebugLog.debug(TAG, fileRecordAbsPath);
        // If the record directory can't be opened, the uploader is configured with a null
        // recorder.
        try {
            fileRecord = new com.qiniu.android.storage.persistent.FileRecorder(fileRecordAbsPath);
        } catch (IOException e) {
            DebugLog.error(TAG, "Cannot create FileRecord Error " + e);
            fileRecord = null;
        }

        // 文件标识生成器
        keyGenerator = new UploadKeyGenerator(this);

        // Built after keyGenerator so the uploader receives the generator rather than null. The
        // files go to the API server's upload endpoint, the base URL that ApiConfig is set to.
        com.qiniu.android.common.ServiceAddress upHost = new com.qiniu.android.common.ServiceAddress(
                ApiConfig.getInstance().getBaseUrl());
        uploader = new com.qiniu.android.storage.UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new com.qiniu.android.common.Zone(upHost, upHost))
                .recorder(fileRecord, keyGenerator).build());

        // 创建上传选项（进度监听、取消检查）
        createUploader();

        // 创建上传完成监听器
        completionListener = new UploadCompletionListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void createUploader() {
        HashMap<String, String> params = new HashMap<String, String>();
        com.qiniu.android.storage.UpProgressHandler progressListener = new UploadProgressListener(this);
        cancelChecker = new UploadCancelChecker(this);

        // These options are passed only with the main file upload; the thumbnail put passes null,
        // so progress reports come from the main file alone.
        uploadManager = new UploadOptions(params, null, true, progressListener, cancelChecker);
    }

    /**
     * 取消任务
     */
    public void cancel() {
        DebugLog.info(TAG, "Cancel uploading...");
        this.cancelled = true;
    }

    @Override
    public void run() {
        // 开始上传...
        message = this.loadMessage();
        // 1. 检查状态
        if (message != null) {
            // Passing STATUS_UNKNOWN is what stamps START_DATE for this attempt.
            setStatus(MessageColumns.STATUS_UNKNOWN);

            // 2. 先上传缩略图（优先）
            if (!TextUtils.isEmpty(message.thumbFilePath)) {
                String thumbupkey = buildKey(message.thumbFilePath);
                try {
                    String groupId = null;
                    if (!TextUtils.isEmpty(message.groupId)) {
                        groupId = message.groupId;
                    }
                    // fetchUploadToken blocks until the token request ends; a null token or a
                    // VolleyError ends the attempt as failed, and the main file is not sent.
                    UploadToken uploadtoken = UploadTokenClient.getInstance().fetchUploadToken(groupId, thumbupkey);
                    if (uploadtoken != null) {
                        // The result arrives in ThumbUploadListener, which continues with
                        // uploadFile only on success.
                        uploader.put(message.thumbFilePath, thumbupkey, uploadtoken.token, new ThumbUploadListener(this), null);
                    } else {
                        setStatus(MessageColumns.STATUS_FAILURE);
                    }
                } catch (VolleyError e) {
                    DebugLog.errorWithException(TAG, "Upload thumb file failure(VolleyError) ", e);
                    setStatus(MessageColumns.STATUS_FAILURE);
                }
            } else {
                uploadFile();
            }
        }
    }

    /**
     * 上传消息文件（缩略图上传完成或无缩略图时）
     */
    protected void uploadFile() {
        // Returns without a status change when there is no message or no file path.
        if (message == null || TextUtils.isEmpty(message.filePath)) {
            return;
        }

        // The key is built from FileUtils.computeHash of the file, its modification time and its
        // length.
        message.key = buildKey(message.filePath);
        DebugLog.info(TAG, "Start uploading file .... key : " + message.key);
        try {
            // 获取上传凭证
            String groupId = null;
            if (!TextUtils.isEmpty(message.groupId)) {
                groupId = message.groupId;
            }
            UploadToken uploadtoken = UploadTokenClient.getInstance().fetchUploadToken(groupId, message.key);
            if (uploadtoken == null) {
                setStatus(MessageColumns.STATUS_FAILURE);
            } else {
                message.token = uploadtoken.token;
                // The key and token are saved before the upload starts, so the row records which
                // key the file is being sent under.
                ContentValues cv = new ContentValues();
                cv.put(MessageColumns.KEY, message.key);
                cv.put(MessageColumns.TOKEN, message.token);
                saveValues(cv);
                // 开始上传文件
                uploader.put(message.filePath, message.key, message.token, completionListener, uploadManager);
            }
        } catch (VolleyError e) {
            DebugLog.errorWithException(TAG, "Upload file failure(VolleyError) ", e);
            setStatus(MessageColumns.STATUS_FAILURE);
        }
    }

    /**
     * Whether the stored row says the file is up.
     */
    public boolean isDone() {
        // Reads the stored row, not the in-memory message, so it works before run has loaded one.
        UploadMessage stored = loadMessage();
        return stored != null && stored.status == MessageColumns.STATUS_SUCCESS;
    }

    /**
     * Marks the task failed (row, message and broadcast) unless no row is stored for it.
     */
    public void setFailed() {
        if (message == null) {
            message = loadMessage();
        }
        if (message != null) {
            setStatus(MessageColumns.STATUS_FAILURE);
        }
    }

    private UploadMessage loadMessage() {
        return UploadMessageDao.queryMessage(resolver, messageId);
    }

    void setStatus(int status) {
        // Starts from empty values, so only the date and status columns that updateStatus adds are
        // written.
        updateStatus(status, new ContentValues(7));
    }

    /**
     * Success and failure stamp END_DATE; STATUS_UNKNOWN stamps START_DATE and is stored as
     * STATUS_PENDING; other statuses change only the status. The row is saved, then MessageUtil is
     * updated, then an intent is broadcast that carries an action only for success or failure.
     */
    final void updateStatus(int status, ContentValues cv) {
        message.status = status;
        if (status == MessageColumns.STATUS_FAILURE || status == MessageColumns.STATUS_SUCCESS) {
            message.endDate = System.currentTimeMillis();
            cv.put(MessageColumns.END_DATE, message.endDate);
        } else if (status == MessageColumns.STATUS_UNKNOWN) {
            message.startDate = System.currentTimeMillis();
            message.status = MessageColumns.STATUS_PENDING;
            cv.put(MessageColumns.START_DATE, message.startDate);
        }
        cv.put(MessageColumns.STATUS, message.status);

        saveValues(cv);
        MessageUtil.updateUploadMessage(message);

        Intent intent = new Intent();
        intent.putExtra("messageID", message.messageId);
        if (status == MessageColumns.STATUS_SUCCESS) {
            intent.setAction(ACTION_UPLOAD_SUCCESS);
        } else if (status == MessageColumns.STATUS_FAILURE) {
            intent.setAction(ACTION_UPLOAD_FAILURE);
        }
        context.sendBroadcast(intent);
    }

    void updateProgress(double progress) {
        // Writes only the progress column, using the fraction the uploader reports, for example
        // 0.5 at half way.
        message.progress = progress;
        ContentValues cv = new ContentValues(7);
        cv.put(MessageColumns.PROGRESS, progress);
        MessageUtil.updateUploadMessage(message);
        saveValues(cv);
    }

    void saveValues(ContentValues values) {
        // Every row write is keyed by message_id, so all rows sharing that id are updated.
        String whereClause = MessageColumns.MESSAGE_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(message.messageId)};
        resolver.update(UploadContract.MessageEntry.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Returns null when the path is null or the file doesn't exist. Otherwise it joins hash,
     * modification time and length with underscores, for example "h_1000_2048".
     */
    private String buildKey(String filePath) {
        String uphash = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                uphash = FileUtils.computeHash(file) + "_" + file.lastModified() + "_" + file.length();
            }
        }
        return uphash;
    }
}
