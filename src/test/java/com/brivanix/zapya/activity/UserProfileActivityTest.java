package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.object.DmFeed;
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
 * Carol's page, opened by her id, takes her name from her profile on the server and lists her
 * feed below it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void profileAndFeedsAreShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject()
                    .put("users", new JSONArray().put(new JSONObject().put("_id", "10003").put("ph", "13800000003")
                            .put("dn", TextCodec.encodeText("Carol"))))
                    .put("feeds", new JSONArray().put(new JSONObject().put("_id", 801).put("zid", "10003").put("t", 1)
                            .put("c@", System.currentTimeMillis()).put("r", new JSONObject().put("n", "garden.mp4")))));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                    .putExtra(UserProfileActivity.EXTRA_USERID, "10003");
            UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
            ListView feeds = (ListView) activity.fragment.getView().findViewById(R.id.list);
            for (int i = 0; i < 100 && (activity.mProfile == null || feeds.getCount() <= feeds.getHeaderViewsCount()); i++) {
                StartApp.idle(50);
            }
            assertEquals("Carol", activity.title.getText().toString());
            assertEquals(feeds.getHeaderViewsCount() + 1, feeds.getCount() - feeds.getFooterViewsCount());
            assertEquals("garden.mp4", ((DmFeed) feeds.getItemAtPosition(feeds.getHeaderViewsCount())).res.name);
        } finally {
            StartApp.stopServer(server);
        }
    }
}
