package com.brivanix.library.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.xmpp.service.IXMPPChatService;
import com.brivanix.library.xmpp.service.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * User A signs in to the local prosody through XMPPService and sends a chat message through its
 * binder; user B, a plain Smack connection standing for another device, receives it. B signs in
 * first: once XmppManager is loaded, each new connection in the process closes the one before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmppChatTest {

    @Test
    public void sendsChatMessageToSecondUser() throws Exception {
        File data = new File("target/prosody-" + System.currentTimeMillis()).getAbsoluteFile();
        ApiStore store = new ApiStore("localhost", data);
        store.seed(new JSONObject("{users: [{_id: '20001', ph: '13900000011', zp: 'alice1'},"
                + " {_id: '20002', ph: '13900000012', xp: 'bobxmpp'}]}"));
        LocalApiServer server = new LocalApiServer(store);
        server.start(0);
        XMPPConnection bob = null;
        ServiceController<XMPPService> service = null;
        try {
            ProcessBuilder start = new ProcessBuilder("sh", "stubs/prosody/start.sh", "--background").inheritIO();
            start.environment().put("PROSODY_DATA", data.getPath());
            assertEquals("stubs/prosody/start.sh", 0, start.start().waitFor());
            System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getPort());
            Application app = RuntimeEnvironment.getApplication();
            GlobalState.initialize(app);
            RequestManager.init(app, app.getCacheDir());
            assertNotNull(AccountManager.getInstance().login("13900000011", "alice1"));

            bob = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
            bob.connect();
            bob.login("20002", "bobxmpp", "test");
            PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));

            service = Robolectric.buildService(XMPPService.class).create();
            IXMPPChatService chat = IXMPPChatService.Stub.asInterface(service.get().onBind(new Intent()));
            for (int i = 0; i < 100 && !chat.isConnected(); i++) {
                Thread.sleep(100);
            }
            assertTrue("A signed in", chat.isConnected());
            String key = MessageUtil.getUniqueKeyForSession(
                    new SessionKey("20002", "20001", SessionKey.SESSION_MODE_PRIVATE_TRANSFER));
            chat.sendMessage(DmMessage.newTextMessage(key, DmMessage.SOURCE_XMPP, "hello bob"));

            Message got = (Message) inbox.nextResult(10000);
            assertNotNull("B got no message", got);
            assertTrue(got.getFrom(), got.getFrom().startsWith("20001@localhost"));
            assertEquals("hello bob", new JSONObject(got.getBody()).getString("body"));
        } finally {
            if (bob != null) {
                bob.disconnect();
            }
            if (service != null) {
                service.destroy();
            }
            File pid = new File(data, "prosody.wrapper.pid");
            if (pid.exists()) {
                new ProcessBuilder("kill", new String(Files.readAllBytes(pid.toPath())).trim()).start().waitFor();
            }
            System.clearProperty("brivanix.api.url");
            server.stop();
        }
    }
}
