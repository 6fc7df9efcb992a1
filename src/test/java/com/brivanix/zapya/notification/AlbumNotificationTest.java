package com.brivanix.zapya.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.DmMsg;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.component.CustomActionBar;
import com.brivanix.zapya.message.MessageProcessService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of album 502 handed to MessageProcessService shows an album notification whose tap,
 * through the launcher, opens album 502 ("Cooking at Home").
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumNotificationTest {

    @Test
    public void albumNotificationTapOpensAlbum() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            DmMsg msg = new DmMsg();
            msg.msgType = 2;
            msg.from = "10002";
            msg.content = new JSONObject().put("title", "502").put("content", "a new dish").toString();
            ArrayList<DmMsg> batch = new ArrayList<DmMsg>();
            batch.add(msg);
            Robolectric.buildService(MessageProcessService.class,
                    new Intent().putParcelableArrayListExtra("mms", batch)).create().startCommand(0, 1);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            // the service's thread asks the server for the album first
            for (int i = 0; i < 500 && shown.isEmpty(); i++) {
                StartApp.idle(50);
                shown = shadowOf(manager).getAllNotifications();
            }
            Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            AlbumDetailActivity activity = StartApp.open(tap, AlbumDetailActivity.class);
            CustomActionBar title = (CustomActionBar) activity.findViewById(R.id.cab_album_detail_title);
            assertEquals("Cooking at Home", title.getCenterTextView().getText().toString());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
