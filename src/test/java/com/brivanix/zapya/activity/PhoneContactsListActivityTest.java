package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.brivanix.library.model.SnsFriend;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.fragment.PhoneContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's contacts are listed with their numbers; tapping one who doesn't use the app opens an
 * SMS invite to that number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsListActivityTest {

    @Test
    public void contactsAreListedAndInvited() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        PhoneContactsListActivity activity = Robolectric.buildActivity(PhoneContactsListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.dm_contact_listview);
        for (int i = 0; i < 50 && list.getCount() < 2; i++) {
            StartApp.idle(100);
        }
        assertEquals(2, list.getCount());
        SnsFriend alice = (SnsFriend) list.getItemAtPosition(0);
        assertEquals("Alice", alice.name);
        assertEquals("13800001111", alice.phone);

        shadowOf(list).performItemClick(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800001111", sms.getDataString());
    }

    @Test
    public void contactWithoutNameIsListedUnderItsNumber() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(NamelessContact.class).create(info);
        PhoneContactsListActivity activity = Robolectric.buildActivity(PhoneContactsListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.dm_contact_listview);
        for (int i = 0; i < 50 && list.getCount() < 3; i++) {
            StartApp.idle(100);
        }
        assertEquals(3, list.getCount());
        assertEquals("13700003333", ((SnsFriend) list.getItemAtPosition(1)).name);
        assertEquals("Bob", ((SnsFriend) list.getItemAtPosition(2)).name);
    }

    /** A contact with a number but no name, between Alice and Bob. */
    public static class NamelessContact extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/data/phones") && "3".equals(args[0])) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"13700003333"});
                return phones;
            }
            if (uri.getPath().startsWith("/data/phones")) {
                return super.query(uri, projection, selection, args, order);
            }
            MatrixCursor data = new MatrixCursor(new String[]{"display_name", "data1", "contact_id"});
            data.addRow(new Object[]{"Alice", "138-0000 1111", 1});
            data.addRow(new Object[]{null, "13700003333", 3});
            data.addRow(new Object[]{"Bob", "13900002222", 2});
            return data;
        }
    }

    /** The invite screen's phone tab shows a bind header while no phone is bound; tapping the row opens nothing. */
    @Test
    public void bindHeaderRowTapIsIgnored() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PhoneContactsFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) host.findViewById(R.id.dm_contact_listview);
        assertEquals(1, list.getHeaderViewsCount());
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The device's contacts: two people, each with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"1".equals(args[0]) ? "138-0000 1111" : "13900002222"});
                return phones;
            }
            MatrixCursor data = new MatrixCursor(new String[]{"display_name", "data1", "contact_id"});
            data.addRow(new Object[]{"Alice", "138-0000 1111", 1});
            data.addRow(new Object[]{"Bob", "13900002222", 2});
            return data;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
