package com.brivanix.library.connection.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the seven values in the order DmConnectionInfo.writeToParcel writes them.
 */
class ConnectionInfoCreator implements Parcelable.Creator<DmConnectionInfo> {

	@Override
	public DmConnectionInfo createFromParcel(Parcel source) {
		DmConnectionInfo info = new DmConnectionInfo(source.readInt(), source.readString(),
				source.readString(), source.readString());
		info.setCapabilities(source.readString());
		info.setLevel(source.readInt());
		info.setFrequency(source.readInt());
		return info;
	}

	@Override
	public DmConnectionInfo[] newArray(int size) {
		return new DmConnectionInfo[size];
	}
}
