package com.brivanix.zapya.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

/**
 * How the storage holding a path is used: its total and free space, and how much of it the
 * media library's audio, video and photos and the installed apps take. Gathered once, at
 * construction.
 */
public class StorageInfo {

    private long totalSize;
    private long availableSize;
    private long audioSize;
    private long videoSize;
    private long photoSize;
    private long appSize;

    public StorageInfo(Context context, String path) {
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            totalSize = blockSize * statFs.getBlockCount();
            availableSize = blockSize * statFs.getAvailableBlocks();
        } catch (IllegalArgumentException e) {
            // A path that cannot be read counts as an empty disk.
        }
        audioSize = sumSizes(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        videoSize = sumSizes(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        photoSize = sumSizes(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && app.sourceDir != null) {
                appSize += new File(app.sourceDir).length();
            }
        }
    }

    private static long sumSizes(Context context, Uri uri) {
        long sum = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                sum += cursor.getLong(0);
            }
        } catch (Exception e) {
            // Without access to the media library its files count as 0.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sum;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public long getMediaSize() {
        return audioSize + videoSize;
    }

    public long getPhotoSize() {
        return photoSize;
    }

    public long getAppSize() {
        return appSize;
    }
}
