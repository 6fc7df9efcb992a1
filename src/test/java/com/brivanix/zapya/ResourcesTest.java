package com.brivanix.zapya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import com.brivanix.zapya.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void firstCommitIdsKeepTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // 0x7f0700a7, click_again_exit_app in the first commit's R
        assertEquals("click_again_exit_app", res.getResourceEntryName(2131165351));
        assertEquals(res.getString(R.string.click_again_exit_app), res.getString(2131165351));
        // 0x7f020060, the drawable icon that ResourceIds and FeedBackFragment name by number
        assertEquals("icon", res.getResourceEntryName(ResourceIds.DrawableRes.iconEnd));
        assertNotNull(res.getDrawable(ResourceIds.DrawableRes.iconEnd));
    }
}
