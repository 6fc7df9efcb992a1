package com.brivanix.zapya.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.preference.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Alice opens her group's settings, then leaves the group (the server said yes): the group's
 * history is cleared and the screen closes with result 1, which closes the chat too.
 */
@RunWith(RobolectricTestRunner.class)
public class DmChatPreferenceActivityTest {

    @Test
    public void leftGroupClearsHistoryAndClosesScreen() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            String me = AccountManager.getUserId();
            String group = me + "1700000000000";
            String key = MessageUtil.getUniqueKeyForSession(new SessionKey(group, me, 3));
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            resolver.insert(MessageProvider.CONTENT_URI,
                    new DmMessage(key, 1, 0, "see you", me, "alice", 3, 0, 1700000000000L).toContentValues());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DmChatPreferenceActivity.class)
                    .putExtra("userId", group).putExtra("userName", "garden").putExtra("uniqueKey", key);
            DmChatPreferenceActivity activity = Robolectric.buildActivity(DmChatPreferenceActivity.class, intent).setup().get();
            // The member query that the screen starts runs first on AsyncTask's serial executor.
            CountDownLatch queried = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queried::countDown);
            assertTrue(queried.await(30, TimeUnit.SECONDS));
            StartApp.idle(1);
            assertFalse(activity.isFinishing());

            new ExitGroupCallback(new ExitGroupConfirmListener(activity)).onResult(group, true, 0, null);
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                StartApp.idle(50);
            }
            assertTrue(activity.isFinishing());
            assertEquals(1, shadowOf(activity).getResultCode());
            Cursor cursor = resolver.query(MessageProvider.CONTENT_URI, null, "body=?", new String[]{"see you"}, null);
            assertEquals(0, cursor.getCount());
            cursor.close();
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** The owner renames the group "Garden" to "garden": the editor hands the new name back. */
    @Test
    public void renameChangingOnlyLetterCaseIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("default", "Garden");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit)).setText("garden");
        shadowOf(editor).clickMenuItem(R.id.confirm_edit);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("garden", shadowOf(editor).getResultIntent().getDataString());
    }
}
