/*
 * An Android bound service that syncs a chat room's messages between a local content provider and
 * an HTTP API. onCreate builds the binder stub returned by onBind, and the stub's network and
 * provider work runs on a shared two-thread scheduled executor. A repeating task polls for
 * messages newer than the newest stored one, and an on-demand task pages older history. Both hand
 * the server's JSON to parseMessageList, which inserts the received rows and marks server-deleted
 * ids. Messages sent through sendMessage or sendOfflineMessage are written to the provider first,
 * then posted by sendMessageToServer, which stores the outcome on that row and inserts a second
 * copy with source 2.
 */
package com.brivanix.library.message;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.upload.UploadMessageDao;
import com.brivanix.zapya.res.ResourceIds;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomService extends Service {
    /**
     * Guards pullEarlyMessage so at most one early-history request is queued or running; it is set
     * under the service monitor and cleared by the worker.
     */
    volatile boolean isPullingEarly = false;
    private IChatRoomService.Stub serviceStub;
    ContentResolver contentResolver;
    /**
     * Shared by the periodic pull, the early pull and all send tasks. With two threads, a long
     * send can delay the next poll but not block it entirely.
     */
    ScheduledExecutorService mExecutor;

    /**
     * Filled in order with session, page size, a timestamp and a paging type. pullEarlyMessage
     * passes the oldest stored time with PAGING_TYPE_UP.
     */
    public static final String CHAT_ROOM_URL = "/v7/albums/%s/newchats?limit=%d&pt=%d&pagingType=%d";

    public static final int PAGING_TYPE_UP = 1;
    public static final int PAGING_TYPE_DOWN = 2;

    /**
     * Used by the periodic pull with the newest stored time and PAGING_TYPE_DOWN, with no limit
     * parameter.
     */
    public static final String CHAT_ROOM_URL_FOR_PULL = "/v7/albums/%s/newchats?pt=%d&pagingType=%d";

    /**
     * Holds the single periodic pull; startPullMessage replaces it and stopPullMessage cancels it.
     */
    ScheduledFuture<?> timerTask;

    public ChatRoomService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before the stub is built, because every stub method submits to it.
        mExecutor = Executors.newScheduledThreadPool(2);
        createServiceChatStub();
        contentResolver = getContentResolver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Returns the creation time of the newest (order 1) or oldest (otherwise) stored message
     * for the given unique key, or 0 if there is none.
     */
    public long getChatDateHeadOrTail(String uniqueKey, String session, int order) {
        // Only rows with source 1 are considered, which are the rows parseMessageList stores. The
        // source-2 copies written by sendMessageToServer therefore never move the poll or paging
        // timestamps.
        StringBuffer sb = new StringBuffer();
        sb.append("unique_key").append("=").append(" ? ");
        sb.append(" AND ").append("source").append(" = ").append(" ? ");
        String selection = sb.toString();

        // The LIMIT 1 clause rides in the sort-order argument, so at most one row comes back and
        // the loop reads at most one value.
        Cursor cursor = contentResolver.query(MessageProvider.CONTENT_URI, null, selection,
                new String[]{uniqueKey, "1"},
                new StringBuilder()
                        .append("create_at")
                        .append(order == 1 ? " DESC " : " ASC ")
                        .append(" LIMIT 1").toString());
        long temp = 0L;
        try {
            while (cursor.moveToNext()) {
                temp = cursor.getLong(cursor.getColumnIndex("create_at"));
            }
        } catch (Exception e) {
            // A null cursor fails on moveToNext and lands here, so the method yields 0 rather than
            // throwing.
            return temp;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return temp;
    }

    public static final String MESSAGE_CREATE_TIME = "c@";
    public static final String MESSAGE_MESSAGE = "m";
    public static final String MESSAGE_TYPE = "t";
    public static final String MESSAGE_FROM = "zid";
    public static final String MESSAGE_SENDER_NAME = "dn";

    private static final int LIMIT = 30;

    /**
     * Parses a server page, applies its deletions and bulk-inserts its messages. It returns true
     * only if at least one message was received. A missing "data" or "delete" array throws
     * JSONException to the caller, and both pull tasks catch it.
     */
    final boolean parseMessageList(String uniqueKey, String result, String session)
            throws JSONException {
        JSONObject root = new JSONObject(result);
        ArrayList<DmMessage> messages = new ArrayList<DmMessage>();
        JSONArray data = root.getJSONArray("data");

        // Walks the array from last to first, so the inserted order is the reverse of the
        // server's.
        for (int i = data.length() - 1; i >= 0; i--) {
            JSONObject o = data.getJSONObject(i);
            int bodyType = o.optInt(MESSAGE_TYPE);
            String body = o.optString(MESSAGE_MESSAGE);
            String sendName = TextCodec.decodeText(o.optString(MESSAGE_SENDER_NAME));
            String msgId = o.optString("id");
            // Every received message is stored with source 1 and status 3, matching the filter
            // used by getChatDateHeadOrTail.
            DmMessage message = new DmMessage(msgId, uniqueKey, 1, bodyType,
                    body,
                    o.optString(MESSAGE_FROM), sendName,
                    3, 0, o.optLong(MESSAGE_CREATE_TIME));
            // A creation time ahead of the device clock is clamped to now, so a future timestamp
            // cannot become the newest stored time and stall the poll.
            if (o.optLong(MESSAGE_CREATE_TIME) > System.currentTimeMillis()) {
                message.setCreateTime(System.currentTimeMillis());
            }

            messages.add(message);
        }
        JSONArray deleteData = root.getJSONArray("delete");
        DebugLog.error("send msg id  ", deleteData.toString());
        List<String> deleteList = new ArrayList<>();
        for (int i = 0; i < deleteData.length(); i++) {
            JSONObject o = deleteData.getJSONObject(i);
            deleteList.add(o.optString("id"));
        }
        DebugLog.error("array size", "" + deleteList.size());
        ContentValues values = new ContentValues();
        // Deleted messages are not removed; each listed id has its row's status set to 4, one
        // update per id.
        values.put("status", Integer.valueOf(4));
        if (deleteList.size() > 0) {
            for (int i = 0; i < deleteList.size(); i++) {
                contentResolver.update(MessageProvider.CONTENT_URI, values,
                        "id = ?",
                        new String[]{deleteList.get(i)});
            }
        }

        // Deletions above are applied even when this page has no new messages.
        if (messages.isEmpty())
            return false;

        ContentValues[] cvs = new ContentValues[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            cvs[i] = messages.get(i).toContentValues();
        }

        // Drop the cached history when the newest stored message is older than 72 hours
        if (System.currentTimeMillis() + DmMessage.SERVER_TIME_OFFSET - getChatDateHeadOrTail(uniqueKey, session, 1) > 72 * 3600 * 1000l) {
            contentResolver.delete(MessageProvider.CONTENT_URI, "unique_key = ? ", new String[]{uniqueKey});
        }

        contentResolver.bulkInsert(MessageProvider.CONTENT_URI, cvs);

        return true;
    }

    /**
     * Builds the binder implementation. Each method returns to the caller at once and leaves the
     * network and provider work to mExecutor.
     */
    private void createServiceChatStub() {
        serviceStub = new IChatRoomService.Stub() {
            @Override
            public void stopPullMessage(String session) throws RemoteException {
                if (timerTask != null) {
                    // cancel(false) lets a poll already in progress finish before the task stops.
                    timerTask.cancel(false);
                }
                DebugLog.debug("jdoe", "stop pull message task");
            }

            @Override
            public void startPullMessage(final String session) throws RemoteException {
                // Cancelling makes isDone and isCancelled both true, which ends the loop. A null
                // or already-cancelled task skips it, so only one periodic pull stays scheduled.
                while (timerTask != null && (!timerTask.isDone() || !timerTask.isCancelled())) {
                    timerTask.cancel(false);
                }
                // The first poll runs immediately, and each later one starts 15 seconds after the
                // previous one finishes.
                timerTask = mExecutor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        String uniqueKey = MessageUtil
                                .getUniqueKeyForSession(new SessionKey(session,
                                        AccountManager.getUserId(), 1));
                        long pt = getChatDateHeadOrTail(uniqueKey, session, 1);
                        // When the newest stored message is older than 72 hours, pt is reset to 0.
                        // parseMessageList will then also clear that key's stored history before
                        // inserting.
                        if (System.currentTimeMillis() + DmMessage.SERVER_TIME_OFFSET - pt > 72 * 3600 * 1000l) {
                            pt = 0;
                        }
                        String url = String.format(CHAT_ROOM_URL_FOR_PULL, session, pt, PAGING_TYPE_DOWN);


                        BaseUrlStringRequest request = new BaseUrlStringRequest(
                                0,
                                url);
                        DebugLog.debug("jdoe", "pull message url is " + request.getUrl());
                        request.setShouldCache(true);
                        try {
                            Response<String> response = RequestManager
                                    .executeSync(request);
                            parseMessageList(uniqueKey, response.result, session);
                        } catch (Exception e) {
                            Log.d("jdoe", "error message " + e.getMessage());
                        }
                    }
                }, 0, 15000l, TimeUnit.MILLISECONDS);
            }

            @Override
            public void sendMessage(final DmMessage message) throws RemoteException {
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // A message that already has status 1 is skipped. Otherwise it is marked 1
                        // before the insert, so the stored row carries that status until
                        // sendMessageToServer overwrites it.
                        if (message.status == 1) {
                            return;
                        }
                        message.status = 1;
                        Uri uri = contentResolver
                                .insert(MessageProvider.CONTENT_URI, message.toContentValues());

                        // The uri of the newly inserted row lets sendMessageToServer update that
                        // same row with the final status.
                        sendMessageToServer(message, uri);
                    }
                });
            }

            @Override
            public void pullEarlyMessage(final String session) throws RemoteException {
                // Allows only one early-history pull at a time. The flag is cleared after the
                // request whether it succeeds or fails, because the catch handles every
                // exception.
                synchronized (ChatRoomService.this) {
                    if (isPullingEarly) {
                        return;
                    }
                    isPullingEarly = true;
                }
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        String uniqueKey = MessageUtil
                                .getUniqueKeyForSession(new SessionKey(session,
                                        AccountManager
                                                .getUserId(), 1));
                        // The paging timestamp is the oldest stored creation time (order 2), and
                        // the page size is capped at LIMIT = 30. With nothing stored, the time
                        // sent is 0.
                        BaseUrlStringRequest request = new BaseUrlStringRequest(
                                0,
                                String.format(CHAT_ROOM_URL, session, LIMIT,
                                        getChatDateHeadOrTail(uniqueKey, session, 2),
                                        PAGING_TYPE_UP));
                        DebugLog.debug("jdoe", "pull message url is " + request.getUrl());
                        request.setShouldCache(true);
                        try {
                            Response<String> response = RequestManager
                                    .executeSync(request);
                            parseMessageList(uniqueKey,
                                    response.result,
                                    session);
                        } catch (Exception e) {
                            Log.e("jdoe", "pull early message failed", e);
                        }
                        isPullingEarly = false;
                    }
                });
            }

            @Override
            public void sendFile(final DmMessage message, final String path, final Bitmap bitmap)
                    throws RemoteException {
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {

                        // Without a thumbnail, nothing is stored or queued.
                        if (bitmap == null) {
                            return;
                        }
                        // Naming the file after the current millisecond keeps each call's
                        // thumbnail separate, as long as two calls do not land in the same
                        // millisecond.
                        String saveThumbPath = StorageManager2.getInstance()
                                .getCacheDir()
                                + "/tmp" + System.currentTimeMillis() + ".png";
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(saveThumbPath);
                            // PNG is lossless, so the quality argument of 100 does not change the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.flush();
                            // getExtra is assumed to yield a FileBody here; any other type throws
                            // ClassCastException, which the catch below only logs.
                            FileBody body = (FileBody) message.getExtra();
                            // The thumbnail reference stored in the body is "file://" followed by
                            // the cache path.
                            body.fileThumb = "file://" + saveThumbPath;
                            message.body = body.toJson();
                            message.localPath = saveThumbPath;
                            // The row is inserted only after the thumbnail is written, so a failed
                            // write leaves no row behind.
                            Uri uri = contentResolver
                                    .insert(MessageProvider.CONTENT_URI, message.toContentValues());
                            // The second path segment of the returned uri is parsed as the new
                            // row's id. The upload record links that id to the original file path
                            // and the thumbnail. This method does not post to the chat endpoint
                            // itself.
                            UploadMessageDao.insertMessage(contentResolver,
                                    Long.parseLong(uri.getPathSegments().get(1)),
                                    path, saveThumbPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void sendOfflineMessage(final long id) throws RemoteException {
                DebugLog.debug("upload message", "send message at service " + id);
                mExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        DebugLog.debug("upload message", "start send task " + id);
                        Uri uri = ContentUris
                                .withAppendedId(MessageProvider.CONTENT_URI, id);
                        Cursor cursor = contentResolver
                                .query(uri, null,
                                        null,
                                        null,
                                        null);
                        try {
                            // An id with no matching row does nothing.
                            if (cursor != null && cursor.getCount() > 0
                                    && cursor.moveToNext()) {
                                DmMessage message = new DmMessage(cursor);
                                // Rows already at status 1 are left alone, so repeated calls for
                                // the same id do not post it twice.
                                if (message.status == 1) {
                                    return;
                                }
                                // File messages (body type 1) also get their FileBody upload
                                // status set to 1 before the row is written.
                                if (message.bodyType == 1) {
                                    FileBody body = (FileBody) message.getExtra();
                                    body.uploadStatus = 1;
                                    message.body = body.toJson();
                                }
                                message.status = 1;
                                // The status 1 is written before the network call. The new
                                // creation time set next reaches the row only through
                                // sendMessageToServer's final update and is sent as the c@ part.
                                contentResolver.update(uri, message.toContentValues(), null, null);
                                message.setCreateTime(System.currentTimeMillis());
                                DebugLog.debug("upload message",
                                        "send offline message + " + message.id);
                                sendMessageToServer(message, uri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Formatted with the session taken from the message's unique key.
     */
    private static final String UPLOAD_MESSAGE = "/v7/albums/%s/chats?message";

    /**
     * Posts one message as a multipart form and records the outcome. On success, status becomes 3
     * and msgId becomes the response body; on a VolleyError, status becomes 2. The row at uri is
     * then updated, and a copy with source 2 is inserted as a new row. The call is synchronous and
     * must run on an executor thread.
     */
    final void sendMessageToServer(DmMessage message, Uri uri) {
        SessionKey key = MessageUtil.parseSessionKey(
                message.uniqueKey);
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // The "t" part always carries the body type. A "text" part is added only for body
            // types 0 and 1 with a non-empty body, and "c@" only for a non-zero creation time.
            entity.addPart(ChatRoomService.MESSAGE_TYPE,
                    new StringBody(String.valueOf(message.bodyType),
                            Charset.forName(HTTP.UTF_8)));

            switch (message.bodyType) {
                case 0:
                // Case 0 falls through to case 1, so both types share the text handling.
                case 1: {
                    if (!TextUtils.isEmpty(message.body)) {
                        entity.addPart("text",
                                new StringBody(message.body, Charset.forName(HTTP.UTF_8)));
                    }
                }
                break;
                default:
                    break;
            }
            if (message.getCreateTime() != 0) {
                entity.addPart(ChatRoomService.MESSAGE_CREATE_TIME, new StringBody(
                        "" + message.getCreateTime(),
                        Charset.forName(HTTP.UTF_8)));
            }

        } catch (UnsupportedEncodingException e1) {
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(
                1,
                String.format(UPLOAD_MESSAGE, key.session));
        request.setEntity(entity);

        try {
            Response<String> response = RequestManager.executeSync(request);
            DebugLog.debug("upload message", "request result is " + response.isSuccess());
            message.status = 3;
            message.msgId = response.result;
            DebugLog.error("send msg id  ", response.result);
        } catch (VolleyError e) {
            // A 403 response also shows a toast. Toast needs a looper thread, so it is posted to
            // the main looper instead of being shown from this executor thread.
            if (e.response != null && e.response.statusCode == org.apache.http.HttpStatus.SC_FORBIDDEN) {
                Handler mainHandler = new Handler(GlobalState.getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatRoomService.this,
                                getString(ResourceIds.ColorRes.dimenSmall),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            message.status = 2;
        }
        DebugLog.debug("upload message", "send message success");
        // This runs after both success and failure, so the row at uri always ends with status 3 or
        // 2 rather than 1.
        contentResolver.update(uri, message.toContentValues(), null, null);
        // Setting source 2 before the insert keeps this copy out of getChatDateHeadOrTail, which
        // reads only source-1 rows.
        message.source = 2;
        contentResolver.insert(MessageProvider.CONTENT_URI, message.toContentValues());
    }


}
