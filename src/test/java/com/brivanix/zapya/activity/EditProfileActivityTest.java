package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.fragment.ProfileFragment;
import com.brivanix.zapya.manager.FeedBackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the own profile page the avatar opens the editor; a new nickname and signature are saved
 * to the server when going back, and the profile page shows the new nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void nickAndSignSaved() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            String me = AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD).username;
            AccountManager.getInstance().loadUserByUserId(me);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", -2);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            StartApp.idle(100);
            home.findViewById(R.id.iv_profile_avatar).performClick();
            Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());

            // not made visible: the profile page's pager keeps posting, which a full idle never ends
            EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit)
                    .create().start().postCreate(null).resume().get();
            assertEquals("Alice", ((EditText) editor.findViewById(R.id.nick)).getText().toString());
            ((EditText) editor.findViewById(R.id.nick)).setText("Alice Edited");
            ((EditText) editor.findViewById(R.id.sign)).setText("new sign");
            editor.onBackPressed();
            for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
                StartApp.idle(50);
            }
            DmProfile saved = ProfileApi.getInstance().loadProfile(me, true);
            assertEquals("Alice Edited", saved.getDisplayName());
            assertEquals("new sign", saved.getSignature());
            shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
            ProfileFragment page = (ProfileFragment) home.getSupportFragmentManager()
                    .findFragmentByTag(ProfileFragment.class.getName());
            assertEquals("Alice Edited", page.getCustomActionBar().getCenterTextView().getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
