/*
 * Rebuilds a DmMsg from a Parcel by reading eight values in a fixed order: three strings, a long
 * time, an int read flag, an int state, a string id and an int type. Whatever writes the parcel
 * must use the same order, or each later field is read from the wrong slot.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

final class DmMsgCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return readMsg(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createMsgArray(size);
	}

	public DmMsg readMsg(Parcel source) {
		DmMsg msg = new DmMsg();
		msg.from = source.readString();
		msg.to = source.readString();
		msg.content = source.readString();
		msg.time = source.readLong();
		// Only 1 means read; any other int gives false.
		msg.isRead = source.readInt() == 1 ? true : false;
		msg.state = source.readInt();
		msg.msgId = source.readString();
		msg.msgType = source.readInt();
		return msg;
	}

	public DmMsg[] createMsgArray(int size) {
		return new DmMsg[size];
	}
}
