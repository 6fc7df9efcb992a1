package com.brivanix.zapya.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.localfiles.LocalFilesManager;
import com.brivanix.library.message.ChatRoomService;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.upload.FileUploadService;
import com.brivanix.library.xmpp.service.XMPPService;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.message.view.SessionActivity;
import com.brivanix.zapya.util.FileItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Alice sends a text file and a picture that lie on the device's storage, picking each on the
 * SD-card page of SelectFileActivity opened from a chat: FileUploadService posts it to the server
 * and the chat marks it sent (status 3). In the chat of album 501 the server's album chat then
 * serves both to the others; in her private chat Bob, signed in to prosody on his own connection,
 * receives the picture's message with its address.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    @Test
    public void pickedFilesAreSentInChats() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File note = new File(root, "notes.txt");
        Files.write(note.toPath(), "seeds to buy".getBytes("UTF-8"));
        File photo = new File(root, "DCIM/Camera/garden.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File data = new File("target/prosody-" + System.currentTimeMillis()).getAbsoluteFile();
        LocalApiServer server = new LocalApiServer(new ApiStore("localhost", data));
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/com/brivanix/apiserver/seed.json").toPath()), "UTF-8"));
        seed.getJSONArray("users").getJSONObject(1).put("xp", "bobxmpp");
        server.getStore().seed(seed);
        server.start(0);
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getPort());
        XMPPConnection bob = null;
        try {
            ProcessBuilder start = new ProcessBuilder("sh", "stubs/prosody/start.sh", "--background").inheritIO();
            start.environment().put("PROSODY_DATA", data.getPath());
            assertEquals("stubs/prosody/start.sh", 0, start.start().waitFor());
            bob = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
            bob.connect();
            bob.login("10002", "bobxmpp", "test");
            PacketCollector inbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));

            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            AccountManager.getInstance().loadUserByUserId(AccountManager.getUserId());
            StartApp.bindable(ChatRoomService.class);
            StartApp.bindable(XMPPService.class);

            SessionActivity album = open(1, "501");
            send(album, "notes.txt");
            send(album, "DCIM", "Camera", "garden.jpg");
            JSONArray chats = new JSONObject(new String(read("http://127.0.0.1:" + server.getPort()
                    + "/v7/albums/501/newchats?pt=0&pagingType=2"), "UTF-8")).getJSONArray("data");
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served(chats.getJSONObject(0).getString("m")));
            assertArrayEquals(Files.readAllBytes(note.toPath()), served(chats.getJSONObject(1).getString("m")));

            send(open(2, "10002"), "DCIM", "Camera", "garden.jpg");
            Message got = (Message) inbox.nextResult(10000);
            assertNotNull("Bob got no message", got);
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served(new JSONObject(got.getBody()).getString("body")));
        } finally {
            if (bob != null) {
                bob.disconnect();
            }
            File pid = new File(data, "prosody.wrapper.pid");
            if (pid.exists()) {
                new ProcessBuilder("kill", new String(Files.readAllBytes(pid.toPath())).trim()).start().waitFor();
            }
            StartApp.stopServer(server);
        }
    }

    /**
     * Alice's app folder holds none of its folders (cleared outside the app), so on her first
     * pick its page says it is empty; a note she then puts there is listed on her next pick.
     */
    @Test
    public void appFolderListsFileAddedAfterItShowedEmpty() throws Exception {
        File base = clearAppFolder();
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            StartApp.bindable(ChatRoomService.class);
            SessionActivity album = open(1, "501");
            SelectFileActivity select = pick(album, 6);
            ArrayList<View> empty = new ArrayList<View>();
            for (int i = 0; i < 200 && empty.isEmpty(); i++) {
                StartApp.idle(50);
                select.getWindow().getDecorView().findViewsWithText(empty,
                        select.getString(R.string.dm_no_file_prompt_folder), View.FIND_VIEWS_WITH_TEXT);
            }
            assertFalse("empty app folder shown", empty.isEmpty());
            select.finish();
            Files.write(new File(base, "notes.txt").toPath(), "seeds to buy".getBytes("UTF-8"));
            assertNotNull("notes.txt listed", listed(pick(album, 6), "notes.txt"));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /**
     * Once a rescan finds the app folder emptied, a read that takes the kept listing (as the pages'
     * counts and a reload asked again before the first ran do) finds it empty too.
     */
    @Test
    public void emptiedAppFolderIsNotReadFromTheOldListing() throws Exception {
        File base = clearAppFolder();
        File note = new File(base, "notes.txt");
        Files.write(note.toPath(), "seeds to buy".getBytes("UTF-8"));
        LocalFilesManager files = LocalFilesManager.getInstance();
        int handle = files.openCategory(base.getPath(), 0x80 | 2);
        assertEquals("listed before", 1, files.getLocalFilesLength(handle));
        files.closeCategory(handle);
        note.delete();
        files.closeCategory(files.openCategory(base.getPath(), 0x80 | 2));
        handle = files.openCategory(base.getPath(), 0x80);
        try {
            assertEquals("listed after it was emptied", 0, files.getLocalFilesLength(handle));
        } finally {
            files.closeCategory(handle);
        }
    }

    /** Opening another folder after one was listed lists that folder's own files. */
    @Test
    public void anotherFolderIsListedWithItsOwnFiles() throws Exception {
        File base = clearAppFolder();
        File seeds = new File(base, "seeds");
        File bulbs = new File(base, "bulbs");
        seeds.mkdir();
        bulbs.mkdir();
        Files.write(new File(seeds, "peas.txt").toPath(), "sow in march".getBytes("UTF-8"));
        Files.write(new File(bulbs, "tulips.txt").toPath(), "plant in october".getBytes("UTF-8"));
        LocalFilesManager files = LocalFilesManager.getInstance();
        try {
            files.closeCategory(files.openCategory(seeds.getPath(), 0x80 | 2));
            int handle = files.openCategory(bulbs.getPath(), 0x80);
            try {
                ArrayList<String> titles = new ArrayList<String>();
                for (JSONObject item : files.getItems(handle)) {
                    titles.add(item.getString("title"));
                }
                assertEquals("[.., tulips.txt]", titles.toString());
            } finally {
                files.closeCategory(handle);
            }
        } finally {
            new File(seeds, "peas.txt").delete();
            new File(bulbs, "tulips.txt").delete();
            seeds.delete();
            bulbs.delete();
        }
    }

    /** Mounts the storage and removes the app folder's own folders, as a user clearing it would; returns it. */
    private static File clearAppFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File base = new File(StorageManager2.getInstance().getBasePath());
        for (File dir : base.listFiles()) {
            if (!dir.isHidden()) {
                dir.delete();
            }
        }
        return base;
    }

    /** The chat screen as the app opens it, switched to sending files. */
    private static SessionActivity open(int mode, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra(SessionActivity.SESSION_MODE, mode).putExtra(SessionActivity.SESSION_EXTRA_KEY_UID, uid);
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        StartApp.idle(100);
        session.findViewById(R.id.switch_btn).performClick();
        return session;
    }

    /**
     * Taps send file, walks the SD-card page down the given titles and taps the last, hands the
     * pick back to the chat and runs the upload it starts; returns once the message is sent.
     */
    private static void send(SessionActivity session, String... titles) {
        Application app = RuntimeEnvironment.getApplication();
        Cursor rows = app.getContentResolver().query(MessageProvider.CONTENT_URI, null, null, null, "_id DESC");
        int last = rows.moveToFirst() ? rows.getInt(rows.getColumnIndex("_id")) : 0;
        rows.close();
        SelectFileActivity select = pick(session, 7);
        for (String title : titles) {
            AbsListView list = listed(select, title);
            assertNotNull(title + " listed", list);
            int position = 0;
            while (!title.equals(((FileItem) list.getItemAtPosition(position)).getTitle())) {
                position++;
            }
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        shadowOf(session).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent upload = null;
        for (int i = 0; i < 100 && (upload == null || !FileUploadService.class.getName().equals(upload.getComponent().getClassName())); i++) {
            StartApp.idle(50);
            upload = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
        String like = "%\"" + titles[titles.length - 1] + "\"%";
        for (int i = 0; i < 200 && status(app, like, last) != 3; i++) {
            StartApp.idle(50);
        }
        assertEquals(like + " sent", 3, status(app, like, last));
    }

    /** Taps send file in the chat and opens the file picker it asks for on the given page. */
    private static SelectFileActivity pick(SessionActivity session, int page) {
        session.findViewById(R.id.send_file_btn).performClick();
        Intent asked = shadowOf(session).getNextStartedActivityForResult().intent;
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class, asked).setup().get();
        ((ViewPager) select.findViewById(R.id.pager)).setCurrentItem(page, false);
        return select;
    }

    /** The list that shows an item of that title once the picker has loaded it, or null. */
    private static AbsListView listed(SelectFileActivity select, String title) {
        AbsListView list = null;
        for (int i = 0; i < 200 && list == null; i++) {
            StartApp.idle(50);
            list = find(select.getWindow().getDecorView(), title);
        }
        return list;
    }

    /** The status of the first message stored after row {@code after} with a body like that (-1 while none). */
    private static int status(Application app, String like, int after) {
        Cursor cursor = app.getContentResolver().query(MessageProvider.CONTENT_URI, null,
                "_id > ? AND body LIKE ?", new String[]{String.valueOf(after), like}, "_id ASC");
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("status")) : -1;
        } finally {
            cursor.close();
        }
    }

    /** What the server serves at the address of a message's file. */
    private static byte[] served(String fileBody) throws Exception {
        return read(new JSONObject(fileBody).getString("furl"));
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static AbsListView find(View view, String title) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (title.equals(((FileItem) list.getItemAtPosition(i)).getTitle())) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
