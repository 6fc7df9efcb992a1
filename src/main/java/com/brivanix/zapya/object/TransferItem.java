/*
 * A mutable in-memory copy of one download database row, filled from a cursor through a set of
 * column indices and read by ItemActionHandler. loadFromCursor can refill the same instance as a
 * cursor moves. It copies the descriptive columns only when the row id changes, but refreshes
 * progress, path, status, attributes, thumbnail and duration every time. Helpers derive a progress
 * percentage, a type name and type checks from the numeric mediaType, and isInstalled asks the
 * PackageManager about the stored package.
 */
package com.brivanix.zapya.object;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadDatabaseHelper;

public final class TransferItem {
    private static final String TAG = TransferItem.class.getSimpleName();
    private int attributes;
    private String appName;
    private String packageName;
    private int versionCode;
    private String mimeType;
    private String filePath;
    private int mediaType;
    private String uniqueKey;
    private long transferredBytes;
    private long totalBytes;
    private String fileName;
    private String description;
    private String title;
    private long timestamp;
    private int rowId;
    private int status;
    private int flags;
    private long dateAdded;
    private int duration;
    private String localPath;
    private String thumbnailUri;

    /**
     * Holds the string from the obj column. It is typed Object, so setExtraData can store any
     * value.
     */
    private Object extraData;

    public TransferItem(Cursor cursor, DownloadDatabaseHelper.ColumnIndices columnIndices) {
        loadFromCursor(cursor, columnIndices);
    }

    public TransferItem loadFromCursor(Cursor cursor, DownloadDatabaseHelper.ColumnIndices columnIndices) {
        // Null indices are derived from the cursor on every call, while passing one shared set
        // avoids the repeated lookup.
        if (columnIndices == null) {
            columnIndices = DownloadDatabaseHelper.ColumnIndices.fromCursor(cursor);
        }
        int rid = cursor.getInt(columnIndices.idIndex);
        // Copied only when the row id changes, so reloading the same row keeps values set through
        // setters. A new instance starts with rowId 0, so a row whose id is 0 skips this block and
        // those fields stay unset.
        if (rid != this.rowId) {
            rowId = rid;
            timestamp = cursor.getLong(columnIndices.createTimeIndex);
            // The indices pair oddly with the fields: title reads the username column, description
            // the userId column, fileName the title column and filePath the url column.
            title = cursor.getString(columnIndices.usernameIndex);
            description = cursor.getString(columnIndices.userIdIndex);
            fileName = cursor.getString(columnIndices.titleIndex);
            filePath = cursor.getString(columnIndices.urlIndex);
            versionCode = cursor.getInt(columnIndices.versionCodeIndex);
            packageName = cursor.getString(columnIndices.packageIndex);
            appName = cursor.getString(columnIndices.versionNameIndex);
            flags = cursor.getInt(columnIndices.netIndex);
            // mimeType here and uniqueKey below both read the thumbUrl column.
            mimeType = cursor.getString(columnIndices.thumbUrlIndex);
            mediaType = cursor.getInt(columnIndices.categoryIndex);
            extraData = cursor.getString(columnIndices.objIndex);
            dateAdded = cursor.getLong(columnIndices.feedIdIndex);
        }
        transferredBytes = cursor.getLong(columnIndices.currentBytesIndex);
        localPath = cursor.getString(columnIndices.pathIndex);
        uniqueKey = cursor.getString(columnIndices.thumbUrlIndex);
        totalBytes = cursor.getLong(columnIndices.totalBytesIndex);
        status = cursor.getInt(columnIndices.statusIndex);
        attributes = cursor.getInt(columnIndices.flagIndex);
        // These two columns are read inside a guard. If reading them throws, the earlier
        // thumbnailUri and duration stay and the error is only logged.
        try {
            thumbnailUri = cursor.getString(columnIndices.crackIndex);
            duration = cursor.getInt(columnIndices.mergeIndex);
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "", e);
        }

        return this;
    }

    public int getAttributes() {
        return attributes;
    }

    public boolean hasAttribute(int flag) {
        // True only when every bit of flag is set in attributes. With attributes 6, flags 4 and 2
        // are true and 5 is false. A flag of 0 is always true.
        return (attributes & flag) == flag;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;

    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    public int getProgress() {
        // Returns 0 before dividing when either count is 0.
        if (transferredBytes == 0 || totalBytes == 0) {
            return 0;
        }
        // The result is truncated toward zero and clamped to 0..100. For example, 512 of 2048
        // gives 25, and 3000 of 2000 gives 150, clamped to 100.
        int value = (int) ((double) transferredBytes / totalBytes * 100.0);
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        return value;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public boolean isInstalled(Context context) {
        // An empty or null package name returns false without asking the PackageManager.
        if (!TextUtils.isEmpty(getPackageName())) {
            try {
                PackageManager localPackageManager = context.getPackageManager();
                // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept
                // their data, which then count as installed.
                localPackageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package prints the exception and falls through to false.
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getMediaTypeName() {
        String name;
        // Codes 3 and 5 to 7 all give video, matching isVideo. Code 0 and any unlisted code give
        // file.
        switch (mediaType) {
            case 0:
                name = "file";
                break;
            case 1:
                name = "image";
                break;
            case 2:
                name = "audio";
                break;
            case 3:
                name = "video";
                break;
            case 4:
                name = "app";
                break;
            case 5:
                name = "video";
                break;
            case 6:
                name = "video";
                break;
            case 7:
                name = "video";
                break;
            default:
                name = "file";
                break;
        }
        return name;
    }

    public boolean isApp() {
        return (mediaType == 4);
    }

    public boolean isAudio() {
        return (mediaType == 2);
    }

    public boolean isVideo() {
        return mediaType == 6 || mediaType == 5 || mediaType == 3 || mediaType == 7;
    }

    public boolean isImage() {
        return mediaType == 1;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long v) {
        this.dateAdded = v;
    }

    /**
     * Has no setter; it is set only from the cursor.
     */
    public String getThumbnailUri() {
        return thumbnailUri;
    }
}
