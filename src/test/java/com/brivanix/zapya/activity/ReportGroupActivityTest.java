package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the chat of album 501, Alice ticks two reasons, confirms and agrees in the dialog: the
 * report reaches the server and the screen closes with the success tip.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportGroupActivityTest {

    @Test
    public void albumChatIsReported() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportGroupActivity.class)
                    .putExtra(ReportGroupActivity.SESSION_ID_KEY, "501")
                    .putExtra(ReportGroupActivity.SESSION_MODE_KEY, 1);
            ReportGroupActivity activity = Robolectric.buildActivity(ReportGroupActivity.class, intent).setup().get();
            ListView reasons = (ListView) activity.findViewById(R.id.report_list);
            reasons.performItemClick(null, 0, 0);
            reasons.performItemClick(null, 2, 2);
            assertEquals("1,3", activity.toReasonStr());
            activity.findViewById(R.id.confirm_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                StartApp.idle(50);
            }
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.chat_report_group_report_success), ShadowToast.getTextOfLatestToast());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
