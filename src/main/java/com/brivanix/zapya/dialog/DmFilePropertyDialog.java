/*
 * An AlertDialog that shows file properties in one of two modes. setViewByTransferId reads one
 * transfer-history row through a cursor, fills a reused layout with the name, type, version,
 * location, sizes, peer, start time, elapsed time and status, and registers a
 * TransferContentObserver on that cursor. The cursor is closed before each new query and on
 * dismiss. setViewByIconItem fills a freshly inflated layout from a FileItem. For a folder, it
 * creates a DirScanner and starts DirSizeTask with it, and dismiss cancels that scanner.
 * getFilesType picks the type string that both modes show, and that string also decides whether
 * the version rows appear.
 */
package com.brivanix.zapya.dialog;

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

import com.brivanix.library.common.history.TransferHistoryColumns;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DmFilePropertyDialog extends AlertDialog {

    /**
     * Row id of the transfer-history entry, set by setViewByTransferId.
     */
    Long mId;
    Context mContext;
    /**
     * Kept as fields, unlike the other views. For a folder, both this view and mIncludeView show
     * the calculating string when the layout is built.
     */
    TextView mSizeView;
    TextView mIncludeView;
    AtomicBoolean mRequestFlag;

    /**
     * Created on the constructing thread and passed to TransferContentObserver, so the observer's
     * callbacks are delivered on that thread's looper.
     */
    Handler mHandler;
    private Cursor cursor;
    private ContentObserver mObs;


    public DmFilePropertyDialog(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();

        mRequestFlag = new AtomicBoolean(false);
    }

    private LinearLayout mLayout;

    /**
     * Stops any running folder scan and releases the cursor and observer before the dialog goes
     * away.
     */
    public void dismiss() {
        if (mDirInfo != null) {
            mDirInfo.cancel();
        }
        closeCursor();
        super.dismiss();
    }

    /**
     * Unregisters the observer before closing the cursor. An exception from unregistering, such as
     * when the observer is not registered, is ignored so the close still happens.
     */
    private void closeCursor() {
        if (cursor != null) {
            if (mObs != null) {
                try {
                    cursor.unregisterContentObserver(mObs);
                } catch (Exception e) {
                    // ignore
                }
            }
            cursor.close();
        }
    }

    /**
     * Rounds milliseconds up to whole seconds and then splits them into hours, minutes and
     * seconds. For example, 3725500 ms becomes 3726499 / 1000 = 3726 s, giving h=1, m=2, s=6, and
     * the hours format is used. Zero stays 0 s. Minutes only appear when there are no hours but at
     * least one minute.
     */
    private String formatTime(long takeTime) {
        long t = takeTime + 999;
        t = t / 1000;
        long h = t / 3600;
        long m = (t % 3600) / 60;
        long s = (t % 3600) % 60;
        if (h > 0) {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_1), h, m, s);

        } else if (m > 0) {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_2), m, s);
        } else {
            return String.format(mContext.getString(R.string.dm_dialog_takes_format_3), s);
        }
    }


    // direction 0 is a receive, 1 is a send
    private String getStatusString(int status, int direction) {
        int error = status;
        String text = "";
        // Status 9 maps to receiving or sending, 0 to success, 8 to one of two wait strings, 7 to
        // pause, 10 and 11 to the network wait string, and 12 to the user wait string. Which
        // string is used for 9 and 8 depends on direction.
        switch (error) {
            case 9:
                if (direction == 0) {
                    text = mContext.getString(R.string.dm_history_status_receiving);
                } else if (direction == 1) {
                    text = mContext.getString(R.string.dm_history_status_sending);
                }
                break;
            case 0:
                text = mContext.getString(R.string.dm_history_status_succ);
                break;
            case 8:
                if (direction == 0) {
                    text = mContext.getString(R.string.dm_history_status_wait);
                } else if (direction == 1) {
                    text = mContext.getString(R.string.dm_history_status_wait_get);
                }
                break;
            case 7:
                text = mContext
                        .getString(R.string.dm_history_status_pause);
                break;
            case 10:
            case 11:
                text = mContext
                        .getString(R.string.dm_history_status_wait_network);
                break;
            case 12:
                text = mContext.getString(R.string.dm_history_status_wait_user);
                break;
            default:
                // Any other status counts as a failure. A direction other than 0 or 1 leaves the
                // empty string set above.
                if (direction == 0) {
                    text = mContext.getString(R.string.dm_history_status_recv_fail);
                } else if (direction == 1) {
                    text = mContext.getString(R.string.dm_history_status_send_fail);
                }
                break;
        }
        return text;
    }


    /**
     * Closes any earlier cursor first, so repeated calls reuse the once-inflated layout. If the
     * query returns null or an empty result, the layout is still set, still showing whatever a
     * previous call filled in.
     */
    public void setViewByTransferId(long id) {
        closeCursor();

        mId = id;

        // set view
        if (mLayout == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = (LinearLayout) inflater.inflate(R.layout.dm_history_property,
                    null);
        }

        // set data
        Uri tmp = ContentUris.withAppendedId(
                TransferHistoryColumns.DM_HISTORY_CONTENT_URI, mId);
        // The URI targets a single row by appending mId to the history content URI.
        cursor = mContext.getContentResolver().query(tmp, null,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            // The observer is registered only when a row exists. The cursor stays open until
            // closeCursor runs.
            mObs = new TransferContentObserver(this, mHandler);
            cursor.registerContentObserver(mObs);

            int status, direction;
            long doneBytes, totalBytes, startTime;
            String oppoName, filename, filepath, fileType;
            // getColumnIndexOrThrow throws IllegalArgumentException for any missing column, so the
            // row must contain every named column, even those not read here.
            TransferHistoryColumns.ColumnIndexes columns = new TransferHistoryColumns.ColumnIndexes();
            columns.idIndex = cursor.getColumnIndexOrThrow("_id");
            columns.deviceIndex = cursor.getColumnIndexOrThrow("device");
            columns.nickIndex = cursor.getColumnIndexOrThrow("nick");
            columns.field1Index = cursor.getColumnIndexOrThrow("field1");
            columns.field2Index = cursor.getColumnIndexOrThrow("field2");
            columns.pathIndex = cursor.getColumnIndexOrThrow("field3");
            columns.totalSizeIndex = cursor.getColumnIndexOrThrow("field16");
            columns.statusIndex = cursor.getColumnIndexOrThrow("field17");
            columns.timeIndex = cursor.getColumnIndexOrThrow("field18");
            columns.field19Index = cursor.getColumnIndexOrThrow("field19");
            columns.typeIndex = cursor.getColumnIndexOrThrow("field4");
            columns.transferredSizeIndex = cursor.getColumnIndexOrThrow("field20");
            columns.directionIndex = cursor.getColumnIndexOrThrow("direction");
            columns.field21Index = cursor.getColumnIndexOrThrow("field21");
            columns.field32Index = cursor.getColumnIndexOrThrow("field32");
            columns.field32AltIndex = cursor.getColumnIndexOrThrow("field32");
            columns.nameIndex = cursor.getColumnIndexOrThrow("field5");
            columns.field6Index = cursor.getColumnIndexOrThrow("field6");
            columns.field7Index = cursor.getColumnIndexOrThrow("field7");
            columns.field8Index = cursor.getColumnIndexOrThrow("field8");
            columns.field23Index = cursor.getColumnIndexOrThrow("field23");
            columns.field9Index = cursor.getColumnIndexOrThrow("field9");
            columns.versionIndex = cursor.getColumnIndexOrThrow("field21");
            columns.takesIndex = cursor.getColumnIndexOrThrow("field22");
            columns.field24Index = cursor.getColumnIndexOrThrow("field24");
            direction = cursor.getInt(columns.directionIndex);
            filename = cursor.getString(columns.nameIndex);
            fileType = cursor.getString(columns.typeIndex);
            doneBytes = cursor.getLong(columns.transferredSizeIndex);
            totalBytes = cursor.getLong(columns.totalSizeIndex);
            filepath = cursor.getString(columns.pathIndex);
            status = cursor.getInt(columns.statusIndex);
            // For status 0, both counts are raised to the larger of the two. For example, done 900
            // and total 1000 become 1000 and 1000.
            if (status == 0) {
                if (doneBytes > totalBytes) {
                    totalBytes = doneBytes;
                } else {
                    doneBytes = totalBytes;
                }
            }

            // name
            TextView tmpView = (TextView) mLayout.findViewById(R.id.name);
            // Sends show the stored name. For the app type, every ".apk" occurrence is removed.
            // Completed receives show the last path segment. For example, "/sdcard/a.apk" has pos
            // 7 and shows "a.apk". A separator at index 0 keeps the whole path.
            if (direction == 1) {
                if ("app".equals(fileType)) {
                    tmpView.setText(filename.replace(".apk", ""));
                } else {
                    tmpView.setText(filename);
                }
            } else if (direction == 0) {
                if (status == 0) {
                    int pos = filepath.lastIndexOf(File.separator);
                    String shortName = filepath;
                    if (pos > 0) {
                        shortName = filepath.substring(pos + 1);
                    }
                    tmpView.setText(shortName);
                } else {
                    tmpView.setText(filename);
                }
            }

            // type
            tmpView = (TextView) mLayout.findViewById(R.id.type);
            tmpView.setText(getFilesType(fileType, filepath, false));


            // version
            tmpView = (TextView) mLayout.findViewById(R.id.version);
            final View subView = mLayout.findViewById(R.id.version_layout);
            // The version row is shown only when the type resolves to the app string.
            if (getFilesType(fileType, filepath, false) == R.string.dm_dialog_type_app) {
                subView.setVisibility(View.VISIBLE);
                // For an unfinished receive, the version comes from the stored column. Otherwise,
                // including every send, the APK at filepath is parsed. getPackageArchiveInfo
                // returns null when it cannot parse the file, and that shows as unknown.
                if (direction != 1 && status != 0) {
                    String versionString = TransferHistoryColumns.getVersionName(cursor
                            .getString(columns.versionIndex));
                    if (versionString == null || versionString.length() == 0) {
                        tmpView.setText(R.string.dm_dialog_file_unknow);
                    } else {
                        tmpView.setText(versionString);
                    }
                } else {
                    PackageInfo info = mContext.getPackageManager()
                            .getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        tmpView.setText(info.versionName);
                        TextView nameView = (TextView) mLayout.findViewById(R.id.name);
                    } else {
                        tmpView.setText(R.string.dm_dialog_file_unknow);
                    }

                }
            } else {
                subView.setVisibility(View.GONE);
            }

            // location
            tmpView = (TextView) mLayout.findViewById(R.id.location);
            // Shows the parent directory. pos of 0 or -1 shows unknown, so "/a.txt" (pos 0) shows
            // unknown.
            int pos = filepath.lastIndexOf(File.separator);
            if (pos > 0) {
                tmpView.setText(filepath.substring(0, pos));
            } else {
                tmpView.setText(R.string.dm_dialog_file_unknow);
            }

            // size
            tmpView = (TextView) mLayout.findViewById(R.id.size);
            // A negative total shows unknown. A negative transferred size is clamped to 0 just
            // below.
            if (totalBytes >= 0) {
                tmpView.setText(Formatter.formatFileSize(mContext, totalBytes));
            } else {
                tmpView.setText(R.string.dm_dialog_file_unknow);
            }

            tmpView = (TextView) mLayout.findViewById(R.id.transfer_size);
            if (doneBytes < 0) {
                doneBytes = 0;
            }
            tmpView.setText(Formatter.formatFileSize(mContext, doneBytes));

            // sender or receiver
            tmpView = (TextView) mLayout.findViewById(R.id.oppo_title);
            // The label names the other side: a send shows the receiver title, and a receive shows
            // the sender title.
            if (direction == 1) {
                tmpView.setText(R.string.dm_dialog_reciever);
            } else if (direction == 0) {
                tmpView.setText(R.string.dm_dialog_sender);
            }

            // other party's name
            oppoName = cursor.getString(columns.nickIndex);
            tmpView = (TextView) mLayout.findViewById(R.id.oppo_name);
            tmpView.setText(oppoName);

            // transfer time
            tmpView = (TextView) mLayout.findViewById(R.id.trans_date);
            // The stored time is treated as epoch milliseconds and formatted in the device's
            // default time zone.
            startTime = cursor.getLong(columns.timeIndex);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date(startTime);
            String startTimeStr = sdf.format(date);
            tmpView.setText(startTimeStr);

            // takes
            final View takesLayout = mLayout.findViewById(R.id.takes_layout);
            // Elapsed time is shown only for completed receives. The row is hidden otherwise,
            // because the layout is reused across calls.
            if (status == 0
                    && direction == 0) {
                takesLayout.setVisibility(View.VISIBLE);
                tmpView = (TextView) mLayout.findViewById(R.id.takes);
                long takeTime = cursor.getLong(columns.takesIndex);
                tmpView.setText(formatTime(takeTime));
            } else {
                takesLayout.setVisibility(View.GONE);
            }

            tmpView = (TextView) mLayout.findViewById(R.id.status);
            tmpView.setText(getStatusString(status, direction));

        }
        // Called on every path, including when no row was found.
        super.setView(mLayout);
    }

    private DirScanner mDirInfo;

    /**
     * Inflates a new layout on each call. For a folder, the DirScanner is created here but runs
     * only once DirSizeTask is started after setView.
     */
    public void setViewByIconItem(FileItem data) {

        if (data.isFolder()) {
            mDirInfo = new DirScanner(data.getPath());
        }

        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dm_property, null);

        // name
        TextView mNameView = (TextView) layout.findViewById(R.id.name);
        // For the app category, every ".apk" occurrence is removed from the title.
        if ("app".equals(data.getCategory())) {
            mNameView.setText(data.getTitle().replace(".apk", ""));
        } else {
            mNameView.setText(data.getTitle());
        }

        // type
        TextView mTypeView = (TextView) layout.findViewById(R.id.type);
        int filesType = getFilesType(data.getCategory(), data.getPath(),
                data.isFolder());
        mTypeView.setText(filesType);

        // version
        TextView mVersionView = (TextView) layout.findViewById(R.id.version);
        View mVersionLayout = layout.findViewById(R.id.version_layout);
        View mPkgLayout = layout.findViewById(R.id.package_layout);
        // The version and package rows are made visible only for the app type. A parse failure
        // shows unknown for the version and leaves the package name unset.
        if (filesType == R.string.dm_dialog_type_app) {
            mVersionLayout.setVisibility(View.VISIBLE);
            mPkgLayout.setVisibility(View.VISIBLE);
            PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(
                    data.getPath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                mVersionView.setText(info.versionName);
                TextView nameView = (TextView) layout.findViewById(R.id.name);
                TextView pkgNameView = (TextView) layout.findViewById(R.id.packagename);
                pkgNameView.setText(info.packageName);
            } else {
                mVersionView.setText(R.string.dm_dialog_file_unknow);
            }


        }

        // location
        TextView mLocationView = (TextView) layout.findViewById(R.id.location);
        // A folder shows its own path and a file shows its parent. Unlike transfer mode, pos of 0
        // or -1 keeps the full path instead of showing unknown.
        if (data.isFolder()) {
            mLocationView.setText(data.getPath());
        } else {
            String filepath = data.getPath();
            int pos = filepath.lastIndexOf(File.separator);
            if (pos > 0) {
                filepath = filepath.substring(0, pos);
            }
            mLocationView.setText(filepath);
        }

        // size
        mSizeView = (TextView) layout.findViewById(R.id.size);
        if (data.isFolder()) {
            mSizeView.setText(R.string.dm_dialog_calculating);
        } else {
            mSizeView.setText(data.getSizeText());
        }

        // include
        mIncludeView = (TextView) layout.findViewById(R.id.include);
        View mIncludeLayout = layout.findViewById(R.id.include_layout);
        if (data.isFolder()) {
            mIncludeLayout.setVisibility(View.VISIBLE);
            mIncludeView.setText(R.string.dm_dialog_calculating);
        }

        // last modify

        TextView mLastModifyView = (TextView) layout.findViewById(R.id.lastmodify);
        File file = new File(data.getPath());
        // A path that does not exist shows unknown. Otherwise the file's lastModified time is
        // formatted like the transfer date.
        if (!file.exists()) {
            mLastModifyView.setText(R.string.dm_dialog_file_unknow);
        } else {
            long date = file.lastModified();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date modified = new Date(date);
            String startTimeStr = sdf.format(modified);
            mLastModifyView.setText(startTimeStr);
        }

        super.setView(layout);

        // Starts the size task only after the view is set, passing the same scanner that dismiss
        // cancels.
        if (data.isFolder()) {
            new DirSizeTask(this, mDirInfo).execute(new Void[0]);
        }
    }

    /**
     * Recursively counts files, subdirectories and bytes under path. cancelled is checked before
     * each entry, so cancel stops the scan at the next entry at any depth.
     */
    final class DirScanner {
        String path;
        public int fileCount = 0;
        public int dirCount = 0;
        public long totalSize = 0;
        private boolean cancelled = false;

        public DirScanner(String path) {
            this.path = path;
        }

        public final void cancel() {
            this.cancelled = true;
        }

        /**
         * listFiles returns null for an unreadable path or a non-directory, and nothing is counted
         * then. Counts add onto the current fields, so repeated calls accumulate.
         */
        final void scanDirectory(File dir) {
            File[] files = dir.listFiles();
            if (files != null) {
                int index = 0;

                do {
                    if (index < files.length && !this.cancelled) {
                        // Because && binds tighter than ||, an entry is skipped if it is hidden,
                        // or is a file of length 0 or less, or has a name ending in ".dm". A
                        // hidden or ".dm" directory is skipped together with all its contents.
                        if (files[index].isHidden()
                                || files[index].length() <= 0L
                                && files[index].isFile()
                                || files[index].getName().endsWith(".dm")) {
                            ++index;
                            continue;
                        }

                        // A directory raises dirCount and is scanned recursively. Its own length
                        // is not added to totalSize.
                        if (files[index].isDirectory()) {
                            ++this.dirCount;
                            this.scanDirectory(files[index]);
                            ++index;
                            continue;
                        }

                        // Only visible, non-empty files that do not end in ".dm" reach here and
                        // add their length.
                        ++this.fileCount;
                        this.totalSize += files[index].length();
                        ++index;
                        continue;
                    }

                    // Reached when every entry has been visited or the scan was cancelled.
                    return;
                } while (true);
            }

        }

    }

    ;


    /**
     * Returns a string resource id. A folder always maps to the folder type. An explicit type of
     * app, audio, video or image wins. Otherwise the category from FileUtils.getFileType decides: 1 audio,
     * 2 video, 3 image, 12 app, and anything else is a plain file.
     */
    private int getFilesType(String type, String fullpath, boolean isFolder) {

        // Starts as the app string, so the empty "app" branch below keeps it.
        int typeId = R.string.dm_dialog_type_app;
        if (isFolder) {
            typeId = R.string.dm_dialog_type_folder;
        } else {
            if ("app".equals(type)) {

            } else if ("audio".equals(type)) {
                typeId = R.string.dm_dialog_type_audio;
            } else if ("video".equals(type)) {
                typeId = R.string.dm_dialog_type_video;
            } else if ("image".equals(type)) {
                typeId = R.string.dm_dialog_type_image;
            } else {
                // Used only when type is none of the four named types, including when type is
                // null.
                int category = FileUtils.getFileType(fullpath);
                if (1 == category) {
                    typeId = R.string.dm_dialog_type_audio;
                } else if (2 == category) {
                    typeId = R.string.dm_dialog_type_video;
                } else if (3 == category) {
                    typeId = R.string.dm_dialog_type_image;
                } else if (12 == category) {
                    typeId = R.string.dm_dialog_type_app;
                } else {
                    typeId = R.string.dm_dialog_type_file;
                }

            }
        }
        return typeId;
    }

}
