package com.brivanix.zapya.friend.official;

/**
 * The built-in service account ("1002"), which sends the app's own messages.
 */
public final class ServiceAccount {
    public static final String ID = "1002";
    public static final String NAME = "Service";

    private ServiceAccount() {
    }
}
