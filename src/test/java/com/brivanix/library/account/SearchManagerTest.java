package com.brivanix.library.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.zapya.StartApp;
import com.google.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A user search by name, as the invite screen sends it, against the local API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchManagerTest {

    @Test
    public void nameWithSpaceIsFound() throws Exception {
        LocalApiServer server = new LocalApiServer(new ApiStore("localhost", null));
        server.getStore().seed(new JSONObject().put("users", new JSONArray().put(new JSONObject().put("_id", "10009")
                .put("ph", "13800000009").put("zp", "tom123").put("dn", TextCodec.encodeText("Tom Lee")))));
        server.start(0);
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            GlobalState.initialize(app);
            RequestManager.init(app, app.getCacheDir());
            final List<List<SearchManager.UserItem>> answers = new ArrayList<List<SearchManager.UserItem>>();
            SearchManager.getInstance().searchUsers("Tom Lee", null, 20, 0,
                    new ParsedRequest.ResponseListener<List<SearchManager.UserItem>>() {
                        @Override
                        public void onSuccess(List<SearchManager.UserItem> result, String url, boolean isSoftError) {
                            answers.add(result);
                        }

                        @Override
                        public void onError(String url, VolleyError error) {
                            answers.add(new ArrayList<SearchManager.UserItem>());
                        }
                    });
            for (int i = 0; i < 200 && answers.isEmpty(); i++) {
                StartApp.idle(50);
            }
            assertEquals(1, answers.get(0).size());
            assertEquals("10009", answers.get(0).get(0).id);
        } finally {
            System.clearProperty("brivanix.api.url");
            server.stop();
        }
    }
}
