package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The old main screen opens on its home tab; tapping the "my" tab shows Alice's page with her
 * id as the title and her fans and followed counts from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabActivityTest.RealTabHost.class, MainTabActivityTest.RealTabSpec.class})
public class MainTabActivityTest {

    /** Android's own TabHost, in place of Robolectric's, which puts no tab into the TabWidget. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void myTabShowsMyPage() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            assertEquals(0, activity.mTabHost.getCurrentTab());

            activity.mTabHost.getTabWidget().getChildAt(MainTabActivity.PAGE_COIUNT - 1).performClick();
            StartApp.idle(100);
            MyFragment my = (MyFragment) activity.getSupportFragmentManager().findFragmentByTag("my");
            TextView fans = (TextView) my.getView().findViewById(R.id.follower);
            TextView following = (TextView) my.getView().findViewById(R.id.following);
            for (int i = 0; i < 100 && !"1".equals(following.getText().toString()); i++) {
                StartApp.idle(50);
            }
            assertEquals("10001", ((TextView) my.getView().findViewById(R.id.title)).getText().toString());
            assertEquals("1", fans.getText().toString());
            assertEquals("1", following.getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
