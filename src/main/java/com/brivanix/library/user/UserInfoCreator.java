package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a UserInfo back in the order writeToParcel writes it.
 */
class UserInfoCreator implements Parcelable.Creator<UserInfo> {

	@Override
	public UserInfo createFromParcel(Parcel source) {
		UserInfo info = new UserInfo();
		info.userId = source.readString();
		info.nickName = source.readString();
		info.bssid = source.readString();
		info.bssidShort = source.readString();
		info.network = source.readString();
		info.kind = source.readInt();
		info.share = source.readInt();
		info.visible = Boolean.parseBoolean(source.readString());
		info.attributes = source.readString();
		ClassLoader loader = UserInfo.class.getClassLoader();
		info.wlanUser = source.readParcelable(loader);
		info.sideUser = source.readParcelable(loader);
		source.readList(info.tags, loader);
		info.ssid = source.readString();
		return info;
	}

	@Override
	public UserInfo[] newArray(int size) {
		return new UserInfo[size];
	}
}
