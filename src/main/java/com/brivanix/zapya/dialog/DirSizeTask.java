package com.brivanix.zapya.dialog;

import android.os.AsyncTask;
import android.text.format.Formatter;

import com.brivanix.zapya.R;

import java.io.File;

/**
 * Measures a folder for the property dialog off the UI thread, then shows its size and how many
 * files and folders it holds. A scan cancelled by dismiss shows nothing.
 */
class DirSizeTask extends AsyncTask<Void, Void, Void> {
	private final DmFilePropertyDialog dialog;
	private final DmFilePropertyDialog.DirScanner scanner;

	DirSizeTask(DmFilePropertyDialog dialog, DmFilePropertyDialog.DirScanner scanner) {
		this.dialog = dialog;
		this.scanner = scanner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		scanner.scanDirectory(new File(scanner.path));
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!dialog.isShowing()) {
			return;
		}
		dialog.mSizeView.setText(Formatter.formatFileSize(dialog.mContext, scanner.totalSize));
		// Directories first, then files, as the string's placeholders expect.
		dialog.mIncludeView.setText(String.format(
				dialog.mContext.getString(R.string.dm_dialog_include_detail), scanner.dirCount,
				scanner.fileCount));
	}
}
