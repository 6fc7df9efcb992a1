package com.brivanix.zapya.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings page opens the general settings; turning the beep sound off there is stored where
 * PrefsManager reads it. Opening the settings screens stores their defaults, which must be the
 * ones their readers assume (no mobile-data downloads, notifications not muted).
 */
@RunWith(RobolectricTestRunner.class)
public class DmNormalPreferenceActivityTest {

    @Test
    public void beepSoundSwitchedOffIsReadBack() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 4);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            home.getWindow().getDecorView().findViewWithTag(2).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(DmNormalPreferenceActivity.class.getName(), next.getComponent().getClassName());

            DmNormalPreferenceActivity general = Robolectric.buildActivity(DmNormalPreferenceActivity.class, next).setup().get();
            Robolectric.buildActivity(DmNewsPreferenceActivity.class).setup();
            assertFalse(PrefsManager.getInstance().isWifiSet());
            assertFalse(NotificationHelper.shouldMute());
            ListView list = (ListView) general.findViewById(android.R.id.list);
            ListAdapter items = list.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                Object item = items.getItem(i);
                if (item instanceof Preference && "dm_pref_enable_beep_sound".equals(((Preference) item).getKey())) {
                    list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                }
            }
            assertFalse(PrefsManager.getInstance().isEnableBeepSound());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
