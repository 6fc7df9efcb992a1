package com.brivanix.zapya.activity.ranking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.rank.HcInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ranking home lists the server's covers; its first (files) opens the file ranking, where the
 * garden picture that Alice and Bob both share (taken 5 times) ranks above Bob's song.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingHomeActivityTest {

    @Test
    public void fileRankingIsReachedAndListed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            JSONObject garden = new JSONObject().put("type", 1).put("name", "garden.jpg").put("fid", "f1");
            server.getStore().seed(new JSONObject().put("shares", new JSONObject()
                    .put("10001", new JSONArray().put(new JSONObject(garden.toString()).put("id", "701").put("gains", 3)))
                    .put("10002", new JSONArray().put(new JSONObject(garden.toString()).put("id", "702").put("gains", 2))
                            .put(new JSONObject().put("id", "703").put("type", 2).put("name", "song.mp3").put("gains", 4)))));
            RankingHomeActivity home = Robolectric.buildActivity(RankingHomeActivity.class).setup().get();
            LinearLayout covers = (LinearLayout) home.findViewById(R.id.ranking_list);
            for (int i = 0; i < 100 && covers.getChildCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(6, covers.getChildCount());
            covers.getChildAt(0).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(FileRankActivity.class.getName(), next.getComponent().getClassName());

            FileRankActivity files = Robolectric.buildActivity(FileRankActivity.class, next).setup().get();
            ListView list = (ListView) files.findViewById(R.id.listview);
            for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
                StartApp.idle(50);
            }
            HcInfo first = (HcInfo) list.getItemAtPosition(list.getHeaderViewsCount());
            assertEquals("garden.jpg", first.name);
            assertEquals(5, first.gains);
            assertEquals(2, first.count);
            assertEquals("song.mp3", ((HcInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).name);
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** With two ranked files the header's five thumbnail slots still load: the unused ones are hidden. */
    @Test
    public void shortFileRankingLoadsHeaderThumbs() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject().put("shares", new JSONObject()
                    .put("10001", new JSONArray().put(new JSONObject().put("id", "701").put("type", 1).put("name", "garden.jpg").put("gains", 3)))
                    .put("10002", new JSONArray().put(new JSONObject().put("id", "703").put("type", 2).put("name", "song.mp3").put("gains", 4)))));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileRankActivity.class).putExtra("coverInd", 0);
            FileRankActivity files = Robolectric.buildActivity(FileRankActivity.class, intent).setup().get();
            ListView list = (ListView) files.findViewById(R.id.listview);
            for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
                StartApp.idle(50);
            }
            View slot = list.getAdapter().getView(0, null, list).findViewById(R.id.fifth_thumb_cover);
            for (int i = 0; i < 100 && slot.getVisibility() == View.VISIBLE; i++) {
                StartApp.idle(50);
            }
            assertEquals(View.INVISIBLE, slot.getVisibility());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
