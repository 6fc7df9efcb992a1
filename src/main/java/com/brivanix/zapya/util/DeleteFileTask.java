/*
 * Deletes a file item away from the UI thread. doInBackground removes a folder recursively through
 * MediaUtils or deletes the single file, and for categories other than "folder" it also deletes
 * the item's content-provider row. onPostExecute, back on the UI thread, shows a success toast and
 * calls the callback only when the deletion worked. It always dismisses the progress dialog that
 * IconItemActions.startDeleteTask opened.
 */
package com.brivanix.zapya.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;

import java.io.File;

final class DeleteFileTask extends AsyncTask<Void, Object, Object> {

    DeleteFileTask(FileItem fileItem, File file, Context context, ResultCallback resultCallback, ProgressDialog dialog) {
        item = fileItem;
        this.file = file;
        this.context = context;
        callback = resultCallback;
        progressDialog = dialog;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return deleteFile(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleteResult((Boolean)result);
    }

    protected Boolean deleteFile(Void... params) {
        boolean deleted;
        // The choice of recursive deletion depends on isFolder(), while the row cleanup below
        // checks the "folder" category string instead.
        if (item.isFolder()) {
            deleted = MediaUtils.deleteRecursive(item.getPath());
        } else {
            deleted = file.delete();
        }
        DebugLog.debug("DmIconItemHelper", "delete file:" + item.getTitle() + " " + deleted + "," + item.getCategory());
        // The row is deleted whether or not the file deletion succeeded; the row chosen is the one
        // whose idColumn equals getUrl().
        if (!"folder".equals(item.getCategory())) {
            int cnt = context.getContentResolver().delete(item.getContentUri(),
                    item.idColumn + "=" + item.getUrl(), null);
        }
        return Boolean.valueOf(deleted);
    }

    protected void onDeleteResult(Boolean deleted) {
        // A failed deletion shows no message; the caller only sees the progress dialog close.
        if (deleted.booleanValue()) {
            String msg = String.format(context.getResources().getString(R.string.dm_data_delete_success), item.getTitle());
            ToastUtil.showToast(msg);
            if (callback != null) {
                callback.onResult(0, null);
            }
        }
        progressDialog.dismiss();
    }

    final FileItem item;

    final File file;

    final Context context;

    final ResultCallback callback;

    final ProgressDialog progressDialog;
}
