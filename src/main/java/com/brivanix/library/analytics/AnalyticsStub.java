/*
 * Static hooks with empty bodies: start, stop, flush and enable do nothing, and the version getter
 * returns a constant.
 */
package com.brivanix.library.analytics;

public class AnalyticsStub {

    public static void start() {
    }

    public static void stop() {
    }

    public static void flushQueue() {
    }

    public static void setEnabled(boolean enabled) {

    }

    public static String getVersionName() {
        return "";
    }
}
