package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a DmMessage from the fields that DmMessage.writeToParcel writes, in the same order.
 */
final class MessageCreator implements Parcelable.Creator<DmMessage> {
	@Override
	public DmMessage createFromParcel(Parcel source) {
		DmMessage message = new DmMessage();
		message.messageId = source.readLong();
		message.type = source.readInt();
		message.fromUser = source.readString();
		message.resource = source.readString();
		message.name = source.readString();
		message.status = source.readInt();
		message.direction = source.readInt();
		message.content = source.readString();
		message.date = source.readLong();
		message.flag = source.readInt();
		message.localInfo = source.readString();
		message.localPath = source.readString();
		return message;
	}

	@Override
	public DmMessage[] newArray(int size) {
		return new DmMessage[size];
	}
}
