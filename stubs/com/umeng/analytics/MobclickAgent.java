/*
 * Stand-in for the Umeng analytics SDK entry point (com.umeng.analytics.MobclickAgent).
 * Only the members the app calls. Nothing is recorded or sent anywhere; no online configuration
 * is ever fetched, so getConfigParams answers "" as the SDK does before a configuration arrived.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void updateOnlineConfig(Context context, String appKey, String channel) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onResume(Context context, String appKey, String channel) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, int count) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
    }

    public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String label) {
    }

    public static void onKVEventEnd(Context context, String eventId, String label) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void flush(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
