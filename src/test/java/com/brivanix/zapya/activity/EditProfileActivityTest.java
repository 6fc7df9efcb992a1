package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.fragment.ProfileFragment;
import com.brivanix.zapya.manager.FeedBackService;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * From the own profile page the avatar opens the editor; a cropped picture is uploaded as the new
 * avatar, a new nickname and signature are saved to the server when going back, and the profile
 * page shows the new nickname and, with the drawer, the new avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void avatarNickAndSignSaved() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            String me = AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD).username;
            AccountManager.getInstance().loadUserByUserId(me);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", -2);
            ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
            HomeActivity home = homeScreen.get();
            StartApp.idle(100);
            home.findViewById(R.id.iv_profile_avatar).performClick();
            Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            homeScreen.pause();

            // not made visible: the profile page's pager keeps posting, which a full idle never ends
            EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit)
                    .create().start().postCreate(null).resume().get();
            assertEquals("Alice", ((EditText) editor.findViewById(R.id.nick)).getText().toString());
            // the crop screen's answer (PHOTO_RESULT) with the picture it wrote; the gallery and the
            // crop before it are left out, since cutPicture's check reads a file descriptor that
            // Robolectric's graphics reach only with java.io opened to them
            picture(StorageManager2.getCacheFile("zoom.jpg"));
            editor.onActivityResult(3, Activity.RESULT_OK, null);
            for (int i = 0; i < 100 && !shows(editor.avatar); i++) {
                StartApp.idle(50);
            }
            assertTrue(shows(editor.avatar));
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
            homeScreen.resume();
            StartApp.idle(200);
            ProfileFragment page = (ProfileFragment) home.getSupportFragmentManager()
                    .findFragmentByTag(ProfileFragment.class.getName());
            assertEquals("Alice Edited", page.getCustomActionBar().getCenterTextView().getText().toString());
            assertTrue(shows((ImageView) home.findViewById(R.id.iv_profile_avatar)));
            assertTrue(shows((ImageView) home.findViewById(R.id.zniv_drawer_profile_avatar)));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** Writes a 350 by 350 picture at path, as the crop screen does. */
    private static void picture(String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Whether the view shows a loaded avatar (drawn round) rather than the default picture. */
    private static boolean shows(ImageView view) {
        return view.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable;
    }
}
