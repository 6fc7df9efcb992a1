package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.Conversation;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMsg;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.chat.MessageContent;
import com.brivanix.zapya.message.MessageProcessService;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.message.view.SessionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Carol, whom Alice doesn't follow, writes to her: the chat message is kept as a stranger's
 * conversation, the stranger screen lists it, and its reply button opens the chat with Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangerSessionActivityTest {

    @Test
    public void strangersMessageIsListed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            server.getStore().seed(new JSONObject("{users: [{_id: '10003', ph: '13800000003', dn: 'Carol'}]}"));
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            DmMsg msg = new DmMsg();
            msg.from = "10003@localhost";
            msg.msgType = 0;
            msg.content = new JSONObject().put("unique_key", MessageUtil.getUniqueKeyForSession(
                    new SessionKey("10001", "10003", 2))).put("body_type", 0).put("body", "hi Alice")
                    .put("sender", "10003").put("sender_name", "Carol").toString();
            ArrayList<DmMsg> batch = new ArrayList<DmMsg>();
            batch.add(msg);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageProcessService.class)
                    .putParcelableArrayListExtra("mms", batch);
            Robolectric.buildService(MessageProcessService.class, intent).create().startCommand(0, 1);

            for (int i = 0; i < 100 && ConversationLoader.loadStrangerConversations(
                    RuntimeEnvironment.getApplication().getContentResolver()).isEmpty(); i++) {
                StartApp.idle(50);
            }
            StrangerSessionActivity activity = Robolectric.buildActivity(StrangerSessionActivity.class).setup().get();
            for (int i = 0; i < 100 && activity.mList.getCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertFalse(activity.isFinishing());
            Conversation carol = (Conversation) ((MessageContent) activity.mList.getItemAtPosition(1)).data;
            assertEquals("hi Alice", carol.snippet);

            activity.mList.getChildAt(1).findViewById(R.id.reply).performClick();
            Intent reply = null;
            for (int i = 0; i < 100 && reply == null; i++) {
                StartApp.idle(50);
                reply = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(SessionActivity.class.getName(), reply.getComponent().getClassName());
            assertEquals("10003", reply.getStringExtra("uid"));
        } finally {
            StartApp.stopServer(server);
        }
    }
}
