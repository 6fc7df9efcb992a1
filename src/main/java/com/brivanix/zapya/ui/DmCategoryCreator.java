package com.brivanix.zapya.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DmCategory back in the order writeToParcel wrote it: type, index, extra, count. The
 * count goes in as the flags, which restores visibility from it.
 */
class DmCategoryCreator implements Parcelable.Creator<DmCategory> {

	@Override
	public DmCategory createFromParcel(Parcel source) {
		String type = source.readString();
		int index = source.readInt();
		String extra = source.readString();
		int count = source.readInt();
		return new DmCategory(type, index, extra, count);
	}

	@Override
	public DmCategory[] newArray(int size) {
		return new DmCategory[size];
	}
}
