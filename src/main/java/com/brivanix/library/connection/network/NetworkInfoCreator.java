package com.brivanix.library.connection.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the values in the order DmNetworkInfo.writeToParcel writes them; the parsed fields are
 * rebuilt from the SSID by the constructor.
 */
class NetworkInfoCreator implements Parcelable.Creator<DmNetworkInfo> {

	@Override
	public DmNetworkInfo createFromParcel(Parcel source) {
		return new DmNetworkInfo(source.readString(), source.readString(), source.readString(),
				source.readString(), source.readString(), source.readInt(), source.readInt());
	}

	@Override
	public DmNetworkInfo[] newArray(int size) {
		return new DmNetworkInfo[size];
	}
}
