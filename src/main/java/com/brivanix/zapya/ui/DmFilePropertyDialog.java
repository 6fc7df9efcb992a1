/*
 * Shows properties either for a transfer log entry or for a local file. setViewByTransferId reads
 * one row of the transfer log provider, keeps that cursor open with a content observer, and fills
 * a history layout with name, type, version, location, sizes, sender, date, duration and status.
 * setViewByIconItem fills a property layout from a FileItem and, for items flagged isHiddenFile,
 * starts a DirSizeTask over a DirectorySizer to count that directory's contents in the background.
 * dismiss cancels that count and releases the cursor and its observer.
 */
package com.brivanix.zapya.ui;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.transfer.LogsContract;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DmFilePropertyDialog extends AlertDialog {
	/**
	 * Inflated once and reused on each later setViewByTransferId call.
	 */
	private LinearLayout mLayout;
	Long mId;
	AtomicBoolean mRequestFlag;
	/**
	 * Passed to the TransferObserver created for the log cursor.
	 */
	Handler mHandler;
	/**
	 * The size and contents views are kept as fields so they can be filled in after the layout has
	 * been built.
	 */
	TextView mSizeView;
	TextView mIncludeView;
	/**
	 * Set only for items flagged isHiddenFile; dismiss cancels it if present.
	 */
	private DirectorySizer mDirInfo;
	Context mContext;
	private ContentObserver mObs;
	/**
	 * Stays open while the dialog shows so the observer stays attached; closeCursor releases it.
	 */
	private Cursor cursor;

	public DmFilePropertyDialog(Context context) {
		super(context);

		this.mContext = context;
		this.mHandler = new Handler();
		this.mRequestFlag = new AtomicBoolean(false);
	}

	/**
	 * Accumulates counts and total size while walking a directory tree; cancel stops the walk at
	 * the next entry checked.
	 */
	final class DirectorySizer {
		/** The dialog the count is shown in, for DirSizeTask. */
		final DmFilePropertyDialog dialog = DmFilePropertyDialog.this;
		public int fileCount = 0;
		public int dirCount = 0;
		public long totalSize = 0L;
		private boolean cancelled = false;
		String path;

		public DirectorySizer(String path) {
			this.path = path;
		}

		public final void cancel() {
			this.cancelled = true;
		}

		/**
		 * Recurses depth first and skips hidden entries, zero-length files and names ending in
		 * ".dm"; directories count whatever their length. The starting directory is not counted.
		 * Example: a.txt of 10 bytes, an empty file, one hidden file and sub/ holding b.jpg of 5
		 * bytes give dirCount 1, fileCount 2, totalSize 15. A directory that cannot be listed
		 * gives null and adds nothing.
		 */
		final void countFiles(File f) {
			File[] files = f.listFiles();
			if (files != null)
				for (int i = 0; (i < files.length) && (!(this.cancelled)); ++i)
					if (!(files[i].isHidden()) && ((files[i].length() > 0)
							|| (!(files[i].isFile()))) && (!(files[i].getName().endsWith(".dm")))) {
						if (files[i].isDirectory()) {
							++this.dirCount;
							countFiles(files[i]);
						} else {
							++this.fileCount;
							this.totalSize += files[i].length();
						}
					}
		}
	}

	/**
	 * Cancelling first lets a running count stop early instead of walking the rest of the tree
	 * after the dialog is gone.
	 */
	public void dismiss() {
		if (this.mDirInfo != null) {
			this.mDirInfo.cancel();
		}
		closeCursor();
		super.dismiss();
	}

	private void closeCursor() {
		if (cursor != null) {
			if (mObs != null) {
				// A failure to unregister is ignored so the cursor is still closed.
				try {
					cursor.unregisterContentObserver(mObs);
				} catch (Exception e) {

				}
			}
			cursor.close();
		}

	}

	/**
	 * Rounds milliseconds up to whole seconds, then picks the shortest format that keeps the
	 * leading unit. Example: 3,725,001 ms becomes 3726 s, so h=1, m=2, s=6 with the first format;
	 * 61,000 ms gives m=1, s=1 with the second; 500 ms rounds up to 1 s.
	 */
	private String formatTime(long time) {
		time = (999 + time) / 1000;
		long h = time / 3600;
		long m = (time % 3600) / 60;
		long s = (time % 3600) % 60;
		if (h > 0)
			return String.format(mContext.getString(R.string.dm_dialog_takes_format_1), h, m, s);
		else if (m > 0)
			return String.format(mContext.getString(R.string.dm_dialog_takes_format_2), m, s);
		else
			return String.format(mContext.getString(R.string.dm_dialog_takes_format_3), s);
	}

	/**
	 * Codes 0, 7, 8 and 9 each have a label, 10 and 11 share the waiting-for-network label, and
	 * every other code shows the receive-failure label.
	 */
	private String getStatusString(int status) {
		switch (status) {
			case 0:
				return mContext.getString(R.string.dm_history_status_succ);
			case 9:
				return mContext.getString(R.string.dm_history_status_receiving);
			case 8: {
				return mContext.getString(R.string.dm_history_status_wait);
			}
			case 7: {
				return mContext.getString(R.string.dm_history_status_pause);
			}
			case 10:
			case 11: {
				return mContext.getString(R.string.dm_history_status_wait_network);
			}
		}
		return mContext.getString(R.string.dm_history_status_recv_fail);
	}

	public void setViewByTransferId(long transferId) {
		// Releasing the previous cursor and observer first keeps repeated calls from leaving them
		// attached.
		closeCursor();
		mId = transferId;
		if (mLayout == null) {
			mLayout = (LinearLayout) ((LayoutInflater) this.mContext.getSystemService("layout_inflater"))
					.inflate(R.layout.dm_history_property, null);
		}

		Uri uri = ContentUris.withAppendedId(LogsContract.CONTENT_URI, mId);
		cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		// With no matching row, the layout is shown as it stands, empty on the first call or with
		// the previous entry's values.
		if (cursor == null || !cursor.moveToFirst()) {
			super.setView(mLayout);
			return;
		}
		mObs = new TransferObserver(this, this.mHandler);
		cursor.registerContentObserver(mObs);
		LogsContract.ColumnIndexes columns = LogsContract.ColumnIndexes.from(cursor);
		String title = cursor.getString(columns.title);
		int type = cursor.getInt(columns.category);
		long transferSize = cursor.getLong(columns.currentSize);
		long size = cursor.getLong(columns.totalSize);
		String path = cursor.getString(columns.path);
		int status = cursor.getInt(columns.status);
		// For a finished transfer both sizes show the larger value; for example, 900 transferred
		// of 1000 gives 1000 for both.
		if (status == 0) {
			// a finished transfer shows the larger of both sizes for both fields
			if (transferSize < size) {
				transferSize = size;
			}
			size = transferSize;
		}
		TextView t = (TextView) this.mLayout.findViewById(R.id.name);
		// Unfinished transfers show the stored title; finished ones show the file name taken from
		// the saved path.
		if (status != 0) {
			t.setText(title);
		} else {
			// index must be above 0, so a path whose only separator is the first character is
			// shown whole.
			int index = path.lastIndexOf(File.separator);
			if (index > 0) {
				title = path.substring(index + 1);
			} else {
				title = path;
			}
			t.setText(title);
		}
		t = (TextView) this.mLayout.findViewById(R.id.type);
		// The log's category code becomes a type name first; for example, 3 gives "video" and the
		// video label, while an unknown code gives "file" and the type comes from the path.
		String category = toLocalFileCategory(Integer.valueOf(type));
		int id = getFilesType(category, path, false);
		t.setText(id);

		t = (TextView) this.mLayout.findViewById(R.id.version);
		View versionView = this.mLayout.findViewById(R.id.version_layout);
		if (id == R.string.dm_dialog_type_app) {
			versionView.setVisibility(View.VISIBLE);
			// A finished transfer reads the version from the received APK itself; an unfinished
			// one uses the version stored in the log row.
			if (status == 0) {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					t.setText(info.versionName);
					mLayout.findViewById(R.id.name);
				} else {
					t.setText(R.string.dm_dialog_file_unknow);
				}
			} else {
				String version = cursor.getString(columns.version);
				if (version == null || version.length() == 0)
					t.setText(R.string.dm_dialog_file_unknow);
				else {
					t.setText(version);

				}
			}
		} else {
			versionView.setVisibility(View.GONE);
		}
		t = (TextView) this.mLayout.findViewById(R.id.location);
		// The location is the parent directory of the path, or unknown if the path has no
		// separator past its first character.
		int index = path.lastIndexOf(File.separator);
		if (index > 0)
			t.setText(path.substring(0, index));
		else {
			t.setText(R.string.dm_dialog_file_unknow);
		}
		t = (TextView) this.mLayout.findViewById(R.id.size);
		// A negative total size shows as unknown, while a negative transferred size shows as zero
		// below.
		if (size >= 0) {
			t.setText(Formatter.formatFileSize(mContext, size));
		} else {
			t.setText(R.string.dm_dialog_file_unknow);
		}
		t = (TextView) this.mLayout.findViewById(R.id.transfer_size);
		if (transferSize < 0) {
			transferSize = 0;
		}
		t.setText(Formatter.formatFileSize(mContext, transferSize));

		t = (TextView) this.mLayout.findViewById(R.id.oppo_title);
		// The label always reads as sender.
		t.setText(R.string.dm_dialog_sender);
		String senderName = cursor.getString(columns.senderName);
		t = (TextView) this.mLayout.findViewById(R.id.oppo_name);
		t.setText(senderName);
		t = (TextView) this.mLayout.findViewById(R.id.trans_date);
		// The stored creation time is taken as epoch milliseconds.
		long date = cursor.getLong(columns.createTime);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		t.setText(formater.format(new Date(date)));

		View takesLayout = this.mLayout.findViewById(R.id.takes_layout);
		// The duration row shows only for finished transfers, with the stored duration read as
		// milliseconds.
		if (status == 0) {
			takesLayout.setVisibility(View.VISIBLE);
			t = (TextView) this.mLayout.findViewById(R.id.takes);
			long end = cursor.getLong(columns.duration);
			t.setText(formatTime(end));
		} else {
			takesLayout.setVisibility(View.GONE);
		}

		t = (TextView) this.mLayout.findViewById(R.id.status);
		t.setText(getStatusString(status));
		super.setView(mLayout);

		return;

	}

	/**
	 * Log categories are 1 image, 2 audio, 3 video and 4 app; anything else counts as a file.
	 * These codes differ from the FileUtils.getFileType codes used in getFilesType.
	 */
	private String toLocalFileCategory(int category) {
		if (category == 4)
			return "app";
		if (category == 2)
			return "audio";
		if (category == 1)
			return "image";
		if (category == 3) {
			return "video";
		}

		return "file";
	}

	/**
	 * Inflates a fresh layout on each call. Items flagged isHiddenFile get the directory
	 * treatment: full path as location, placeholders for size and contents, and a background
	 * count.
	 */
	public void setViewByIconItem(FileItem item) {
		if (item.isHiddenFile()) {
			this.mDirInfo = new DirectorySizer(item.getPath());
		}
		LinearLayout layout = (LinearLayout) ((LayoutInflater) this.mContext
				.getSystemService("layout_inflater")).inflate(R.layout.dm_property, null);

		TextView t = (TextView) layout.findViewById(R.id.name);
		// Removes every ".apk" occurrence in the title, not only a trailing one.
		if ("app".equals(item.getCategory())) {
			t.setText(item.getTitle().replace(".apk", ""));
		} else {
			t.setText(item.getTitle());
		}
		t = (TextView) layout.findViewById(R.id.type);
		int id = getFilesType(item.getCategory(), item.getPath(), item.isHiddenFile());
		t.setText(id);

		t = (TextView) layout.findViewById(R.id.version);

		View packageView = layout.findViewById(R.id.package_layout);
		View versionView = layout.findViewById(R.id.version_layout);
		// The version and package rows are shown only for the app type, with values read from the
		// archive at the item's path.
		if (id == R.string.dm_dialog_type_app) {
			versionView.setVisibility(View.VISIBLE);
			packageView.setVisibility(View.VISIBLE);
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(item.getPath(), PackageManager.GET_ACTIVITIES);
			if (info != null) {
				t.setText(info.versionName);
				layout.findViewById(R.id.name);
				t = (TextView) layout.findViewById(R.id.packagename);
				t.setText(info.packageName);
			} else {
				t.setText(R.string.dm_dialog_file_unknow);
			}
		}
		t = (TextView) layout.findViewById(R.id.location);
		if (item.isHiddenFile())
			t.setText(item.getPath());
		else {
			String path = item.getPath();
			int index = path.lastIndexOf(File.separator);
			if (index > 0)
				t.setText(path.substring(0, index));
			else {
				t.setText(path);
			}
		}
		this.mSizeView = (TextView) layout.findViewById(R.id.size);
		// The placeholder stays until the background count replaces it.
		if (item.isHiddenFile()) {
			this.mSizeView.setText(R.string.dm_dialog_calculating);

		} else {
			this.mSizeView.setText(item.getSizeText());
		}
		this.mIncludeView = (TextView) layout.findViewById(R.id.include);

		View v = layout.findViewById(R.id.include_layout);
		if (item.isHiddenFile()) {
			v.setVisibility(View.VISIBLE);
			this.mIncludeView.setText(R.string.dm_dialog_calculating);
		}
		t = (TextView) layout.findViewById(R.id.lastmodify);
		File f = new File(item.getPath());
		if (!(f.exists())) {
			t.setText(R.string.dm_dialog_file_unknow);
		} else {
			long date = f.lastModified();
			SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			t.setText(formater.format(new Date(date)));
		}
		super.setView(layout);
		// The count starts only after the views exist and the layout is set, so the task has
		// targets to fill.
		if (item.isHiddenFile()) {
			new DirSizeTask(this.mDirInfo).execute(new Void[0]);
		}

	}

	/**
	 * The default is the app label. The folder flag wins over type, and known type names map
	 * directly. Anything else falls back to the category that FileUtils.getFileType derives from the
	 * path.
	 */
	private int getFilesType(String type, String path, boolean isFloder) {
		int id = R.string.dm_dialog_type_app;
		if (isFloder) {
			id = R.string.dm_dialog_type_folder;
		} else if ("app".equals(type)) {
			id = R.string.dm_dialog_type_app;
		} else if ("audio".equals(type)) {
			id = R.string.dm_dialog_type_audio;
		} else if ("video".equals(type)) {
			id = R.string.dm_dialog_type_video;
		} else if ("image".equals(type)) {
			id = R.string.dm_dialog_type_image;
		} else {
			// FileUtils codes 1, 2, 3 and 12 map to audio, video, image and app; any other code
			// falls back to the plain file label.
			int category = FileUtils.getFileType(path);
			if (1 == category) {
				id = R.string.dm_dialog_type_audio;
			} else if (2 == category) {
				id = R.string.dm_dialog_type_video;
			} else if (3 == category) {
				id = R.string.dm_dialog_type_image;
			} else if (12 == category) {
				id = R.string.dm_dialog_type_app;
			} else {
				id = R.string.dm_dialog_type_file;
			}
		}
		return id;
	}

}
