package com.brivanix.zapya.friend.official;

/**
 * The built-in account ("1001") that recommends friends.
 */
public final class RecommendAccount {
    public static final String ID = "1001";
    public static final String NAME = "Recommended friends";

    private RecommendAccount() {
    }
}
