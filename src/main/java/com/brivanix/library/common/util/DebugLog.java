/*
 * Error, warn and info calls, and their aliases, each go to logcat and append a timestamped line
 * to one shared in-memory buffer. That buffer is capped by character count, and drainLogs returns
 * its lines and empties it. The debug and verbose bodies are empty, so debug, logDebug and the
 * one- and two-argument log calls record nothing. log with a throwable records at E level. Every
 * recording method ignores a null text.
 */
package com.brivanix.library.common.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper for log utility. Android's logcat is used as the backend. An
 * in-memory log buffer is also kept.
 */
public class DebugLog {

    /**
     * Counts characters, since each line is measured with String.length. That gives 262144
     * characters, and trimming brings the total down below 196608.
     */
    private static int MAX_BUFFER_SIZE = 1024 * 256;

    private static int TRIM_SIZE = MAX_BUFFER_SIZE * 3 / 4;

    /**
     * Only used while the logBuffer lock is held, which matters because SimpleDateFormat keeps
     * mutable state.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

    private static LinkedList<String> logBuffer = new LinkedList<String>();

    /**
     * Running character total of the lines in logBuffer. It is changed only while that lock is
     * held.
     */
    private static int bufferSize = 0;


    public static String getLogPath() {
        return "";
    }

    /**
     * Each line reads "time:/level/tag" followed by two tabs and the message. Trimming starts only
     * once the total reaches the cap, then drops the oldest lines until the total is under three
     * quarters. This way a full buffer is not trimmed again on every append.
     */
    private static void appendToBuffer(String level, String tag, String message) {
        synchronized (logBuffer) {
            StringBuffer sb = new StringBuffer();
            sb.append(TIME_FORMAT.format(new Date())).append(":/").append(level);
            sb.append("/").append(tag).append("\t\t").append(message);
            bufferSize += sb.length();
            logBuffer.addLast(sb.toString());
            if (bufferSize >= MAX_BUFFER_SIZE) {
                while (bufferSize >= TRIM_SIZE && !logBuffer.isEmpty()) {
                    String element = logBuffer.removeFirst();
                    bufferSize -= element.length();
                }
            }
        }
    }

    /**
     * Copies and clears under one lock, so a line added by another thread lands either in this
     * result or in the next drain. No line is lost or returned twice.
     */
    public static List<String> drainLogs() {
        synchronized (logBuffer) {
            List<String> copy = new ArrayList<String>(logBuffer.size());
            copy.addAll(logBuffer);
            logBuffer.clear();
            bufferSize = 0;
            return copy;
        }
    }

    public static void error(String tag, String text) {
        if (text != null) {
            appendToBuffer("E", tag, text);
            Log.e(tag, text);
        }
    }

    public static void errorWithException(String tag, String text, Exception e) {
        if (text != null) {
            appendToBuffer("E", tag, text);
            Log.e(tag, text, e);
        }
    }

    public static void warn(String tag, String text) {
        if (text != null) {
            appendToBuffer("W", tag, text);
            Log.w(tag, text);
        }
    }

    public static void warnWithThrowable(String tag, String text, Throwable e) {
        if (text != null) {
            appendToBuffer("W", tag, text);
            Log.w(tag, text, e);
        }
    }

    public static void info(String tag, String text) {
        if (text != null) {
            appendToBuffer("I", tag, text);
            Log.i(tag, text);
        }
    }

    /**
     * Intentionally empty, so every debug-level overload that delegates here discards its text.
     */
    public static void debug(String tag, String text) {
    }

    public static void verbose(String tag, String text) {
    }

    private static final String DEFAULT_TAG = "DebugLog";

    public static void debug(String text) {
        debug(DEFAULT_TAG, text);
    }

    public static void logDebug(String text) {
        debug(DEFAULT_TAG, text);
    }

    public static void log(String text) {
        debug(DEFAULT_TAG, text);
    }

    public static void log(String tag, String text) {
        debug(tag, text);
    }

    public static void log(String tag, String text, Throwable e) {
        if (text != null) {
            appendToBuffer("E", tag, text);
            Log.e(tag, text, e);
        }
    }

    public static void error(String tag, String text, Exception e) {
        errorWithException(tag, text, e);
    }

    public static void logError(String tag, String text) {
        error(tag, text);
    }

    public static void logError(String tag, String text, Exception e) {
        errorWithException(tag, text, e);
    }
}
