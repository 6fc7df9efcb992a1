package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.common.util.TextCodec;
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
 * A feed opened by its id (as notifications and links open it) is loaded from the server and
 * shows its poster, its file and how often it was taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    @Test
    public void feedIsLoadedAndShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject()
                    .put("users", new JSONArray().put(new JSONObject().put("_id", "10003").put("ph", "13800000003")
                            .put("dn", TextCodec.encodeText("Carol"))))
                    .put("feeds", new JSONArray().put(new JSONObject().put("_id", 801).put("zid", "10003").put("t", 1)
                            .put("#g", 4).put("c@", System.currentTimeMillis())
                            .put("r", new JSONObject().put("n", "garden.mp4").put("cat", 3).put("s", 1048576)))));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                    .putExtra("feedId", 801L);
            FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && activity.feed == null; i++) {
                StartApp.idle(50);
            }
            assertEquals("Carol", text(activity, R.id.nick_name));
            assertEquals("garden.mp4", text(activity, R.id.file_name));
            assertEquals(activity.getString(R.string.attention_download, 4), text(activity, R.id.download));
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static String text(FeedDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
