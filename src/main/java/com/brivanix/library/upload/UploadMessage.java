package com.brivanix.library.upload;

/**
 * One row of the upload table: the files of a chat message to upload, the upload's key and
 * token, its progress (0..1), the addresses the files got and its dates and status.
 */
public class UploadMessage {
    public long messageId;
    public String filePath;
    public String thumbFilePath;
    public String key;
    public String token;
    public double progress;
    public String fileDownloadAddr;
    public String thumbDownloadAddr;
    public long startDate;
    public long endDate;
    public int status;
    public String extra;
    public String groupId;
}
