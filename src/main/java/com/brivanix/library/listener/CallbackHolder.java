/*
 * Keeps one process-wide ParseCallback in a static field. Setting it replaces the previous
 * callback, and getCallback returns null until one is set.
 */
package com.brivanix.library.listener;

public class CallbackHolder {
    private static ParseCallback callback;

    public static void setCallback(ParseCallback parseCallback) {
        callback = parseCallback;
    }

    public static ParseCallback getCallback() {
        return callback;
    }
}
