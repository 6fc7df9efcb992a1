package com.brivanix.zapya.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.zapya.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

/** A video page opened in the site browser offers its clip; choosing it downloads the clip into a file. */
@RunWith(RobolectricTestRunner.class)
public class VideoWebViewActivityTest {

    @Test
    public void videoOnPageIsDownloaded() throws Exception {
        final byte[] clip = new byte[40000];
        new Random(3).nextBytes(clip);
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + web.getAddress().getPort();
        web.createContext("/", ex -> {
            boolean page = ex.getRequestURI().getPath().equals("/show");
            byte[] body = page ? ("<html><head><title>Clip</title></head><body><video><source src=\"" + base
                    + "/clip.mp4\" label=\"HD\"></video></body></html>").getBytes("UTF-8") : clip;
            ex.getResponseHeaders().set("Content-Type", page ? "text/html" : "video/mp4");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            StartApp.downloadsReady();
            Intent intent = new Intent(app, VideoWebViewActivity.class).putExtra("id", "2000").putExtra("url", base + "/show");
            VideoWebViewActivity activity = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup().get();
            // the browser engine is not run here: the page load it reports is handed to the screen's client
            shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, base + "/show");
            for (int i = 0; i < 100 && activity.mGridView.getCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(View.VISIBLE, activity.mDownloadButton.getVisibility());
            activity.mDownloadButton.performClick();
            activity.mGridView.performItemClick(null, 0, 0);
            String[] row = {null, null};
            for (int i = 0; i < 200 && !"0".equals(row[0]); i++) {
                StartApp.idle(50);
                Cursor c = app.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
                if (c.moveToFirst()) {
                    row = new String[]{c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)),
                            c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_PATH))};
                }
                c.close();
            }
            assertEquals("0", row[0]);
            assertArrayEquals(clip, Files.readAllBytes(new File(row[1]).toPath()));
        } finally {
            web.stop(0);
        }
    }
}
