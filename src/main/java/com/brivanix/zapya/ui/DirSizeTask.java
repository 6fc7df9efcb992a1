package com.brivanix.zapya.ui;

import android.os.AsyncTask;
import android.text.format.Formatter;

import com.brivanix.zapya.R;

import java.io.File;

/**
 * Counts a folder for the property dialog off the UI thread, then shows its size and how many
 * folders and files it holds.
 */
class DirSizeTask extends AsyncTask<Void, Void, Void> {
	final DmFilePropertyDialog.DirectorySizer sizer;

	DirSizeTask(DmFilePropertyDialog.DirectorySizer sizer) {
		this.sizer = sizer;
	}

	@Override
	protected Void doInBackground(Void... params) {
		sizer.countFiles(new File(sizer.path));
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		DmFilePropertyDialog dialog = sizer.dialog;
		dialog.mSizeView.setText(Formatter.formatFileSize(dialog.mContext, sizer.totalSize));
		// Directories first, then files, as the string's placeholders expect.
		dialog.mIncludeView.setText(String.format(
				dialog.mContext.getString(R.string.dm_dialog_include_detail), sizer.dirCount,
				sizer.fileCount));
	}
}
