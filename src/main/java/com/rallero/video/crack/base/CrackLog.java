package com.rallero.video.crack.base;

import android.util.Log;

public class CrackLog {

    public static String getThreadTag() {
        // Outside debug mode, messages get no thread prefix.
        String result = "";
        if (CrackConfig.debug) {
            result = "[" + Thread.currentThread().getName() + "-"
                    + Thread.currentThread().getId() + "]";
        }
        return result;
    }

    public static void error(String tag, String message) {
        Log.e(tag, getThreadTag() + message);
    }

    public static void error(String tag, String message, Exception ex) {
        // if not debug, it won't report donald exception
        if (CrackConfig.debug || !"Donald".equals(tag)) {
            Log.e(tag, getThreadTag() + message, ex);
        }
    }

    public static void warn(String tag, String message, Exception ex) {
        // if not debug, it won't report donald exception
        if (CrackConfig.debug || !"Donald".equals(tag)) {
            Log.w(tag, getThreadTag() + message, ex);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, getThreadTag() + message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, getThreadTag() + message);
    }

    /**
     * Debug and verbose output need CrackConfig.debug. Error, warn and info always log.
     */
    public static void debug(String tag, String message) {
        if (CrackConfig.debug) {
            Log.d(tag, getThreadTag() + message);
        }
    }

    public static void verbose(String tag, String message) {
        if (CrackConfig.debug) {
            Log.v(tag, getThreadTag() + message);
        }
    }

    /**
     * append stack trace to the given log message and print the whole string
     * directly. By default, the logtype is "v"
     *
     * @param tag
     *            log tag
     * @param message
     *            log message
     */
    public static void logStackTrace(String tag, String message) {
        StringBuilder builder = new StringBuilder(message + " stacktrace:\n");
        // The trace also lists this method's own frame.
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        for (StackTraceElement each : elems) {
            builder.append("    " + each + "\n");
        }
        // This logs whatever the debug flag says.
        Log.v(tag, builder.toString());
    }
}
