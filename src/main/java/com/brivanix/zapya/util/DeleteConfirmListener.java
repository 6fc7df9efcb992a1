/*
 * Callback for the delete confirmation dialog: a positive click passes the item, file and result
 * callback to IconItemActions.startDeleteTask, and a negative click does nothing more. Both return
 * true.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.zapya.component.CommonDialog;

import java.io.File;

final class DeleteConfirmListener implements CommonDialog.DialogCallback {

    DeleteConfirmListener(Context context, FileItem fileItem, File file, ResultCallback resultCallback) {
        this.context = context;
        item = fileItem;
        this.file = file;
        callback = resultCallback;
    }

    @Override
    public boolean onPositiveButtonClick() {
        IconItemActions.startDeleteTask(context, item, file, callback);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

    final Context context;

    final FileItem item;

    final File file;

    final ResultCallback callback;
}
