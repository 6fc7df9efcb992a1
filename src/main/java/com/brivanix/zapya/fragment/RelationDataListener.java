package com.brivanix.zapya.fragment;

import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;
import com.brivanix.zapya.callback.RelationStore;

import java.util.List;

/**
 * Maps RelationStore onto the fragment's two maps, which share the same ids. mNewRelations holds
 * relation ints and mNewFansNums holds fan counts as longs.
 */
class RelationDataListener implements RelationStore {
    final ProfileFragment fragment;

    RelationDataListener(ProfileFragment profileFragment) {
        this.fragment=profileFragment;
    }

    @Override
    public void putInt(String key, int value) {
        this.fragment.mNewRelations.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        this.fragment.mNewFansNums.put(key, value);
    }

    /**
     * Only ids already in mNewRelations are refreshed. Users not already tracked are never added
     * here.
     */
    @Override
    public void refreshFromUsers(List<UserInfo> infos) {
        for (UserInfo e : infos) {
            if (this.fragment.mNewRelations.containsKey(e.id)) {
                this.fragment.mNewRelations.put(e.id, e.relation);
                this.fragment.mNewFansNums.put(e.id, Long.valueOf(e.fansNum));
            }
        }
    }

    @Override
    public void refreshFromFeedEntries(List<FeedEntry> entries) {
        for (FeedEntry e : entries) {
            // Type 1 entries carry user fields and type 2 entries carry album fields. Entries of
            // other types are ignored.
            if (e.type == 1) {
                if (this.fragment.mNewRelations.containsKey(e.userId)) {
                    this.fragment.mNewRelations.put(e.userId, e.userRelation);
                    this.fragment.mNewFansNums.put(e.userId, Long.valueOf(e.userSubsNum));
                }
            } else if (e.type == 2 && this.fragment.mNewRelations.containsKey(e.albumId)) {
                this.fragment.mNewRelations.put(e.albumId, e.albumRelation);
                this.fragment.mNewFansNums.put(e.albumId, Long.valueOf(e.albumSubsNum));
            }
        }
    }

    @Override
    public boolean hasRelation(String key) {
        return this.fragment.mNewRelations.containsKey(key);
    }

    /**
     * The key must be present, which hasRelation checks. Otherwise unboxing null throws
     * NullPointerException.
     */
    @Override
    public int getRelation(String key) {
        return this.fragment.mNewRelations.get(key).intValue();
    }

    @Override
    public boolean hasFansNum(String key) {
        return this.fragment.mNewFansNums.containsKey(key);
    }

    /**
     * The key must be present, which hasFansNum checks. Otherwise unboxing null throws
     * NullPointerException.
     */
    @Override
    public long getFansNum(String key) {
        return this.fragment.mNewFansNums.get(key).longValue();
    }
}
