package com.brivanix.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmAccount;
import com.google.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Registration by SMS code, password login and a refused wrong password, through AccountManager
 * against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServerTest {

    @Test
    public void registerThenLogin() throws Exception {
        LocalApiServer server = new LocalApiServer(new ApiStore("localhost", null));
        server.start(0);
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            GlobalState.initialize(app);
            RequestManager.init(app, app.getCacheDir());
            AccountManager accounts = AccountManager.getInstance();
            String phone = "13900000001";

            assertTrue(accounts.requestLoginCode(phone));
            DmAccount user = accounts.bindWithVerifyCode(phone, server.getStore().getSmsCode(phone));
            assertNotNull(user);
            assertTrue(accounts.updatePassword("secret1", user.username));
            accounts.logout();

            assertEquals(user.username, accounts.login(phone, "secret1").username);
            try {
                accounts.login(phone, "wrong");
                fail("wrong password accepted");
            } catch (VolleyError e) {
                assertEquals(13, e.errorCode);
            }
        } finally {
            System.clearProperty("brivanix.api.url");
            server.stop();
        }
    }
}
