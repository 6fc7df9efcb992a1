package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.rallero.video.crack.base.SiteEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommend screen lists the video sites; tapping one opens it in VideoWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void tappedSiteOpensInWebView() throws Exception {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        StartApp.idle(50);
        GridView grid = (GridView) activity.findViewById(R.id.recommend_gridView);
        assertTrue(grid.getCount() > 1);
        SiteEntry site = (SiteEntry) grid.getItemAtPosition(1);
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(site.url, started.getStringExtra("url"));
        assertEquals(site.channel, started.getStringExtra("id"));
    }
}
