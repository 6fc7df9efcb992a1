/*
 * JSON codec for the body of file and online-video messages, using short keys. The JSON
 * constructor reads each key with opt methods, so missing keys fall back to an empty string or 0.
 * toJson writes all fields back under the same keys.
 */
package com.brivanix.library.message;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBody {
    /**
     * Short JSON keys; toJson and the JSON constructor must use the same set.
     */
    private static final String LEAVE_MESSAGE = "msg";
    private static final String UPLOAD_STATUS = "st";
    private static final String UPLOAD_PROGRESS = "up";
    private static final String FILE_SIZE = "fs";
    private static final String FILE_TYPE = "ft";
    private static final String FILE_NAME = "fname";
    private static final String FILE_THUMB = "fth";
    private static final String FILE_URL = "furl";
    private static final String VIDEO_SITE = "vs";

    /**
     * Upload status values: 0 loading, 1 success, 2 failed.
     */
    public static final int UPLPAD_STATUS_FAIL = 2;
    public static final int UPLOAD_STATUS_SUCCESS = 1;
    public static final int UPLPAD_STATUS_LOADING = 0;

    public String fileName;
    public String fileThumb;
    public String fileUrl;
    public long fileSize;
    public int uploadProgress; // 上传进度
    public int uploadStatus; // 上传状态
    public int fileType; // 文件类型
    public String leaveMessage;
    public String videoSite;

    public FileBody() {
    }

    /**
     * If the text is not valid JSON, the exception is swallowed and every field keeps its Java
     * default: null strings and 0 numbers.
     */
    public FileBody(String json) {
        try {
            JSONObject object = new JSONObject(json);
            fileName = object.optString(FILE_NAME);
            fileThumb = object.optString(FILE_THUMB);
            fileUrl = object.optString(FILE_URL);
            fileSize = object.optLong(FILE_SIZE);
            uploadProgress = object.optInt(UPLOAD_PROGRESS);
            uploadStatus = object.optInt(UPLOAD_STATUS);
            fileType = object.optInt(FILE_TYPE);
            videoSite = object.optString(VIDEO_SITE);
            leaveMessage = object.optString(LEAVE_MESSAGE);
        } catch (JSONException e) {
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so a null fileName is left out. The
     * constructor then reads it back as an empty string rather than null.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(FILE_NAME, fileName);
            object.put(FILE_THUMB, fileThumb);
            object.put(FILE_URL, fileUrl);
            object.put(FILE_SIZE, fileSize);
            object.put(UPLOAD_PROGRESS, uploadProgress);
            object.put(UPLOAD_STATUS, uploadStatus);
            object.put(FILE_TYPE, fileType);
            object.put(VIDEO_SITE, videoSite);
            object.put(LEAVE_MESSAGE, leaveMessage);
        } catch (JSONException e) {
        }
        return object.toString();
    }

}
