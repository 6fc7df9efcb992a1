package com.brivanix.zapya.callback;

import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;

import java.util.List;

/**
 * Holds the relations and fan counts that the profile lists change, by user or album id:
 * getRelation and hasRelation read the relation, getFansNum and hasFansNum the fan count.
 */
public interface RelationStore {

    void putLong(String key, long value);

    void putInt(String key, int value);

    void refreshFromUsers(List<UserInfo> infos);

    int getRelation(String key);

    boolean hasRelation(String key);

    boolean hasFansNum(String key);

    long getFansNum(String key);

    void refreshFromFeedEntries(List<FeedEntry> entries);
}
