/*
 * Thin static facade over the Umeng MobclickAgent SDK that holds no state of its own. Each method
 * forwards its arguments unchanged to one MobclickAgent call and returns what that call returns.
 * Suffixes such as WithLabel, WithMap or DurationValue only pick which MobclickAgent overload is
 * reached. Begin and end pairs for pages, timed events and key-value events are passed straight
 * through, and the wrapper does no pairing or checking, so matching them is left to callers.
 */
package com.brivanix.library.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;

public class UmengAnalytics {

    /**
     * Adds nothing to the SDK listener. It lets callers implement a type from this package, and
     * because it extends the SDK interface, an instance is accepted by MobclickAgent directly.
     */
    public interface OnlineConfigListener extends UmengOnlineConfigureListener{

    }

    public static void setOnlineConfigureListener(OnlineConfigListener listener) {
        MobclickAgent
                .setOnlineConfigureListener(listener);
    }

    public static void onPageStart(String appName) {
        MobclickAgent.onPageStart(appName);
    }

    public static void onPageEnd(String appName) {
        MobclickAgent.onPageEnd(appName);
    }

    public static void setDebugMode(boolean enable) {
        MobclickAgent.setDebugMode(enable);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * Same as onResume, but routes to the three-argument overload that also takes an app key and a
     * channel.
     */
    public static void onResumeWithAppKey(Context context, String key,
            String channel) {
        MobclickAgent.onResume(context, key, channel);
    }

    public static void reportErrorMessage(Context context, String message) {
        MobclickAgent.reportError(context, message);
    }

    public static void reportException(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    public static void flush(Context context) {
        MobclickAgent.flush(context);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The suffix only selects the overload: this one reaches onEvent(context, id, int), while the
     * label, map and label-value variants around it reach the other onEvent overloads.
     */
    public static void onEventWithValue(Context context, String eventId, int value) {
        MobclickAgent.onEvent(context, eventId, value);
    }

    public static void onEventWithLabelValue(Context context, String eventId,
            String label, int value) {
        MobclickAgent.onEvent(context, eventId, label, value);
    }

    public static void onEventWithLabel(Context context, String eventId,
            String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEventWithMap(Context context, String eventId,
            HashMap<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Duration variants pass a duration the caller already measured in one call, unlike the
     * onEventBegin and onEventEnd pair below.
     */
    public static void onEventDurationValue(Context context, String eventId,
            long duration) {
        MobclickAgent.onEventDuration(context, eventId, duration);
    }

    public static void onEventDurationLabel(Context context, String eventId,
            String label, long duration) {
        MobclickAgent.onEventDuration(context, eventId, label, duration);
    }

    public static void onEventDurationMap(Context context, String eventId,
            HashMap<String, String> map, long duration) {
        MobclickAgent.onEventDuration(context, eventId, map, duration);
    }

    public static void onEventBegin(Context context, String eventId) {
        MobclickAgent.onEventBegin(context, eventId);
    }

    public static void onEventBeginWithLabel(Context context, String eventId,
            String label) {
        MobclickAgent.onEventBegin(context, eventId, label);
    }

    /**
     * The lable argument goes to the SDK as the event label, in the same position where
     * onEventBeginWithLabel passes its label.
     */
    public static void onEventEnd(Context context, String eventId,
            String lable) {
        MobclickAgent.onEventEnd(context, eventId, lable);
    }

    public static void onKVEventBegin(Context context, String eventId,
            HashMap<String, String> m, String label) {
        MobclickAgent.onKVEventBegin(context, eventId, m, label);
    }

    public static void onKVEventEnd(Context context, String eventId,
            String label) {
        MobclickAgent.onKVEventEnd(context, eventId, label);
    }

    /**
     * Returns the SDK's value for the key as is; no default or null handling is applied here.
     */
    public static String getConfigParams(Context context, String key) {
        return MobclickAgent.getConfigParams(context, key);
    }

    /**
     * Variant of updateOnlineConfig below that also passes an app key and a channel to the SDK.
     */
    public static void updateOnlineConfigWithKey(Context context,
            String appKey, String channel) {
        MobclickAgent.updateOnlineConfig(context, appKey, channel);
    }

    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
