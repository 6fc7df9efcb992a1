/*
 * Chat message entity that moves between three forms. It is read from a database row by the Cursor
 * constructor and written back by toContentValues, using the same column names. It crosses process
 * boundaries as a Parcel, through writeToParcel and the private Parcel constructor. It is also
 * built in memory by the public constructors and the text and file factories. The body string is
 * interpreted according to bodyType, and getExtra parses and caches it. The static
 * SERVER_TIME_OFFSET is shared by every message and is added to times in setCreateTime and in both
 * factories.
 */
package com.brivanix.library.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.account.AccountManager;

/**
 * 消息实体。
 */
public class DmMessage implements Parcelable {
    public static final int TYPE_TEXT = 0; // 文字 文字本身
    public static final int TYPE_FILE = 1; // 文件  FileBody
    public static final int TYPE_PIC = 2; // 图片
    public static final int TYPE_ONLINE_VIDEO = 3; // 在线视频  FileBody

    public static final int STATUS_DEFAULT = 0; // 默认
    public static final int STATUS_SENDING = 1; // 发送中
    public static final int STATUS_FAILED = 2; // 发送失败
    public static final int STATUS_SUCESSED = 3; // 发送成功
    public static final int STATUS_FORBID = 4; // 禁止

    public static final int UNREAD = 1; // 未读
    public static final int READED = 0; // 已读
    public static final int SOURCE_HTTP = 1; // Http
    public static final int SOURCE_XMPP = 2; // Xmpp

    public int id;
    public String msgId; // 消息的ID mid
    public String uniqueKey; // 用于区分哪个会话的key
    public String senderName; // 发送者昵称
    public String sender; // 发送者ID
    public String body; // 消息体，根据bodyType解析
    public int source; // 消息来源
    public int bodyType; // 消息类型
    public int status; // 消息状态
    public int read; // 是否阅读
    private long createTime;
    /**
     * Static and shared across all messages. It starts at -1, so newTextMessage at local time 1000
     * gets createTime 999 unless the field has been reassigned.
     */
    public static long SERVER_TIME_OFFSET = -1;
    /**
     * Lazily filled cache of the parsed body. It is written neither to the Parcel nor to
     * ContentValues.
     */
    private Object extra;
    public String localPath; // 本地图片消息用到的

    /**
     * Reads by column name, so column order does not matter, but every named column must be in the
     * cursor's projection.
     */
    public DmMessage(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        msgId = cursor.getString(cursor.getColumnIndex("id"));
        uniqueKey = cursor.getString(cursor.getColumnIndex("unique_key"));
        source = cursor.getInt(cursor.getColumnIndex("source"));
        bodyType = cursor.getInt(cursor.getColumnIndex("body_type"));
        body = cursor.getString(cursor.getColumnIndex("body"));
        sender = cursor.getString(cursor.getColumnIndex("sender"));
        senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        read = cursor.getInt(cursor.getColumnIndex("read"));
        createTime = cursor.getLong(cursor.getColumnIndex("create_at"));
        localPath = cursor.getString(cursor.getColumnIndex("local_path"));
    }

    /**
     * Leaves msgId null and stores time exactly as given, without adding SERVER_TIME_OFFSET as
     * setCreateTime does.
     */
    public DmMessage(String uniqueKey, int source, int bodyType, String body, String sender, String senderName
            , int status, int read, long time) {
        super();
        this.uniqueKey = uniqueKey;
        this.source = source;
        this.bodyType = bodyType;
        this.body = body;
        this.senderName = senderName;
        this.sender = sender;
        this.status = status;
        this.read = read;
        this.createTime = time;
    }

    public DmMessage(String msgId, String uniqueKey, int source, int bodyType, String body, String sender, String senderName
            , int status, int read, long time) {
        super();
        this.msgId = msgId;
        this.uniqueKey = uniqueKey;
        this.source = source;
        this.bodyType = bodyType;
        this.body = body;
        this.senderName = senderName;
        this.sender = sender;
        this.status = status;
        this.read = read;
        this.createTime = time;
    }

    public DmMessage(String uniqueKey, int source, int bodyType, String body, String sender, String senderName
            , int status, int read, long time, String localPath) {
        this(uniqueKey, source, bodyType, body, sender, senderName, status, read, time);
        this.localPath = localPath;
    }

    /**
     * Parses once and caches the result. Text returns the body string itself, and file or
     * online-video messages return a FileBody decoded from the JSON body. TYPE_PIC and unknown
     * types return null, which is not cached. Later changes to body or bodyType are not reflected
     * once a value is cached.
     */
    public Object getExtra() {
        if (extra != null) {
            return extra;
        }
        switch (bodyType) {
            case TYPE_TEXT:
                extra = body;
                break;
            case TYPE_FILE:
            case TYPE_ONLINE_VIDEO:
                extra = new FileBody(body);
                break;
            default:
                break;
        }
        return extra;
    }

    /**
     * Adds the shared offset to the given time: 5000 with an offset of 200 stores 5200.
     */
    public void setCreateTime(long time) {
        createTime = SERVER_TIME_OFFSET + time;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Omits _id so the database assigns it. The keys match those read by the Cursor constructor,
     * so a written row can be loaded back.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", msgId);
        cv.put("unique_key", uniqueKey);
        cv.put("source", source);
        cv.put("body_type", bodyType);
        cv.put("body", body);
        cv.put("sender", sender);
        cv.put("sender_name", senderName);
        cv.put("status", status);
        cv.put("read", read);
        cv.put("create_at", createTime);
        cv.put("local_path", localPath);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(uniqueKey);
        dest.writeInt(source);
        dest.writeInt(bodyType);
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(senderName);
        dest.writeInt(status);
        dest.writeInt(read);
        dest.writeLong(createTime);
        dest.writeString(localPath);
    }

    public static final Creator<DmMessage> CREATOR = new Creator<DmMessage>() {

        @Override
        public DmMessage createFromParcel(Parcel source) {
            return new DmMessage(source);
        }

        @Override
        public DmMessage[] newArray(int size) {
            return new DmMessage[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side scrambles
     * every later field.
     */
    private DmMessage(Parcel source) {
        msgId = source.readString();
        uniqueKey = source.readString();
        this.source = source.readInt();
        bodyType = source.readInt();
        body = source.readString();
        sender = source.readString();
        senderName = source.readString();
        status = source.readInt();
        read = source.readInt();
        createTime = source.readLong();
        localPath = source.readString();
    }

    /**
     * Builds an outgoing text message from the current account. It is marked READED and
     * STATUS_DEFAULT, and its time is now plus the server offset.
     */
    public static DmMessage newTextMessage(String uniqueKey, int source, String body) {
        return new DmMessage(uniqueKey, source, DmMessage.TYPE_TEXT, body, AccountManager
                .getUserId(), AccountManager.getProfileName(), DmMessage.STATUS_DEFAULT,
                DmMessage.READED, System.currentTimeMillis() + SERVER_TIME_OFFSET);
    }

    /**
     * Stores file.toJson() as the body, which getExtra later decodes back into a FileBody because
     * the type is TYPE_FILE.
     */
    public static DmMessage newFileMessage(String uniqueKey, int source, FileBody file) {
        return new DmMessage(uniqueKey, source, DmMessage.TYPE_FILE, file.toJson(), AccountManager
                .getUserId(), AccountManager.getProfileName(), DmMessage.STATUS_DEFAULT,
                DmMessage.READED, System.currentTimeMillis() + SERVER_TIME_OFFSET);
    }

}
