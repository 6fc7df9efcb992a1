package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DmFeedRes back in the order DmFeedRes.writeToParcel writes it.
 */
final class FeedResCreator implements Parcelable.Creator<DmFeedRes> {
	@Override
	public DmFeedRes createFromParcel(Parcel source) {
		DmFeedRes res = new DmFeedRes();
		res.resId = source.readLong();
		res.category = source.readInt();
		res.size = source.readLong();
		res.name = source.readString();
		res.thumbs = source.createStringArray();
		res.urls = source.createStringArray();
		res.backupUrls = source.createStringArray();
		res.channel = source.readString();
		res.snippet = source.readString();
		res.playType = source.readInt();
		return res;
	}

	@Override
	public DmFeedRes[] newArray(int size) {
		return new DmFeedRes[size];
	}
}
