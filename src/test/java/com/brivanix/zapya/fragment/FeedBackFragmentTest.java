package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.manager.FeedBackService;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback written on the home screen's feedback page is listed, and again when the page reopens. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentTest {

    @Test
    public void sentFeedbackIsKeptAndShown() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 3);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            ((EditText) home.findViewById(R.id.umeng_fb_reply_content)).setText(" the player stops ");
            home.findViewById(R.id.umeng_fb_send).performClick();
            StartApp.idle(100);
            assertEquals("the player stops", lastReply(home));

            home.showPage(3, 0);
            home.showPage(0, 3);
            StartApp.idle(100);
            assertEquals("the player stops", lastReply(home));
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static String lastReply(HomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.umeng_fb_reply_list);
        return ((Reply) list.getItemAtPosition(list.getCount() - 1)).getContent();
    }
}
