package com.brivanix.library.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brivanix.library.common.a.GlobalState;

/**
 * The name the account and contact screens use for {@link NetworkUtil}; the few helpers they
 * call under other names hand on to it.
 */
public class CommonUtil extends NetworkUtil {

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    /**
     * The context the account manager is started with.
     */
    public static Context getAccountConfig() {
        return GlobalState.getContext();
    }

    public static Cursor queryContacts() {
        return queryContacts(null);
    }

    /**
     * Phone numbers of the contacts shown under this name, in the NUMBER column.
     */
    public static Cursor queryPhone(String name) {
        return GlobalState.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER}, Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
    }

    public static void showContextToast(Context context, int resId) {
        showToast(context, resId);
    }
}
