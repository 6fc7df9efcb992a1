/*
 * Hashes files with MD5 into lowercase hex, covering either the whole file or only what one read
 * of up to 256 KiB returns. It also sorts a path by its extension into one of the TYPE_ constants.
 * The two hash methods share toHex and the HEX_DIGITS table, and both return null instead of
 * throwing when the file cannot be opened, read or hashed. Classification checks suffixes of the
 * lowercased path one group at a time and returns the first group that matches.
 */
package com.brivanix.library.common.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    /**
     * Category codes returned by getFileType. Callers compare results against these values, so
     * each must stay distinct.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_ARCHIVE = 4;
    public static final int TYPE_PDF = 5;
    public static final int TYPE_TEXT = 6;
    public static final int TYPE_PRESENTATION = 7;
    public static final int TYPE_SPREADSHEET = 8;
    public static final int TYPE_CHM = 9;
    public static final int TYPE_WORD = 10;
    public static final int TYPE_WEB = 11;
    public static final int TYPE_APK = 12;
    public static final int TYPE_DOCUMENT = 13;
    public static String toHex(byte in[]) {
        // Each byte becomes two characters, high nibble first, which is why the capacity is twice
        // the length. Masking before the shift stops a negative byte from sign-extending. For
        // 0xAB, stored as -85, (0xAB & 0xF0) >>> 4 = 10 gives 'a' and 0xAB & 0x0F = 11 gives 'b',
        // so the output is "ab".
        StringBuilder builder = new StringBuilder(in.length * 2);
        for (int i = 0; i < in.length; i++) {
            builder.append(HEX_DIGITS[(in[i] & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[in[i] & 0x0f]);
        }
        return builder.toString();
    }

    public static String md5File(String filepath) {
        String retStr = null;
        try {
            FileInputStream in = new FileInputStream(filepath);
            // Reads in 256 KiB chunks, so a large file is hashed without being loaded whole. The
            // loop ends when read returns -1 at end of file.
            byte buffer[] = new byte[256 * 1024];
            int n = 0;
            MessageDigest digester = MessageDigest.getInstance("MD5");
            while ((n = in.read(buffer)) > 0) {
                digester.update(buffer, 0, n);
            }
            in.close();
            // Any exception before this point leaves retStr null, so null means no hash was made.
            // An empty file still gets a hash here: the MD5 of zero bytes.
            retStr = toHex(digester.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    public static String md5Head(String filepath) {
        String retStr = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(filepath);
            byte buffer[] = new byte[256 * 1024];
            // Hashes only what one read call returns, at most the 256 KiB buffer, so two files
            // that share their leading bytes can give the same result.
            int len = in.read(buffer);
            in.close();
            // An empty file makes read return -1, so unlike md5File this method returns null for
            // it.
            if (len > 0) {
                digester.update(buffer, 0, len);
                retStr = toHex(digester.digest());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static int getFileType(String filePath) {
        // A null path becomes the text "null", which matches no suffix and yields TYPE_UNKNOWN.
        if (filePath == null) {
            filePath = "null";
        }
        // Lowercasing makes every match case-insensitive; for example, "Song.MP3" counts as audio.
        filePath = filePath.toLowerCase();
        if (filePath.endsWith(".mp3") || filePath.endsWith(".mid") || filePath.endsWith(".midi")
                || filePath.endsWith(".rmi") || filePath.endsWith(".wav") || filePath.endsWith(".amr")
                || filePath.endsWith(".ogg")
                || filePath.endsWith(".x-ogg") || filePath.endsWith(".m4a") || filePath.endsWith(".aac")
                || filePath.endsWith(".wma") || filePath.endsWith(".qcp") || filePath.endsWith(".ra")
                || filePath.endsWith(".ram") || filePath.endsWith(".m3u") || filePath.endsWith(".aif")
                || filePath.endsWith(".aiff") || filePath.endsWith(".aifc") || filePath.endsWith(".flac")
                || filePath.endsWith(".mpga")) {
            return TYPE_AUDIO;
        }
        // Each test uses endsWith on a dotted suffix, so only the final extension counts:
        // "clip.mp4.txt" is text, and "a.tar.gz" is an archive through ".gz".
        if (filePath.endsWith(".asf") || filePath.endsWith(".wmv") || filePath.endsWith(".rm")
                || filePath.endsWith(".rmvb") || filePath.endsWith(".3gp") || filePath.endsWith(".3gpp")
                || filePath.endsWith(".mpg") || filePath.endsWith(".mpeg") || filePath.endsWith(".mkv")
                || filePath.endsWith(".avi") || filePath.endsWith(".mp4") || filePath.endsWith(".m4v")
                || filePath.endsWith(".flv")) {
            return TYPE_VIDEO;
        }
        if (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".bmp")
                || filePath.endsWith(".gif") || filePath.endsWith(".jpeg")) {
            return TYPE_IMAGE;
        }
        if (filePath.endsWith(".zip") || filePath.endsWith(".tar") || filePath.endsWith(".gz")
                || filePath.endsWith(".rar") || filePath.endsWith(".cab") || filePath.endsWith(".esi")
                || filePath.endsWith(".7z")) {
            return TYPE_ARCHIVE;
        }

        if (filePath.endsWith(".pdf")) {
            return TYPE_PDF;
        }
        if (filePath.endsWith(".txt") || filePath.endsWith(".text") || filePath.endsWith(".log")
                || filePath.endsWith(".ini") || filePath.endsWith(".java") || filePath.endsWith(".c")
                || filePath.endsWith(".h") || filePath.endsWith(".conf") || filePath.endsWith(".bat")) {
            return TYPE_TEXT;
        }

        if (filePath.endsWith(".ppt") || filePath.endsWith(".pps") ||
                filePath.endsWith(".ppx") || filePath.endsWith(".pptx") || filePath.endsWith(".odp")) {
            return TYPE_PRESENTATION;
        }

        if (filePath.endsWith(".xls") || filePath.endsWith(".xlsx") ||
                filePath.endsWith(".xla") || filePath.endsWith(".xlc") || filePath.endsWith(".xlm")
                || filePath.endsWith(".xlt") || filePath.endsWith(".xlsm") || filePath.endsWith(".xlsb")) {
            return TYPE_SPREADSHEET;
        }

        if (filePath.endsWith(".chm")) {
            return TYPE_CHM;
        }
        if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
            return TYPE_WORD;
        }
        if (filePath.endsWith(".html") || filePath.endsWith(".htm") || filePath.endsWith(".mht")) {
            return TYPE_WEB;
        }
        if (filePath.endsWith(".apk")) {
            return TYPE_APK;
        }
        // A name with no listed extension ends here, including a name with no dot at all.
        return TYPE_UNKNOWN;
    }

}
