package com.brivanix.library.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * A queued message's file is posted to the server with an upload token; its row ends as done, with
 * the address that serves the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {

    @Test
    public void messageFileIsUploaded() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getCacheDir(), "clip.bin");
            byte[] data = "a small clip".getBytes("UTF-8");
            Files.write(file.toPath(), data);
            UploadMessageDao.insertMessage(app.getContentResolver(), 77, file.getPath(), null);
            UploadServiceLauncher.startUpload(app, 77);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(FileUploadService.class, started).create().startCommand(0, 1);
            String[] row = {null, null};
            for (int i = 0; i < 100 && !"1".equals(row[0]); i++) {
                StartApp.idle(50);
                Cursor c = app.getContentResolver().query(UploadContract.MessageEntry.CONTENT_URI,
                        new String[]{UploadContract.MessageColumns.STATUS, UploadContract.MessageColumns.FILE_DOWNLOAD_ADDR},
                        UploadContract.MessageColumns.MESSAGE_ID + "=77", null, null);
                c.moveToFirst();
                row = new String[]{c.getString(0), c.getString(1)};
                c.close();
            }
            assertEquals("1", row[0]);
            try (InputStream in = new URL(row[1]).openStream()) {
                assertArrayEquals(data, in.readAllBytes());
            }
        } finally {
            StartApp.stopServer(server);
        }
    }
}
