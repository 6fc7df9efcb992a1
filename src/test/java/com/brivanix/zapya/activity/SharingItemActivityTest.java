package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice opens her shared picture as her share list does: it shows its name and counts, and the
 * users who took it (Bob) and who want it (Carol) from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingItemActivityTest {

    @Test
    public void shareAndItsUsersAreShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            JSONObject share = new JSONObject().put("id", "701").put("type", 1).put("name", "garden.jpg")
                    .put("path", "/sdcard/garden.jpg").put("gains", 1).put("wants", 1)
                    .put("gainers", new JSONArray().put("10002")).put("wanters", new JSONArray().put("10003"));
            SharingItemActivity activity = open(server, share);
            ViewGroup gains = (ViewGroup) activity.findViewById(R.id.gains_users);
            ViewGroup wants = (ViewGroup) activity.findViewById(R.id.wants_users);
            for (int i = 0; i < 100 && (gains.getChildCount() == 0 || wants.getChildCount() == 0); i++) {
                StartApp.idle(50);
            }
            assertEquals("garden.jpg", text(activity.findViewById(R.id.file_name)));
            assertEquals(activity.getString(R.string.gains_summary_fmt, 1), text(activity.findViewById(R.id.gains_text)));
            assertEquals("10002", text(gains.findViewById(R.id.user_name)));
            assertEquals("10003", text(wants.findViewById(R.id.user_name)));
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void moreShowsTheNextGainsUsers() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            JSONArray gainers = new JSONArray();
            for (int i = 0; i < 40; i++) {
                gainers.put(String.valueOf(20000 + i));
            }
            JSONObject share = new JSONObject().put("id", "702").put("type", 1).put("name", "garden.jpg")
                    .put("path", "/sdcard/garden.jpg").put("gains", 40).put("wants", 0).put("gainers", gainers);
            SharingItemActivity activity = open(server, share);
            ViewGroup gains = (ViewGroup) activity.findViewById(R.id.gains_users);
            for (int i = 0; i < 100 && names(gains).isEmpty(); i++) {
                StartApp.idle(50);
            }
            int firstPage = names(gains).size();
            activity.findViewById(R.id.show_more_gains_users).performClick();
            for (int i = 0; i < 100 && names(gains).size() == firstPage; i++) {
                StartApp.idle(50);
            }
            List<String> shown = names(gains);
            assertEquals(2 * firstPage, shown.size());
            for (int i = 0; i < shown.size(); i++) {
                assertEquals(String.valueOf(20000 + i), shown.get(i));
            }
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** Alice (10001) signed in, on her share as the server keeps it. */
    private static SharingItemActivity open(LocalApiServer server, JSONObject share) throws Exception {
        server.getStore().seed(new JSONObject().put("shares", new JSONObject().put("10001", new JSONArray().put(share))));
        AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingItemActivity.class)
                .putExtra("shareJson", share.toString()).putExtra("userId", "10001");
        return Robolectric.buildActivity(SharingItemActivity.class, intent).setup().get();
    }

    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++) {
                names.add(text(row.getChildAt(k).findViewById(R.id.user_name)));
            }
        }
        return names;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
