package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.UserInfo;
import com.brivanix.library.provider.contract.StarContract;
import com.brivanix.library.service.PullMessageService;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.StarActivity;
import com.brivanix.zapya.adapter.ProfileRecommendAdapter;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.message.MessageProcessService;
import com.brivanix.zapya.view.ProfileTabIndicatorLayout;
import com.google.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Bob likes Alice's card 602; on her profile, which shows her name, the cards tab shows her cards and
 * the fans tab, when tapped, shows Bob; the star reaches Alice and her profile's heart count opens it
 * in the star list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void tabsAndReceivedStarAreListed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AccountManager.getInstance().login("13800000002", "bob123");
            final Integer[] liked = {null};
            CardManager.INSTANCE.favorCard(602, new ParsedRequest.ResponseListener<Integer>() {
                public void onSuccess(Integer result, String message, boolean cached) {
                    liked[0] = result;
                }

                public void onError(String message, VolleyError error) {
                    liked[0] = -2;
                }
            });
            for (int i = 0; i < 100 && liked[0] == null; i++) {
                StartApp.idle(50);
            }
            assertEquals(Integer.valueOf(1), liked[0]);

            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Robolectric.buildService(PullMessageService.class).create();
            Intent batch = null;
            for (int i = 0; i < 100 && batch == null; i++) {
                StartApp.idle(50);
                Intent next = shadowOf(app).getNextStartedService();
                batch = next != null && next.getComponent().getClassName().equals(MessageProcessService.class.getName()) ? next : null;
            }
            Robolectric.buildService(MessageProcessService.class, batch).create().startCommand(0, 1);
            for (int i = 0; i < 100 && stars(app) == 0; i++) {
                StartApp.idle(50);
            }

            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(app, HomeActivity.class).putExtra("extra_target", -2);
            // not made visible: setup() would idle without letting time pass while the pull-to-refresh header scrolls
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).create().start().postCreate(null).resume().get();
            StartApp.idle(1000);
            // the cards tab, shown first, and the fans tab, on a tap, load their rows without a pull
            ProfileFragment profile = (ProfileFragment) home.getSupportFragmentManager()
                    .findFragmentByTag(ProfileFragment.class.getName());
            assertEquals("Alice", profile.getCustomActionBar().getCenterTextView().getText().toString());
            ListView cards = (ListView) profile.mPagerViews.get(1).findViewById(R.id.listView);
            for (int i = 0; i < 100 && cards.getItemAtPosition(cards.getHeaderViewsCount()) == null; i++) {
                StartApp.idle(50);
            }
            List<ProfileRecommendAdapter.RecommendCell> cells = (List<ProfileRecommendAdapter.RecommendCell>) cards.getItemAtPosition(cards.getHeaderViewsCount());
            assertNotNull("the cards tab shows no rows", cells);
            assertEquals("Garden Cartoons 2", cells.get(1).card.videoTitle);
            ((ProfileTabIndicatorLayout) home.findViewById(R.id.ptil_profile_tabindicator)).getItem(0).performClick();
            ListView fans = (ListView) profile.mPagerViews.get(0).findViewById(R.id.listView);
            for (int i = 0; i < 100 && fans.getItemAtPosition(fans.getHeaderViewsCount()) == null; i++) {
                StartApp.idle(50);
            }
            assertEquals("Bob", ((UserInfo) fans.getItemAtPosition(fans.getHeaderViewsCount())).displayName);

            home.findViewById(R.id.tv_red_heart).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            StarActivity starList = Robolectric.buildActivity(StarActivity.class, next).setup().get();
            ListView list = (ListView) starList.findViewById(R.id.star_list);
            for (int i = 0; i < 100 && list.getCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(1, list.getCount());
            Cursor row = (Cursor) list.getItemAtPosition(0);
            assertEquals("Bob", row.getString(row.getColumnIndex("name")));
            assertEquals("Garden Cartoons 2", row.getString(row.getColumnIndex("desc")));
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static int stars(Application app) {
        Cursor c = app.getContentResolver().query(StarContract.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
