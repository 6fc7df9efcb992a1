package com.brivanix.zapya.valueobject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a FeedItem back in the order FeedItem.writeToParcel writes it.
 */
final class FeedItemCreator implements Parcelable.Creator<FeedItem> {
    @Override
    public FeedItem createFromParcel(Parcel source) {
        FeedItem item = new FeedItem();
        item.feedType = source.readString();
        item.title = source.readString();
        item.target = source.readString();
        item.timestamp = source.readLong();
        item.state = source.readInt();
        item.count = source.readInt();
        item.enabled = source.readInt();
        return item;
    }

    @Override
    public FeedItem[] newArray(int size) {
        return new FeedItem[size];
    }
}
