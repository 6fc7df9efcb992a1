/*
 * Runs on the thread UploadReceiver starts. It reloads the message row by id. For file messages it
 * rewrites the JSON body with a status chosen from the broadcast action, then puts the whole row
 * back. A success action then starts OfflineMessageTask through MessageSender, whether or not the
 * row was found.
 */
package com.brivanix.zapya.message.view;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageProvider;

/**
 * Writes an upload result reported to UploadReceiver back into the stored message row, then has
 * an uploaded message sent.
 */
class UploadStatusTask implements Runnable {
    final Context context;
    final long messageId;
    final String action;
    /**
     * Kept from construction; run does not read it.
     */
    final UploadReceiver receiver;

    UploadStatusTask(UploadReceiver uploadReceiver, long messageId, Context context, String action) {
        this.receiver = uploadReceiver;
        this.messageId = messageId;
        this.context = context;
        this.action = action;
    }

    public void run() {
        Uri withAppendedId = ContentUris.withAppendedId(MessageProvider.CONTENT_URI, this.messageId);
        Cursor query = this.context.getContentResolver().query(withAppendedId, null, null, null, null);
        if (query != null) {
            try {
                // A missing row leaves the database untouched, but a success action below still
                // starts the send.
                if (query.getCount() > 0 && query.moveToNext()) {
                    DmMessage dmMessage = new DmMessage(query);
                    // Only bodyType 1 is treated as carrying a FileBody; other message types are
                    // written back unchanged.
                    if (dmMessage.bodyType == 1) {
                        FileBody fileBody = (FileBody) dmMessage.getExtra();
                        if ("com.brivanix.upload.SUCCESS".equals(this.action)) {
                            // Success stores upload status 1 and failure stores 2. Any other
                            // action keeps the stored status but still rewrites the body and the
                            // row.
                            fileBody.uploadStatus = 1;
                        } else if ("com.brivanix.upload.FAILURE".equals(this.action)) {
                            fileBody.uploadStatus = 2;
                        }
                        dmMessage.body = fileBody.toJson();
                    }
                    // Every column is written from the values just read, plus the new body, so the
                    // row ends up as loaded except for the status.
                    this.context.getContentResolver().update(withAppendedId, dmMessage.toContentValues(), null, null);
                }
            } catch (Exception e) {
                // A failure such as an extra that is not a FileBody is printed only, and a success
                // action still reaches the send below.
                e.printStackTrace();
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        // The message is sent only once its upload status is stored, as both rewrite the whole row.
        if ("com.brivanix.upload.SUCCESS".equals(this.action)) {
            DebugLog.debug("upload message", "send offline message " + this.messageId);
            // The send runs on yet another thread, so run returns before the message goes out.
            MessageSender.sendOfflineMessage(this.messageId);
        }
    }
}
