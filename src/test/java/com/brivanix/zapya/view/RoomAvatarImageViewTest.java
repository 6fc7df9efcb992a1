package com.brivanix.zapya.view;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.zapya.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A chat row's avatar shows a room whose members are not loaded yet, then Bob's private chat: when
 * the room's members come in, the avatar keeps to Bob alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAvatarImageViewTest {

    @Test
    public void membersOfEarlierRoomStayOutOfNewSession() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            String room = "garden00000000000000";
            server.getStore().seed(new JSONObject().put("mucs", new JSONObject().put(room, new JSONArray().put("10002"))));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            // Known profiles are handed to the view at once.
            ProfileApi.getInstance().getProfile("10001");
            ProfileApi.getInstance().getProfile("10002");
            RoomAvatarImageView view = new RoomAvatarImageView(RuntimeEnvironment.getApplication(), null);
            view.setFrom(room);
            view.setFrom("10002");
            // Runs after the room's member load on the same serial executor, and finishes after it.
            AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }.execute();
            for (int i = 0; i < 100 && after.getStatus() != AsyncTask.Status.FINISHED; i++) {
                StartApp.idle(50);
            }
            assertEquals(Collections.singleton("10002"), view.drawableMap.keySet());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
