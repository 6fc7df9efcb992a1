package com.brivanix.zapya.message;

import android.text.TextUtils;

/**
 * The file a chat message offers, as TransferMessageView shows it: file type (a DmCategory
 * value), size, title, urls of the file, its thumbnail and icon, expiry time, and the local
 * download state (1 downloaded, 2 downloading).
 */
public class TransferInfo {
    public int fileType;
    public long fileSize;
    public long expireTime;
    public String title;
    public String url;
    public String thumbUrl;
    public String iconUrl;
    public String extra;
    public int state;
    /**
     * Bytes done of the file's transfer.
     */
    protected long done;

    public int getProgress() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) Math.min(100, done * 100 / fileSize);
    }

    /**
     * A file kept on the server, reached by its http url, rather than sent directly.
     */
    public boolean isCloud() {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }
}
