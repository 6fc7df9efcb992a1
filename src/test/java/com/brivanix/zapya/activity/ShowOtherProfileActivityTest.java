package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice opens Carol's profile, which shows Carol's name from the server, and follows her with
 * the add-friend button: Carol gets a fan on the server and the button turns to interaction.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOtherProfileActivityTest {

    @Test
    public void otherUserIsShownAndFollowed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject().put("users", new org.json.JSONArray().put(new JSONObject()
                    .put("_id", "10003").put("ph", "13800000003").put("dn", TextCodec.encodeText("Carol")))));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOtherProfileActivity.class)
                    .putExtra("user", "10003");
            ShowOtherProfileActivity activity = Robolectric.buildActivity(ShowOtherProfileActivity.class, intent)
                    .setup().get();
            TextView nick = (TextView) activity.findViewById(R.id.nick);
            for (int i = 0; i < 100 && activity.profile == null; i++) {
                StartApp.idle(50);
            }
            assertEquals("Carol", nick.getText().toString());

            activity.findViewById(R.id.add_friend).performClick();
            String following = activity.getString(R.string.user_with_vip_interaction_text);
            for (int i = 0; i < 100 && !following.equals(activity.mAddFriendText.getText().toString()); i++) {
                StartApp.idle(50);
            }
            assertEquals(following, activity.mAddFriendText.getText().toString());
            assertEquals(1, ProfileManager.getInstance().fetchProfile("10003").getFansCount());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
