package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.user.UserInfo2;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alice adds a wish through AddWishActivity; it heads her wish list, and deleting it from the
 * list's menu removes it on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListActivityTest {

    @Test
    public void wishIsAddedAndDeleted() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            WishListActivity list = Robolectric.buildActivity(WishListActivity.class).setup().get();
            for (int i = 0; i < 100 && list.wishInfo == null; i++) {
                StartApp.idle(50);
            }
            list.findViewById(R.id.wish_add_layout).performClick();
            ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
            AddWishActivity adding = Robolectric.buildActivity(AddWishActivity.class, add.intent).setup().get();
            ((EditText) adding.findViewById(R.id.user_sign_edit)).setText("a garden book");
            adding.findViewById(R.id.done).performClick();
            for (int i = 0; i < 100 && !adding.isFinishing(); i++) {
                StartApp.idle(50);
            }
            shadowOf(list).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
            ListView rows = (ListView) list.findViewById(R.id.my_wishes);
            assertEquals("a garden book", ((UserInfo2) rows.getItemAtPosition(0)).title);
            assertEquals(1, serverWishes());

            rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 0, 0);
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            menu.performItemClick(menu, 0, 0);
            for (int i = 0; i < 100 && list.list.size() > 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(0, list.list.size());
            assertEquals(0, serverWishes());
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static int serverWishes() throws Exception {
        UserManager users = UserManager.getInstance();
        return users.getWishes(users.newMyWishCursor(), 10).size();
    }
}
