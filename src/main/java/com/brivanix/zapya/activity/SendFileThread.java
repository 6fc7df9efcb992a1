package com.brivanix.zapya.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.library.object.ImMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.upload.UploadService;
import com.brivanix.zapya.message.ChatFileMessage;

/**
 * Hands a file of SessionActivity to UploadService. The stored row first gets the file's payload
 * marked as in progress; UploadReceive sends the message once the upload succeeds.
 */
final class SendFileThread extends Thread {
    final SessionActivity activity;
    final ChatFileMessage file;
    final String category;
    final String path;
    final long albumId;
    final ImMessage message;
    final Uri row;

    SendFileThread(SessionActivity activity, ChatFileMessage file, String category, String path,
                   long albumId, ImMessage message, Uri row) {
        this.activity = activity;
        this.file = file;
        this.category = category;
        this.path = path;
        this.albumId = albumId;
        this.message = message;
        this.row = row;
    }

    @Override
    public void run() {
        // Without a row there is no message id for the upload to report to.
        if (row == null) {
            return;
        }
        file.status = 3;
        message.payload = file.toString();
        ContentValues values = new ContentValues();
        values.put(MessageContract.COLUMN_MESSAGE, message.toString());
        activity.getContentResolver().update(row, values, null, null);

        Intent intent = new Intent(activity, UploadService.class);
        intent.putExtra("action", "add");
        intent.putExtra("msgid", (int) ContentUris.parseId(row));
        intent.putExtra("path", path);
        // Pictures are their own thumbnail; other files get none.
        if ("image".equals(category)) {
            intent.putExtra("thumb", path);
        }
        activity.startService(intent);
    }
}
