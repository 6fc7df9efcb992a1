package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One incoming message as the xmpp service and the notification poll hand it on to
 * MessageProcessService. Only the fields that DmMsgCreator reads travel through a parcel; the
 * others are used before the broadcast.
 */
public class DmMsg implements Parcelable {

    public static final Parcelable.Creator<DmMsg> CREATOR = new DmMsgCreator();

    public String from;
    public String to;
    /**
     * The message payload: the xmpp body, or the "m" text of a polled notification.
     */
    public String content;
    public long time;
    public boolean isRead;
    public int state;
    public String msgId;
    /**
     * -1 means the type is read from the content by MessageDispatcher.
     */
    public int msgType = -1;

    /**
     * Not parcelled: read by the xmpp service before the broadcast.
     */
    public long timestamp;
    public boolean isGroup;
    public String packetId;
    public int pushType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order that DmMsgCreator.readMsg reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(state);
        dest.writeString(msgId);
        dest.writeInt(msgType);
    }
}
