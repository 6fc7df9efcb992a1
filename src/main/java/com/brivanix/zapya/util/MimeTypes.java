package com.brivanix.zapya.util;

import android.webkit.MimeTypeMap;

/**
 * MIME type of a file by the extension of its name or path.
 */
public class MimeTypes {

    /**
     * "" when the name has no extension or the extension is not known; never null.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        String extension = path.substring(dot + 1).toLowerCase(java.util.Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "" : type;
    }
}
