package com.brivanix.zapya.config;

/**
 * Texts and values shared by the app's parts.
 */
public class Constants {

    /**
     * Messages of an upload that stopped because of its file (error codes 3 and 4).
     */
    public static final class Upload {
        public static final String FAIL_FILECHANGE = "文件已被修改，上传失败";
        public static final String FAIL_FILENOTEXISTS = "文件不存在，上传失败";
    }
}
