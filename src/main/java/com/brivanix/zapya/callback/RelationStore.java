package com.brivanix.zapya.callback;

import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;

import java.util.List;

/**
 * Holds the relations and fan counts that the profile lists change, by user or album id:
 * getRoomState and isRoomJoined read the relation, getRoomTime and isBanned the fan count.
 */
public interface RelationStore {

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putMessages(List<UserInfo> infos);

    int getRoomState(String key);

    boolean isRoomJoined(String roomId);

    boolean isBanned(String roomOwnerId);

    long getRoomTime(String roomId);

    void putRoomOps(List<FeedEntry> msgFromMsgDb);
}
