package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the JSON text that DmWlanUser.writeToParcel writes.
 */
class DmWlanUserCreator implements Parcelable.Creator<DmWlanUser> {

	@Override
	public DmWlanUser createFromParcel(Parcel source) {
		return DmWlanUser.fromJsonString(source.readString());
	}

	@Override
	public DmWlanUser[] newArray(int size) {
		return new DmWlanUser[size];
	}
}
