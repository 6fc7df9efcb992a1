package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group-chat room operation ("invite", "kickme", "joined", "left", "kick", "destroy") that
 * the xmpp service hands on to MessageProcessService.
 */
public class DmRoomOp implements Parcelable {

    public static final Parcelable.Creator<DmRoomOp> CREATOR = new DmRoomOpCreator();

    public String roomId;
    public String userName;
    public String opType;
    public String extra;

    public DmRoomOp() {
    }

    public DmRoomOp(String roomId, String userName, String opType, String extra) {
        this.roomId = roomId;
        this.userName = userName;
        this.opType = opType;
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order that DmRoomOpCreator reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(opType);
        dest.writeString(userName);
        dest.writeString(extra);
    }
}
