/*
 * Stand-in for the Umeng social SDK platform enum: the two platforms the app signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ
}
