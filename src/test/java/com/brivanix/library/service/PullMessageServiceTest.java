package com.brivanix.library.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.ConversationWrapper;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.message.MessageProcessService;
import com.brivanix.zapya.message.profile.ConversationLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A message of album 501 that the server holds for Bob, who subscribes to the album, is pulled,
 * handed through MessageReceiver to MessageProcessService and becomes a conversation of the
 * message box.
 */
@RunWith(RobolectricTestRunner.class)
public class PullMessageServiceTest {

    @Test
    public void serverNotificationReachesMessageBox() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            String album = new JSONObject().put("sid", 501).put("sn", "Garden Cartoons").put("m", "nice garden")
                    .put("f", "10001").put("time", "1700000000000").toString();
            JSONObject note = new JSONObject().put("to", "10002").put("from", "10001").put("t", 105)
                    .put("m", new JSONObject().put("t", 105).put("n", "Alice").put("text", album).toString());
            server.getStore().seed(new JSONObject().put("notifications", new JSONArray().put(note)));
            AccountManager.getInstance().login("13800000002", "bob123");
            AlbumManager.INSTANCE.loadSubscribedAlbums();
            Application app = RuntimeEnvironment.getApplication();

            Robolectric.buildService(PullMessageService.class).create();
            Intent batch = null;
            for (int i = 0; i < 100 && batch == null; i++) {
                StartApp.idle(50);
                Intent next = shadowOf(app).getNextStartedService();
                batch = next != null && next.getComponent().getClassName().equals(MessageProcessService.class.getName()) ? next : null;
            }
            Robolectric.buildService(MessageProcessService.class, batch).create().startCommand(0, 1);
            List<Conversation> box = null;
            for (int i = 0; i < 100 && (box == null || box.isEmpty()); i++) {
                StartApp.idle(50);
                ConversationWrapper loaded = ConversationLoader.loadConversations(app.getContentResolver());
                box = loaded == null ? null : loaded.getCommonConversations();
            }
            assertEquals("nice garden", box.get(0).snippet);
        } finally {
            StartApp.stopServer(server);
        }
    }
}
