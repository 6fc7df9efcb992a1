package com.brivanix.zapya.callback;

import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;

import java.util.List;

/**
 * Stores room state by key; lookups go by key or room id, and bans by owner id.
 */
public interface RoomStateStore {

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putMessages(List<UserInfo> infos);

    int getRoomState(String key);

    boolean isRoomJoined(String roomId);

    boolean isBanned(String roomOwnerId);

    long getRoomTime(String roomId);

    void putRoomOps(List<FeedEntry> msgFromMsgDb);
}
