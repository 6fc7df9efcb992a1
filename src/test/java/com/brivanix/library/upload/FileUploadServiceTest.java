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
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * A queued message's file is posted to the server with an upload token; its row ends as done, with
 * the address that serves the file. Sent again and cancelled, it ends as failed.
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
            ServiceController<FileUploadService> service =
                    Robolectric.buildService(FileUploadService.class, started).create().startCommand(0, 1);
            String[] row = waitForStatus(app, "1");
            assertEquals("1", row[0]);
            try (InputStream in = new URL(row[1]).openStream()) {
                assertArrayEquals(data, in.readAllBytes());
            }

            // Sent again, then cancelled: the cancel reaches the new upload, which ends as failed.
            shadowOf(app).clearStartedServices();
            UploadServiceLauncher.startUpload(app, 77);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            UploadServiceLauncher.cancelUpload(app, 77);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            assertEquals("2", waitForStatus(app, "2")[0]);
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static String[] waitForStatus(Application app, String status) {
        String[] row = {null, null};
        for (int i = 0; i < 100 && !status.equals(row[0]); i++) {
            StartApp.idle(50);
            Cursor c = app.getContentResolver().query(UploadContract.MessageEntry.CONTENT_URI,
                    new String[]{UploadContract.MessageColumns.STATUS, UploadContract.MessageColumns.FILE_DOWNLOAD_ADDR},
                    UploadContract.MessageColumns.MESSAGE_ID + "=77", null, null);
            c.moveToFirst();
            row = new String[]{c.getString(0), c.getString(1)};
            c.close();
        }
        return row;
    }
}
