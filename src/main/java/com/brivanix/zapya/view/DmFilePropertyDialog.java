/*
 * Shows a read-only property sheet for either a transfer record or a local file item, filling one
 * of two inflated layouts and handing it to the AlertDialog with setView. setViewByTransferId
 * queries a single row by id from the download provider and keeps that cursor open with a
 * RequestFlagObserver registered on it. setViewByIconItem reads the FileItem and the file on disk.
 * For items whose isHiddenFile() is true, it starts a DirectoryInfo count whose size and entry
 * placeholders live in mSizeView and mIncludeView. dismiss stops any count and releases the
 * cursor, so either setter should run before the dialog is shown.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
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
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadDatabaseHelper.ColumnIndices;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("SimpleDateFormat")
public class DmFilePropertyDialog extends AlertDialog {
    /**
     * Used for every string lookup, inflation, content query and package-manager call in the
     * dialog.
     */
    Context mContext;
    /**
     * Row cursor for the transfer shown by setViewByTransferId. It stays open while the dialog is
     * up so mObs remains registered, and closeCursor releases it.
     */
    private Cursor cursor;
    Handler mHandler;
    AtomicBoolean mRequestFlag;
    Long mId;
    /**
     * Kept as fields rather than locals so they outlive setViewByIconItem, which leaves them
     * showing a calculating placeholder for hidden items.
     */
    TextView mSizeView;
    TextView mIncludeView;
    private LinearLayout mLayout;
    private ContentObserver mObs;

    /**
     * Set only when setViewByIconItem receives an item whose isHiddenFile() is true; otherwise it
     * stays null or keeps an earlier value.
     */
    private DirectoryInfo mDirInfo;

    public DmFilePropertyDialog(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();
        mRequestFlag = new AtomicBoolean(false);
    }

    /**
     * The directory walk is cancelled before the cursor is closed and the window dismissed, so a
     * running count stops at its next entry.
     */
    @Override
    public void dismiss() {
        if (mDirInfo != null) {
            mDirInfo.cancel();
        }
        closeCursor();
        super.dismiss();
    }

    /**
     * An exception from unregistering is only logged, and the finally block still closes the
     * cursor. The field itself is not cleared.
     */
    private void closeCursor() {
        if (cursor != null) {
            try {
                if (mObs != null) {
                    cursor.unregisterContentObserver(mObs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Rounds up to whole seconds, then picks the format by the largest non-zero unit. For example,
     * 3,725,000 ms gives 3725 s, which is 1 h 2 m 5 s with format 1, and 1001 ms rounds up to 2 s
     * with format 3.
     */
    private String formatTime(long ms) {
        long seconds = (ms + 1000 - 1) / 1000;
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = (seconds % 3600) % 60;
        if (hour > 0) {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_1),
                    hour, minute, second);
        } else if (minute > 0) {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_2),
                    minute, second);
        } else {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_3),
                    second);
        }
    }

    /**
     * Codes 10 and 11 share one label. Every code not listed, including negatives, falls through
     * to the failed label.
     */
    private String getStatusString(int status) {
        String s;
        switch (status) {
            case 8:
                s = mContext.getString(R.string.download_item_status_pending);
                break;
            case 0:
                s = mContext.getString(R.string.common_finish);
                break;
            case 9:
                s = mContext.getString(R.string.download_item_status_receiving);
                break;
            case 11:
            case 10:
                s = mContext.getString(R.string.common_network_error);
                break;
            case 7:
                s = mContext.getString(R.string.common_pause);
                break;
            case 22:
                s = mContext.getString(R.string.download_item_status_cracking);
                break;
            default:
                s = mContext.getString(R.string.download_item_status_fail);
                break;

        }
        return s;
    }

    /**
     * Any previous cursor is closed first, so repeated calls do not stack observers. The history
     * layout is inflated once and reused, and it is still passed to setView when no row exists,
     * keeping its prior or default text.
     */
    @SuppressLint("InflateParams")
    public void setViewByTransferId(long id) {
        long current, total;

        closeCursor();
        mId = id;
        if (mLayout == null) {
            mLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dm_history_property, null);
        }
        TextView filename;
        TextView type;
        TextView version;
        TextView location;
        TextView transferSize;
        Uri uri = ContentUris.withAppendedId(DownloadDatabaseHelper.CONTENT_URI, mId);
        cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        // The observer is registered only when the query returned a row.
        if (cursor != null && cursor.moveToFirst()) {
            mObs = new RequestFlagObserver(this, mHandler);
            cursor.registerContentObserver(mObs);
            ColumnIndices colIndice = ColumnIndices.fromCursor(cursor);
            String title = cursor.getString(colIndice.titleIndex);
            int category = cursor.getInt(colIndice.categoryIndex);
            current = cursor.getLong(colIndice.currentBytesIndex);
            total = cursor.getLong(colIndice.totalBytesIndex);
            String path = cursor.getString(colIndice.pathIndex);
            int status = cursor.getInt(colIndice.statusIndex);
            // For a finished transfer (status 0), both counters become the larger of the two. For
            // example, current 900 and total 1000 both become 1000, while 1200 and 1000 both
            // become 1200.
            if (status == 0) {
                if (current > total) {
                    total = current;
                } else {
                    current = total;
                }
            }
            filename = (TextView) mLayout.findViewById(R.id.name);
            // Unfinished transfers show the stored title. Finished ones show the last path
            // segment, and a separator at index 0 alone keeps the whole path.
            if (status != 0) {
                filename.setText(title);
            } else {
                int index = path.lastIndexOf(File.separator);
                String name = path;
                if (index > 0) {
                    name = name.substring(index + 1);
                }
                filename.setText(name);
            }

            type = (TextView) mLayout.findViewById(R.id.type);
            type.setText(getFilesType(toLocalFileCategory(category), path, false));

            version = (TextView) mLayout.findViewById(R.id.version);
            View versionLayout = mLayout.findViewById(R.id.version_layout);
            // Version comes from the APK archive on disk once finished, otherwise from the stored
            // version column. A null or empty value shows unknown.
            if (getFilesType(toLocalFileCategory(category), path, false) == R.string.dm_dialog_type_app) {
                versionLayout.setVisibility(View.VISIBLE);
                if (status == 0) {
                    PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(path,
                            PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        version.setText(info.versionName);
                        filename = (TextView) mLayout.findViewById(R.id.name);
                    } else {
                        version.setText(R.string.dm_dialog_file_unknow);
                    }
                } else {
                    String versionName = cursor.getString(colIndice.versionNameIndex);
                    if (versionName == null || versionName.length() == 0) {
                        version.setText(R.string.dm_dialog_file_unknow);
                    } else {
                        version.setText(versionName);
                    }
                }
            } else {
                versionLayout.setVisibility(View.GONE);
            }

            location = (TextView) mLayout.findViewById(R.id.location);
            // Location is the parent directory part of the path; a path without a separator past
            // index 0 shows unknown.
            int idx = path.lastIndexOf(File.separator);
            if (idx > 0) {
                location.setText(path.substring(0, idx));
            } else {
                location.setText(R.string.dm_dialog_file_unknow);
            }

            TextView sizeText = (TextView) mLayout.findViewById(R.id.size);
            // A negative total is shown as unknown, and a negative transferred count is clamped to
            // zero before formatting.
            if (total >= 0) {
                sizeText.setText(Formatter.formatFileSize(mContext, total));
            } else {
                sizeText.setText(R.string.dm_dialog_file_unknow);
            }
            transferSize = (TextView) mLayout.findViewById(R.id.transfer_size);
            if (current < 0) {
                current = 0;
            }
            transferSize.setText(Formatter.formatFileSize(mContext, current));

            String name = cursor.getString(colIndice.usernameIndex);
            TextView oppoName = (TextView) mLayout.findViewById(R.id.oppo_name);
            oppoName.setText(name);

            TextView transDate = (TextView) mLayout.findViewById(R.id.trans_date);
            long time = cursor.getLong(colIndice.createTimeIndex);
            // The pattern uses the device's default locale and time zone, and the stored create
            // time is read as epoch milliseconds.
            SimpleDateFormat someFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            transDate.setText(someFormat.format(new Date(time)));

            TextView statusText = (TextView) mLayout.findViewById(R.id.status);
            statusText.setText(getStatusString(status));
            // OK goes through dismiss, so it also closes the cursor.
            TextView okButton = (TextView) mLayout.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        super.setView(mLayout);
    }

    /**
     * Converts the stored numeric category into the category strings getFilesType accepts. Codes
     * 3, 5, 6 and 7 all map to video. Any other code becomes "file", which makes getFilesType fall
     * back to the path's extension type.
     */
    private String toLocalFileCategory(int category) {
        String ret = null;
        switch (category) {
            case 1:
                ret = "image";
                break;
            case 2:
                ret = "audio";
                break;
            case 3:
                ret = "video";
                break;
            case 4:
                ret = "app";
                break;
            case 5:
                ret = "video";
                break;
            case 6:
                ret = "video";
                break;
            case 7:
                ret = "video";
                break;
            default:
                ret = "file";
                break;
        }
        return ret;
    }

    /**
     * A fresh property layout is inflated on every call. For hidden items the DirectoryInfo is
     * created first and its count started only after setView, once the placeholder views exist.
     */
    @SuppressLint("InflateParams")
    public void setViewByIconItem(FileItem info) {
        if (info.isHiddenFile()) {
            mDirInfo = new DirectoryInfo(info.getPath());
        }
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dm_property, null);

        TextView filename;
        TextView type;
        TextView version;
        TextView location;

        filename = (TextView) layout.findViewById(R.id.name);
        // String.replace removes every ".apk", so "game.apk" shows as "game".
        if ("app".equals(info.getCategory())) {
            filename.setText(info.getTitle().replace(".apk", ""));
        } else {
            filename.setText(info.getTitle());
        }

        type = (TextView) layout.findViewById(R.id.type);
        int fileStringId = getFilesType(info.getCategory(), info.getPath(), info.isHiddenFile());
        type.setText(fileStringId);
        version = (TextView) layout.findViewById(R.id.version);
        View versionLayout = layout.findViewById(R.id.version_layout);
        View pkgLayout = layout.findViewById(R.id.package_layout);
        // The version and package rows are shown only for the app type; both are read from the
        // archive at the item path, and only the version shows unknown when it cannot be parsed.
        if (fileStringId == R.string.dm_dialog_type_app) {
            versionLayout.setVisibility(View.VISIBLE);
            pkgLayout.setVisibility(View.VISIBLE);
            PackageInfo pinfo = mContext.getPackageManager()
                    .getPackageArchiveInfo(info.getPath(), PackageManager.GET_ACTIVITIES);
            if (pinfo != null) {
                version.setText(pinfo.versionName);
                filename = (TextView) layout.findViewById(R.id.name);
                TextView packagename = (TextView) layout.findViewById(R.id.packagename);
                packagename.setText(pinfo.packageName);
            } else {
                version.setText(R.string.dm_dialog_file_unknow);
            }
        }
        location = (TextView) layout.findViewById(R.id.location);
        // Hidden items show their full path; other items show the parent directory, or the whole
        // path when no separator follows index 0.
        if (info.isHiddenFile()) {
            location.setText(info.getPath());
        } else {
            String path = info.getPath();
            int idx = path.lastIndexOf(File.separator);
            if (idx > 0) {
                location.setText(path.substring(0, idx));
            } else {
                location.setText(path);
            }
        }
        mSizeView = (TextView) layout.findViewById(R.id.size);
        if (info.isHiddenFile()) {
            mSizeView.setText(R.string.dm_dialog_calculating);
        } else {
            mSizeView.setText(info.getSizeText());
        }

        mIncludeView = (TextView) layout.findViewById(R.id.include);
        View includeLayout = layout.findViewById(R.id.include_layout);
        if (info.isHiddenFile()) {
            includeLayout.setVisibility(View.VISIBLE);
            mIncludeView.setText(R.string.dm_dialog_calculating);
        }

        TextView lastmodify = (TextView) layout.findViewById(R.id.lastmodify);
        File file = new File(info.getPath());
        // Last-modified time is read from the file system, so a missing file shows unknown even
        // when the item has a title and size.
        if (!file.exists()) {
            lastmodify.setText(R.string.dm_dialog_file_unknow);
        } else {
            long modify = file.lastModified();
            SimpleDateFormat someFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            lastmodify.setText(someFormat.format(new Date(modify)));
        }

        TextView okButton = (TextView) layout.findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setView(layout);

        if (info.isHiddenFile()) {
            mDirInfo.calculate();
        }
    }

    /**
     * Returns a string resource id; every branch assigns one. The directory flag overrides the
     * category. Known categories map directly, and anything else is classified by
     * FileUtils.getFileType on the path, where codes 1, 2, 3 and 12 map to audio, video, image and
     * app and all others to generic file.
     */
    private int getFilesType(String category, String path, boolean isDir) {
        int id = 0;
        if (isDir) {
            id = R.string.dm_dialog_type_folder;
            return id;
        }
        if ("app".equals(category)) {
            id = R.string.dm_dialog_type_app;
        } else if ("audio".equals(category)) {
            id = R.string.dm_dialog_type_audio;
        } else if ("video".equals(category)) {
            id = R.string.dm_dialog_type_video;
        } else if ("image".equals(category)) {
            id = R.string.dm_dialog_type_image;
        } else {
            int type = FileUtils.getFileType(path);
            if (1 == type) {
                id = R.string.dm_dialog_type_audio;
            } else if (2 == type) {
                id = R.string.dm_dialog_type_video;
            } else if (3 == type) {
                id = R.string.dm_dialog_type_image;
            } else if (12 == type) {
                id = R.string.dm_dialog_type_app;
            } else {
                id = R.string.dm_dialog_type_file;
            }
        }
        return id;
    }

    /**
     * Holds the running counts for a recursive walk of one path; the counters are public fields,
     * and only cancel stops the walk.
     */
    class DirectoryInfo {
        /** The dialog the count is shown in, for FileSizeLoadTask. */
        final DmFilePropertyDialog dialog = DmFilePropertyDialog.this;
        public int fileCount = 0;
        public int dirCount = 0;
        public long totalSize = 0;
        private boolean cancelled = false;
        String path;

        public DirectoryInfo(String p) {
            path = p;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Passes this object to a FileSizeLoadTask and executes it; counters are not reset, so a
         * second call adds to the first totals.
         */
        public void calculate() {
            FileSizeLoadTask loadTask = new FileSizeLoadTask(this);
            loadTask.execute();
        }

        /**
         * Walks the tree depth first, checking the cancel flag before each entry at every level.
         * It skips hidden entries, zero-length regular files and names ending in ".dm", while
         * directories pass whatever their length. If listFiles returns null, nothing is counted.
         * For example, a.txt of 10 bytes, an empty file, and sub/ holding b.dm and c.jpg of 5
         * bytes give dirCount 1, fileCount 2 and totalSize 15.
         */
        final void countFiles(File dir) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (cancelled)
                        break;
                    if (!files[i].isHidden() && ((files[i].length() > 0) || !files[i].isFile())
                            && !files[i].getName().endsWith(".dm")) {
                        if (files[i].isDirectory()) {
                            dirCount += 1;
                            countFiles(files[i]);
                        } else {
                            fileCount += 1;
                            totalSize += files[i].length();
                        }
                    }
                }
            }
        }

    }

}
