package com.brivanix.library.rank;

/**
 * A user who holds a ranked file; name is the user's id.
 */
public class HcUserItem {
    public String name;

    public HcUserItem(String name) {
        this.name = name;
    }
}
