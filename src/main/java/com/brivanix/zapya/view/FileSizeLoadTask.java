/*
 * Counts the files, folders and total bytes under the property dialog's path on a background
 * thread. Then, on the UI thread, it writes the formatted size and the folder and file counts into
 * the dialog's views.
 */
package com.brivanix.zapya.view;

import android.os.AsyncTask;
import android.text.format.Formatter;

import com.brivanix.zapya.R;

import java.io.File;

class FileSizeLoadTask extends AsyncTask<Void, Void, Void> {
    final DmFilePropertyDialog.DirectoryInfo directoryInfo;

    FileSizeLoadTask(DmFilePropertyDialog.DirectoryInfo directoryInfo) {
        this.directoryInfo = directoryInfo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return computeFileSize(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        updateFileInfoViews(aVoid);
    }

    protected Void computeFileSize(Void... params) {
        File f = new File(this.directoryInfo.path);
        // countFiles fills totalSize, dirCount and fileCount on the shared DirectoryInfo, and
        // onPostExecute reads them after the background work ends.
        this.directoryInfo.countFiles(f);
        return null;
    }

    protected void updateFileInfoViews(Void aVoid) {
        directoryInfo.dialog.mSizeView.setText(Formatter.formatFileSize(
                directoryInfo.dialog.mContext, directoryInfo.totalSize));
        // The format string is given dirCount first, then fileCount.
        String includeText = String
                .format(directoryInfo.dialog.mContext
                        .getString(R.string.dm_dialog_include_detail), directoryInfo.dirCount,
                        directoryInfo.fileCount);
        directoryInfo.dialog.mIncludeView.setText(includeText);
    }
}
