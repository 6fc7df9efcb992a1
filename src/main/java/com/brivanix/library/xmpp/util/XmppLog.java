/*
 * Wraps android.util.Log so that every line goes out under one shared tag. Each line carries the
 * thread id, the calling class and method, and the caller's tag in braces. Every level method
 * builds its text through formatMessage. Only verbose is gated, by DEBUG_ENABLED, which comes from
 * Log.isLoggable at class load and again in setTag.
 */
package com.brivanix.library.xmpp.util;

import android.util.Log;

import java.util.Locale;

public class XmppLog {

    public static String TAG = "XmppLog";
    public static boolean DEBUG_ENABLED = Log.isLoggable(TAG, Log.VERBOSE);

    public static void setTag(String tag) {
        // Logged before TAG changes, so this line appears under the old tag. The arguments land as
        // the braced tag and the message, for example "{Changing log tag to %s} Chat".
        XmppLog.debug("Changing log tag to %s", tag);
        TAG = tag;
        DEBUG_ENABLED = Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void verbose(String tag, Object msg, Object... args) {
        if (DEBUG_ENABLED) {
            Log.v(TAG, formatMessage(tag, msg, args));
        }
    }

    public static void info(String tag, Object msg, Object... args) {
        Log.i(TAG, formatMessage(tag, msg, args));
    }

    public static void debug(String tag, Object msg, Object... args) {
        Log.d(TAG, formatMessage(tag, msg, args));
    }

    public static void warn(String tag, Object msg, Object... args) {
        Log.w(TAG, formatMessage(tag, msg, args));
    }

    public static void error(String tag, Object msg, Object... args) {
        Log.e(TAG, formatMessage(tag, msg, args));
    }

    public static void errorWithThrowable(String tag, Throwable throwable, Object msg, Object... args) {
        Log.e(TAG, formatMessage(tag, msg, args), throwable);
    }

    public static void wtf(String tag, Object msg, Object... args) {
        Log.wtf(TAG, formatMessage(tag, msg, args));
    }

    public static void wtfWithThrowable(String tag, Throwable throwable, Object msg, Object... args) {
        Log.wtf(TAG, formatMessage(tag, msg, args), throwable);
    }

    /**
     * Calling error("Net", "failed", 3) from Foo$Bar.run on thread 12 gives "[12] (Bar.run) {Net}
     * failed, 3".
     */
    private static String formatMessage(String tag, Object msg, Object... args) {
        StringBuilder string = new StringBuilder();

        // Message tag
        string.append("{");
        string.append(tag);
        string.append("} ");

        // Message body
        string.append(msg);
        for (Object arg : args) {
            string.append(", ");
            string.append(arg);
        }

        String message = string.toString();
        String callerStack = "<unknown>";

        StackTraceElement[] stack = (new Throwable()).fillInStackTrace().getStackTrace();
        // Frames 0 and 1 are inside this class. The loop skips any further XmppLog frames and
        // keeps the first outside caller, cutting the package and any outer class before '$'. If
        // no such frame is found, the caller stays <unknown>.
        for (int i = 2; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(XmppLog.class.getName())) {
                String className = stack[i].getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                className = className.substring(className.lastIndexOf('$') + 1) + "." + stack[i].getMethodName();
                callerStack = className;
                break;
            }
        }
        // The built message is passed as an argument, so percent signs in it are not read as
        // format specifiers.
        return String.format(Locale.US,  "[%d] (%s) %s", Thread.currentThread().getId(), callerStack, message);
    }
}
