package com.brivanix.zapya.message;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.util.DataReportUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The album chat rules that the home screen fetches from the server are shown on this screen. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreAboutGroupChatActivityTest {

    @Test
    public void fetchedRulesAreShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            DataReportUtils.INSTANCE.fetchAlbumChatRules();
            for (int i = 0; i < 100 && PrefsManager.getInstance().getGroupChatRuleVersion() == 0; i++) {
                StartApp.idle(50);
            }
            LearnMoreAboutGroupChatActivity activity =
                    Robolectric.buildActivity(LearnMoreAboutGroupChatActivity.class).setup().get();
            assertEquals("Chat rules", ((TextView) activity.findViewById(R.id.learn_more_title)).getText().toString());
            assertEquals("Be kind.", ((TextView) activity.findViewById(R.id.learn_more_content)).getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
