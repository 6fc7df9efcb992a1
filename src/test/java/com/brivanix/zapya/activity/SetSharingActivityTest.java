package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.api.TrendsApi;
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
 * After registering, a new user sees the trends that registration fetched from the server: the
 * latest share (Carol's) with her name and its file, and the summary row.
 */
@RunWith(RobolectricTestRunner.class)
public class SetSharingActivityTest {

    @Test
    public void trendsAreShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject()
                    .put("users", new JSONArray().put(new JSONObject().put("_id", "10003").put("ph", "13800000003")
                            .put("dn", TextCodec.encodeText("Carol"))))
                    .put("shares", new JSONObject().put("10003", new JSONArray().put(new JSONObject().put("id", "701")
                            .put("type", 1).put("name", "garden.jpg").put("ct", System.currentTimeMillis())))));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetSharingActivity.class)
                    .putExtra("trends", TrendsApi.fetchTrends());
            SetSharingActivity activity = Robolectric.buildActivity(SetSharingActivity.class, intent).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lvShare);
            for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(2, list.getCount());
            assertEquals("Carol", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
