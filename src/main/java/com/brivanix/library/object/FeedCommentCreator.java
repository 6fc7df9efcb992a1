package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a DmFeedComment back in the order DmFeedComment.writeToParcel writes it.
 */
final class FeedCommentCreator implements Parcelable.Creator<DmFeedComment> {
	@Override
	public DmFeedComment createFromParcel(Parcel source) {
		DmFeedComment comment = new DmFeedComment();
		comment.userId = source.readString();
		comment.userName = source.readString();
		comment.text = source.readString();
		comment.createTime = source.readLong();
		return comment;
	}

	@Override
	public DmFeedComment[] newArray(int size) {
		return new DmFeedComment[size];
	}
}
