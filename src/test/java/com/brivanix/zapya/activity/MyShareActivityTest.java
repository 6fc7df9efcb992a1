package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alice's two shares are listed from the server with their count; withdrawing the first from its
 * menu removes it from the list and from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    @Test
    public void sharesAreListedAndWithdrawn() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            JSONArray shares = new JSONArray()
                    .put(new JSONObject().put("id", "701").put("type", 1).put("title", "garden.jpg")
                            .put("path", "/sdcard/garden.jpg").put("gains", 3))
                    .put(new JSONObject().put("id", "702").put("type", 2).put("title", "song.mp3")
                            .put("path", "/sdcard/song.mp3").put("gains", 1));
            server.getStore().seed(new JSONObject().put("shares", new JSONObject().put("10001", shares)));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            MyShareActivity activity = Robolectric.buildActivity(MyShareActivity.class).setup().get();
            for (int i = 0; i < 100 && !activity.loadFinish; i++) {
                StartApp.idle(50);
            }
            ListView rows = activity.resListView;
            assertEquals(2, activity.shareRes.size());
            assertEquals("garden.jpg", activity.adapter.getItem(0).getTitle());
            assertEquals(activity.getString(R.string.share_total_num_fmt, 2), activity.totalNum.getText().toString());

            rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            menu.performItemClick(menu, 0, 0);
            for (int i = 0; i < 100 && activity.shareRes.size() > 1; i++) {
                StartApp.idle(50);
            }
            assertEquals("song.mp3", activity.adapter.getItem(0).getTitle());
            assertEquals(activity.getString(R.string.share_total_num_fmt, 1), activity.totalNum.getText().toString());
            assertEquals(1, ProfileManager.getInstance().fetchShareCursor("10001").stats.totalCount);
        } finally {
            StartApp.stopServer(server);
        }
    }
}
