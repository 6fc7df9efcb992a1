package com.brivanix.zapya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.service.PullMessageService;
import com.brivanix.zapya.message.MessageProcessService;
import com.brivanix.zapya.message.SystemMessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The seeded welcome, a system notification for Alice, is pulled, stored as a system message
 * and listed on the system message screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

    @Test
    public void pulledSystemMessageIsListed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildService(PullMessageService.class).create();
            Intent batch = null;
            for (int i = 0; i < 100 && batch == null; i++) {
                StartApp.idle(50);
                Intent next = shadowOf(app).getNextStartedService();
                batch = next != null && next.getComponent().getClassName().equals(MessageProcessService.class.getName()) ? next : null;
            }
            Robolectric.buildService(MessageProcessService.class, batch).create().startCommand(0, 1);
            for (int i = 0; i < 100 && SystemMessageStore.getSystemMessageCount() == 0; i++) {
                StartApp.idle(50);
            }

            SystemMsgActivity activity = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.listview);
            assertEquals(1, list.getCount());
            assertEquals("Welcome to the albums", list.getItemAtPosition(0));
        } finally {
            StartApp.stopServer(server);
        }
    }
}
