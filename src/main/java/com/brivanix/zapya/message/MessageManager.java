package com.brivanix.zapya.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;

import java.util.ArrayList;
import java.util.List;

/**
 * Message state kept for the fans screen.
 */
public class MessageManager {

    /**
     * The ids of the fans that NewFansNotification reported since the fans screen was last opened,
     * oldest first. Reading them clears them.
     */
    public static List<String> getNewFans() {
        SharedPreferences prefs = GlobalState.getContext().getSharedPreferences(
                String.format("new_fans_%s", AccountManager.getUserId()), Context.MODE_PRIVATE);
        List<String> fans = new ArrayList<String>();
        String ids = prefs.getString("new_fans_ids", "");
        for (String id : ids.split(",")) {
            if (id.length() > 0) {
                fans.add(id);
            }
        }
        prefs.edit().remove("new_fans_ids").commit();
        return fans;
    }
}
