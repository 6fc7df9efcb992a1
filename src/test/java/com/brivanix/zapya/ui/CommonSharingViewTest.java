package com.brivanix.zapya.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice's own page shows her share and her wish, not those of Bob, whom she follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSharingViewTest {

    @Test
    public void ownPageShowsOwnSharesAndWishes() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject()
                    .put("shares", new JSONObject()
                            .put("10001", new JSONArray().put(new JSONObject().put("id", "701").put("type", 1).put("name", "garden.jpg")))
                            .put("10002", new JSONArray().put(new JSONObject().put("id", "702").put("type", 1).put("name", "rice.jpg"))))
                    .put("wishes", new JSONObject()
                            .put("10001", new JSONArray().put(new JSONObject().put("id", "801").put("title", "a rake")))
                            .put("10002", new JSONArray().put(new JSONObject().put("id", "802").put("title", "a pan")))));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(R.layout.common_fragment);
            CommonSharingView view = (CommonSharingView) activity.findViewById(R.id.common_sharing_view);
            view.loadCommonShareAndWish(UserManager.getUserId(), true);
            // The load runs on the view's single executor and posts what it got to the UI thread.
            view.executor.submit(new Runnable() {
                public void run() {
                }
            }).get();
            StartApp.idle(50);
            assertEquals("garden.jpg", view.groupOne.shareViews[0].nameTextView.getText().toString());
            assertEquals("a rake", view.mWishTitle.getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
