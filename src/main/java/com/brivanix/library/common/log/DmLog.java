package com.brivanix.library.common.log;

import com.brivanix.library.common.util.DebugLog;

/**
 * The name under which the connection and older screens log. It hands everything on to
 * {@link DebugLog}, adding the short level names those callers use.
 */
public class DmLog extends DebugLog {

    public static void d(String tag, String text) {
        debug(tag, text);
    }

    public static void w(String tag, String text) {
        warn(tag, text);
    }

    public static void e(String tag, String text) {
        error(tag, text);
    }

    public static void e(String tag, String text, Exception e) {
        errorWithException(tag, text, e);
    }

    public static void logException(String tag, String text, Exception e) {
        errorWithException(tag, text, e);
    }
}
