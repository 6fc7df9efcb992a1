/*
 * Stand-in for the Sina Weibo SDK error type.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
