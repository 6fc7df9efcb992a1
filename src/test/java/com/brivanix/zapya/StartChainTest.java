package com.brivanix.zapya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.settings.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher of a new install with a signed-in user through the guide to the home screen,
 * whose popular list shows the server's albums, most subscribed first; its automatic update check
 * finds the server's newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void launcherToHomeList() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            assertEquals("Garden Cartoons (2 videos)", StartApp.walk().get(0));
            for (int i = 0; i < 100 && !PrefsManager.getInstance().isVersionBadgeShow(); i++) {
                StartApp.idle(50);
            }
            assertTrue(PrefsManager.getInstance().isVersionBadgeShow());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
