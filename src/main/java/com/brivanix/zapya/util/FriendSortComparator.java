package com.brivanix.zapya.util;

import com.brivanix.zapya.valueobject.FriendItem;

import java.util.Comparator;

/**
 * Orders friends by their sort key (the upper-case pinyin of the nickname). The built-in entries
 * carry "0" and so come first; a friend without a key goes last.
 */
public class FriendSortComparator implements Comparator<FriendItem> {

    @Override
    public int compare(FriendItem lhs, FriendItem rhs) {
        if (lhs.sortKey == null) {
            return rhs.sortKey == null ? 0 : 1;
        }
        if (rhs.sortKey == null) {
            return -1;
        }
        return lhs.sortKey.compareTo(rhs.sortKey);
    }
}
