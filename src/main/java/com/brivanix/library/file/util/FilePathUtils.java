package com.brivanix.library.file.util;

import com.brivanix.library.account.StoragePathManager;
import com.brivanix.library.common.util.MountPointHelper;

import java.io.File;

/**
 * Paths as the transfer records keep them.
 */
public class FilePathUtils {

    /**
     * The path with repeated separators folded and no trailing separator, so the same file is
     * always stored under the same text.
     */
    public static String formatPath(String path) {
        if (path == null) {
            return null;
        }
        String formatted = path.replaceAll("/{2,}", "/");
        if (formatted.length() > 1 && formatted.endsWith(File.separator)) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }

    /**
     * The storage volume the path lies on (the longest volume path it starts with), or "" when
     * it lies on none.
     */
    public static String getDevice(String path) {
        String device = "";
        if (path == null) {
            return device;
        }
        String formatted = formatPath(path);
        for (MountPointHelper.VolumeInfo volume : StoragePathManager.getInstance().getStorages()) {
            String mountPoint = volume.path;
            if ((formatted.equals(mountPoint) || formatted.startsWith(mountPoint + File.separator))
                    && mountPoint.length() > device.length()) {
                device = mountPoint;
            }
        }
        return device;
    }
}
