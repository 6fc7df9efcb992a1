package com.brivanix.library.user;

/**
 * One user who took the user's shares, and how many.
 */
public class TradeRecord {
    public String userId;
    public int count;

    public TradeRecord(String userId, int count) {
        this.userId = userId;
        this.count = count;
    }
}
