/*
 * Stand-in for the Sina Weibo Android SDK 2.x entry point. The app key and redirect URL it is
 * given are not used: the stand-in contacts no Weibo service.
 */
package com.weibo.sdk.android;

public class Weibo {

    private static Weibo instance;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }
}
