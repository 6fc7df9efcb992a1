package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DmFeed back in the order DmFeed.writeToParcel writes it.
 */
final class FeedCreator implements Parcelable.Creator<DmFeed> {
	@Override
	public DmFeed createFromParcel(Parcel source) {
		DmFeed feed = new DmFeed();
		feed.originId = source.readLong();
		feed.originUserId = source.readString();
		feed.originName = source.readString();
		feed.parentId = source.readLong();
		feed.parentUserId = source.readString();
		feed.parentName = source.readString();
		feed.childId = source.readLong();
		feed.childUserId = source.readString();
		feed.childName = source.readString();

		feed.userId = source.readString();
		feed.userName = source.readString();
		feed.feedId = source.readLong();
		feed.createTime = source.readLong();
		feed.type = source.readInt();
		feed.goodCount = source.readInt();
		feed.favCount = source.readInt();
		feed.mentions = source.createStringArray();
		feed.receivers = source.createStringArray();
		feed.webPageUrl = source.readString();
		ClassLoader loader = DmFeed.class.getClassLoader();
		feed.profile = source.readParcelable(loader);
		feed.res = source.readParcelable(loader);
		Parcelable[] comments = source.readParcelableArray(loader);
		feed.comments = new DmFeedComment[comments == null ? 0 : comments.length];
		for (int i = 0; i < feed.comments.length; i++) {
			feed.comments[i] = (DmFeedComment) comments[i];
		}
		return feed;
	}

	@Override
	public DmFeed[] newArray(int size) {
		return new DmFeed[size];
	}
}
