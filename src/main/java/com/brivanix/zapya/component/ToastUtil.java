package com.brivanix.zapya.component;

import android.content.Context;

import com.brivanix.library.common.util.NetworkUtil;

/**
 * Short centred toasts for the screens. Without a context the application's context and one
 * shared toast are used (see {@link NetworkUtil#showToast(String)}), so a new text replaces the
 * one showing.
 */
public class ToastUtil {

    public static void show(int resId) {
        NetworkUtil.showToast(resId);
    }

    public static void show(String text) {
        NetworkUtil.showToast(text);
    }

    public static void show(Context context, int resId) {
        NetworkUtil.showToast(context, resId);
    }

    public static void show(Context context, String text) {
        NetworkUtil.showToast(context, text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
