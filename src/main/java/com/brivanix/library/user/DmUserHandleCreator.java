package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DmUserHandle back in the order writeToParcel writes it.
 */
class DmUserHandleCreator implements Parcelable.Creator<DmUserHandle> {

	@Override
	public DmUserHandle createFromParcel(Parcel source) {
		DmUserProfile profile = source.readParcelable(DmUserProfile.class.getClassLoader());
		DmUserHandle handle = new DmUserHandle(profile);
		handle.setIpAddr(source.readString());
		handle.setRole(DmUserHandle.ConnectionRole.values()[source.readInt()]);
		handle.setOrigin(source.readInt() == 0 ? DmUserHandle.Origin.ME : DmUserHandle.Origin.OTHER);
		handle.setLevel(source.readInt());
		handle.setFlags(source.readInt());
		handle.setAvatar(source.readString());
		handle.setHttpPort(source.readInt());
		return handle;
	}

	@Override
	public DmUserHandle[] newArray(int size) {
		return new DmUserHandle[size];
	}
}
