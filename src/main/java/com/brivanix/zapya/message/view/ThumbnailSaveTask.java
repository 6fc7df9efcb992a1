package com.brivanix.zapya.message.view;

import android.graphics.Bitmap;
import android.net.Uri;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.upload.UploadMessageDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Background step of MessageSender.sendFile for source 2. Uses the owner's content resolver, so
 * the owner must have been initialised.
 */
class ThumbnailSaveTask implements Runnable {
    final Bitmap bitmap;
    final DmMessage message;
    final MessageSender owner;
    final String sessionKey;

    ThumbnailSaveTask(MessageSender messageSender, Bitmap bitmap, DmMessage dmMessage, String sessionKey) {
        this.owner = messageSender;
        this.bitmap = bitmap;
        this.message = dmMessage;
        this.sessionKey = sessionKey;
    }

    // Saves the thumbnail as a temporary PNG, stores the message and hands it to the upload queue
    public void run() {
        // A null bitmap skips the whole step, so the message is neither stored nor queued.
        if (this.bitmap != null) {
            // The name carries the current time in milliseconds, giving cache/tmp<millis>.png.
            String path = StorageManager2.getInstance().getCacheDir() + "/tmp" + System.currentTimeMillis() + ".png";
            FileOutputStream fileOutputStream = null;
            boolean stored = false;
            // Any failure, including an extra that is not a FileBody, abandons the send and is
            // logged. A file written before the failure is removed unless the message was stored.
            try {
                fileOutputStream = new FileOutputStream(path);
                this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                FileBody fileBody = (FileBody) this.message.getExtra();
                // The thumbnail reference is "file://" followed by the absolute path.
                fileBody.fileThumb = "file://" + path;
                this.message.body = fileBody.toJson();
                this.message.localPath = path;
                // The message must be stored first, because path segment 1 of the returned uri is
                // the row id that the upload queue needs.
                Uri insert = this.owner.contentResolver.insert(MessageProvider.CONTENT_URI, this.message.toContentValues());
                stored = insert != null;
                UploadMessageDao.insertMessage(this.owner.contentResolver, Long.parseLong(insert.getPathSegments().get(1)), this.sessionKey, path);
            } catch (Exception e) {
                DebugLog.warnWithThrowable("ThumbnailSaveTask", "sending thumbnail message failed", e);
                if (!stored) {
                    new File(path).delete();
                }
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
