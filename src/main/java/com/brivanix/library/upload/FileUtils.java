/*
 * Helpers used by the upload code: extracting a file name from a path, hashing a file's contents
 * with SHA-1, and encoding bytes as lowercase hex.
 */
package com.brivanix.library.upload;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    /**
     * A 2 MiB read buffer, allocated anew on each computeHash call.
     */
    private static final int BUFFER_SIZE = (2*1024*1024);
    /**
     * Returns the text after the last '/': "/a/b.txt" gives "b.txt", "/a/" gives "", and a path
     * with no '/' (or an empty or null one) gives null.
     */
    public static String getFileName(String path) {
        String name = null;
        if (!TextUtils.isEmpty(path)) {
            int ps = path.lastIndexOf('/');
            if (ps >= 0) {
                name = path.substring(ps + 1);
            }
        }
        return name;
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    /**
     * The SHA-1 of the file's content in hex, or "" when the file cannot be read.
     */
    public static String computeHash(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read() returns -1 at end of stream, which ends the loop; each chunk is fed into the
            // digest in order.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHexString(digest.digest());
        } catch (IOException e) {
            // Both failures give "", so callers cannot tell a read error from a missing algorithm.
            return emptyString(null);
        } catch (NoSuchAlgorithmException e) {
            return emptyString(null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to free
                }
            }
        }
    }

    /**
     * Ignores its argument and always returns "".
     */
    private static String emptyString(byte[] data) {
        return "";
    }

    public static String toHexString(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Masking turns a signed byte such as -1 into 255, and values below 16 are padded:
            // {0x0A, 0xFF} becomes "0aff".
            int value = b[i] & 0xFF;
            if (value < 0x10) buf.append('0');
            buf.append(Integer.toHexString(value));
        }
        return buf.toString();
    }
}
