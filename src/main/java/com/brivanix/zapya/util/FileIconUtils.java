/*
 * Maps an item's category, subtype and path to a drawable resource id. The small and large
 * variants use the same branch structure, and any category not matched keeps the apps drawable.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.common.util.FileUtils;
import com.brivanix.zapya.R;

public class FileIconUtils {

    /**
     * Small icon for a list item. An unknown or null category, and "app", keep the default apps
     * drawable. A non-directory "folder" entry is mapped by FileUtils.getFileType: 1, 2 and 3
     * get the same icons as audio, video and image; 12 keeps the default; any other value gets the
     * doc icon.
     */
    static public int getFileIconRes(String path, String category, String subtype) {
        int icon = R.drawable.zapya_data_apps;
        if ("app".equals(category)) {
        } else if ("audio".equals(category)) {
            // Audio icons come from the IconResources singleton instead of a fixed drawable; the
            // small variant uses pickIcon(2, true).
            icon = IconResources.getInstance().pickIcon(2, true);
        } else if ("image".equals(category)) {
            icon = R.drawable.zapya_data_photo_s;
        } else if ("video".equals(category)) {
            icon = R.drawable.zapya_data_video_s;
        } else if ("folder".equals(category)) {
            // The subtype is checked first, so a directory entry gets the folder icon without its
            // path being passed to FileUtils.getFileType.
            if (MediaUtils.isDirType(subtype)) {
                icon = R.drawable.zapya_data_folder_folder;
            } else {
                int fileType = FileUtils.getFileType(path);
                if (1 == fileType) {
                    icon = IconResources.getInstance().pickIcon(2,
                            true);
                } else if (2 == fileType) {
                    icon = R.drawable.zapya_data_video_s;
                } else if (3 == fileType) {
                    icon = R.drawable.zapya_data_photo_s;
                } else if (12 == fileType) {
                } else {
                    icon = R.drawable.zapya_data_folder_doc;
                }
            }
        } else if ("hot_album".equals(category)) {
            icon = R.drawable.hot_album_default_icon;
        }
        return icon;
    }

    /**
     * Follows getFileIconRes branch for branch, with these differences: audio uses
     * IconResources.getIcon(2), the image and video categories get the "_l" drawables, and files
     * under "folder" with file type 2 or 3 get the plain video and photo drawables.
     */
    static public int getLargeFileIconRes(String path, String category, String subtype) {
        int icon = R.drawable.zapya_data_apps;
        if ("app".equals(category)) {
        } else if ("audio".equals(category)) {
            icon = IconResources.getInstance().getIcon(2);
        } else if ("image".equals(category)) {
            icon = R.drawable.zapya_data_photo_l;
        } else if ("video".equals(category)) {
            icon = R.drawable.zapya_data_video_l;
        } else if ("folder".equals(category)) {
            if (MediaUtils.isDirType(subtype)) {
                icon = R.drawable.zapya_data_folder_folder;
            } else {
                int fileType = FileUtils.getFileType(path);
                if (1 == fileType) {
                    icon = IconResources.getInstance().getIcon(2);
                } else if (2 == fileType) {
                    icon = R.drawable.zapya_data_video;
                } else if (3 == fileType) {
                    icon = R.drawable.zapya_data_photo;
                } else if (12 == fileType) {
                } else {
                    icon = R.drawable.zapya_data_folder_doc;
                }
            }
        } else if ("hot_album".equals(category)) {
            icon = R.drawable.hot_album_default_icon;
        }
        return icon;
    }
}
