package com.brivanix.library.sns;

/**
 * A friend on a social network: the id there, the nickname and, for friends already bound on the
 * server, the zone (the app user id the friend is bound to).
 */
public class UserProfile {
    public String snsId;
    public String nick;
    public String zone;

    public UserProfile() {
    }

    public UserProfile(String snsId, String nick) {
        this.snsId = snsId;
        this.nick = nick;
    }
}
