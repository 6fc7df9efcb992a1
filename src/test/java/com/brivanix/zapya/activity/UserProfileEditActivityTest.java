package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.ProfileManager;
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
 * Carol's profile, as her login keeps it, fills the edit screen (name, gender, birthday); a new
 * name saved there reaches the server and the rest of the profile stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileEditActivityTest {

    @Test
    public void profileIsShownAndSaved() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject().put("users", new JSONArray().put(new JSONObject()
                    .put("_id", "10003").put("ph", "13800000003").put("zp", "carol123")
                    .put("dn", TextCodec.encodeText("Carol")).put("gd", "f").put("bd", "1990-05-01"))));
            AccountManager.getInstance().login("13800000003", "carol123");
            UserManager.getInstance().getProfileState("10003");

            UserProfileEditActivity activity = Robolectric.buildActivity(UserProfileEditActivity.class).setup().get();
            EditText nick = (EditText) activity.findViewById(R.id.nick);
            assertEquals("Carol", nick.getText().toString());
            assertEquals(true, ((RadioButton) activity.findViewById(R.id.female)).isChecked());
            assertEquals("1990-05-01", ((TextView) activity.findViewById(R.id.date)).getText().toString());

            nick.setText("Caroline");
            activity.findViewById(R.id.done).performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                StartApp.idle(50);
            }
            assertEquals(true, activity.isFinishing());
            assertEquals("1990-05-01", UserManager.getInstance().getProfile().getBirthdayText());
            DmProfileV2 saved = ProfileManager.getInstance().fetchProfile("10003");
            assertEquals("Caroline", saved.getNickName());
            assertEquals("f", saved.getGender());
            assertEquals("1990-05-01", saved.getBirthdayText());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
