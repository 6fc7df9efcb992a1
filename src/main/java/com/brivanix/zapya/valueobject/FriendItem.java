package com.brivanix.zapya.valueobject;

import com.brivanix.library.user.DmProfileV2;

/**
 * One row of the friend list: a followed user with its profile (null until known), the name and
 * introduction shown, the pinyin sort key, and how the user is connected (its kind: 8 nearby,
 * 6 wifi, 7 hotspot, 100 none; negative for the built-in accounts).
 */
public class FriendItem {
    public String userId;
    public DmProfileV2 profile;
    public String nickName;
    public String intro;
    public String gender;
    public String sortKey;
    public int kind;
}
