package com.brivanix.library.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.message.ChatRoomService;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.library.xmpp.service.XMPPService;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.FriendsListActivity;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.fragment.MessageBoxFragment;
import com.brivanix.zapya.message.MessageProcessService;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.object.UserAccount;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Alice starts the app from its launcher and signs in; the app starts her XMPPService, which signs
 * in to the local prosody, its classes the first in the process to use Smack, as on a phone. In the
 * message box she picks Bob in the friend list and writes to him, then picks Bob and Carol for a
 * group and writes there. Bob, a plain Smack connection standing for his own device, gets both,
 * joins the group he is invited to and answers each in the app's form; Alice's notifications and
 * message box show his plain name and text.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

    @Test
    public void friendsChatPrivatelyAndInAGroup() throws Exception {
        File data = new File("target/prosody-" + System.currentTimeMillis()).getAbsoluteFile();
        ApiStore store = new ApiStore("localhost", data);
        store.seed(new JSONObject().put("users", new JSONArray()
                .put(user("20001", StartApp.PHONE, "Alice").put("zp", StartApp.PASSWORD))
                .put(user("20002", "13900000012", "Bob").put("xp", "bobxmpp"))
                .put(user("20003", "13900000013", "Carol")))
                .put("follows", new JSONObject("{'20001': ['20002', '20003'], '20002': ['20001'],"
                        + " '20003': ['20001']}")));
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
            // The chat service as Android runs it: one instance, bound by ChatServiceProxy and
            // started by the app once a user is signed in.
            Intent bind = new Intent(app, XMPPService.class);
            service = Robolectric.buildService(XMPPService.class, bind).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    service.get().onBind(bind));
            StartApp.bindable(ChatRoomService.class);
            Activity home = StartApp.open(StartApp.resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)),
                    HomeActivity.class);
            StartApp.idle(500);
            service.get().onStartCommand(started(XMPPService.class), 0, 1);
            for (int i = 0; i < 100 && !ChatServiceProxy.getInstance().isServiceConnected(); i++) {
                StartApp.idle(100);
            }
            assertTrue("Alice signed in to XMPP", ChatServiceProxy.getInstance().isServiceConnected());

            // Bob's device: the app's tracker of this process's connections is not told of it.
            XmppManager.lastConnection = null;
            bob = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
            bob.connect();
            bob.login("20002", "bobxmpp", "test");
            final BlockingQueue<String> invitations = new LinkedBlockingQueue<String>();
            MultiUserChat.addInvitationListener(bob, new InvitationListener() {
                @Override
                public void invitationReceived(Connection conn, String room, String inviter, String reason,
                        String password, Message message) {
                    invitations.add(room);
                }
            });
            PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

            home.findViewById(R.id.rl_drawer_message).performClick();
            StartApp.idle(100);
            ActivityController<SessionActivity> chat = chat(home, "20002");
            assertEquals("Bob", text(chat.get(), R.id.tv_actionbar_title_center));
            say(chat, "hello bob");
            Message got = (Message) inbox.nextResult(10000);
            assertNotNull("Bob got no message", got);
            JSONObject sent = new JSONObject(got.getBody());
            assertEquals("hello bob / Alice", sent.getString("body") + " / " + sent.getString("sender_name"));
            // Bob's app answers in the same form.
            Message reply = new Message(got.getFrom(), Message.Type.chat);
            reply.setBody(answer(sent, "20001", SessionKey.SESSION_MODE_PRIVATE_TRANSFER, "hello alice"));
            bob.sendPacket(reply);
            assertEquals("Bob: hello alice", notified("hello alice"));
            assertEquals("Bob: hello alice", row(home, "hello alice"));

            ActivityController<SessionActivity> group = chat(home, "20002", "20003");
            String title = text(group.get(), R.id.tv_actionbar_title_center);
            assertTrue(title, title.contains("Bob") && title.contains("Carol"));
            String roomJid = invitations.poll(10, TimeUnit.SECONDS);
            assertNotNull("Bob was not invited", roomJid);
            MultiUserChat room = new MultiUserChat(bob, roomJid);
            room.join("20002");
            say(group, "hello room");
            Message heard = room.nextMessage(10000);
            while (heard != null && heard.getBody() == null) {
                heard = room.nextMessage(10000);
            }
            assertNotNull("Bob heard nothing in the room", heard);
            sent = new JSONObject(heard.getBody());
            assertEquals("hello room / Alice", sent.getString("body") + " / " + sent.getString("sender_name"));
            room.sendMessage(answer(sent, StringUtils.parseName(roomJid), SessionKey.SESSION_MODE_GROUP_CHAT,
                    "hello all"));
            // The group's notification has the group's name (its members' names) for title.
            String shown = notified("hello all");
            assertTrue(shown, shown.contains("Bob") && shown.endsWith(": hello all"));
            shown = row(home, "hello all");
            assertTrue(shown, shown.endsWith(": Bob: hello all"));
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

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Bob's app's message in a session, in the form the app sends (the one it got, answered). */
    private static String answer(JSONObject got, String session, int mode, String text) throws Exception {
        return got.put("unique_key", MessageUtil.getUniqueKeyForSession(new SessionKey(session, "20002", mode)))
                .put("sender", "20002").put("sender_name", "Bob").put("body", text).toString();
    }

    /** Types the text, sends it and leaves the chat. */
    private static void say(ActivityController<SessionActivity> chat, String text) {
        ((EditText) chat.get().findViewById(R.id.msg_input)).setText(text);
        chat.get().findViewById(R.id.send_msg_btn).performClick();
        StartApp.idle(100);
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
    }

    /**
     * Runs the message service as Android does when the app's receiver asks for it, and returns
     * the title and text of the notification that shows the text.
     */
    private static String notified(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (start != null && start.getComponent().getClassName().equals(MessageProcessService.class.getName())) {
                Robolectric.buildService(MessageProcessService.class, start).create().startCommand(0, 1);
            }
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                if (text.equals(String.valueOf(shadowOf(shown).getContentText()))) {
                    return shadowOf(shown).getContentTitle() + ": " + text;
                }
            }
            StartApp.idle(100);
        }
        throw new AssertionError("no notification shows " + text);
    }

    /** The message box's row that shows the text, as title: message, once its title is in. */
    private static String row(Activity home, String text) {
        ListView box = (ListView) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag(MessageBoxFragment.class.getName()).getView().findViewById(R.id.list);
        for (int i = 0; i < 100; i++) {
            StartApp.idle(100);
            for (int j = 0; j < box.getCount(); j++) {
                View row = box.getAdapter().getView(j, null, box);
                StartApp.idle(100);
                CharSequence title = ((TextView) row.findViewById(R.id.title)).getText();
                CharSequence message = ((TextView) row.findViewById(R.id.message)).getText();
                if (title.length() > 0 && message.toString().contains(text)) {
                    return title + ": " + message;
                }
            }
        }
        throw new AssertionError("no row of the message box shows " + text);
    }

    private static JSONObject user(String id, String phone, String name) throws Exception {
        return new JSONObject().put("_id", id).put("ph", phone).put("dn", TextCodec.encodeText(name));
    }

    /** The next start of a service of the given class, as the app asks Android for it. */
    private static Intent started(Class<?> type) {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                StartApp.idle(100);
            } else if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * In the message box: the add button, the friends ticked in the friend list, confirm; returns
     * the chat that the message box opens.
     */
    private static ActivityController<SessionActivity> chat(Activity home, String... ids) {
        home.findViewById(R.id.ib_actionbar_right_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class, request.intent)
                .setup().get();
        ListView list = (ListView) friends.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getCount() < ids.length; i++) {
            StartApp.idle(50);
        }
        for (int j = 0; j < list.getCount(); j++) {
            Object item = list.getItemAtPosition(j);
            if (item instanceof UserAccount && Arrays.asList(ids).contains(((UserAccount) item).userId)) {
                list.performItemClick(null, j, 0);
            }
        }
        shadowOf(friends).clickMenuItem(R.id.confirm_session);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            StartApp.idle(100);
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("no chat opened", next);
        return Robolectric.buildActivity(SessionActivity.class, next).setup();
    }
}
