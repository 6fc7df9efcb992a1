package com.brivanix.library.object;

/**
 * A featured user ("dana") of the hot or famous list, with its profile. Two entries are the same
 * user when their ids match.
 */
public class DanaUser {
    public String userId;
    public DmProfile profile;

    public DanaUser(String userId, DmProfile profile) {
        this.userId = userId;
        this.profile = profile;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DanaUser && userId != null && userId.equals(((DanaUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
