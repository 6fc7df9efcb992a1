package com.brivanix.zapya.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.manager.FeedBackService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** An online video is resolved, downloaded into a file and listed as completed (status 0). */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceUtilTest {

    @Test
    public void onlineVideoIsDownloadedAndRecorded() throws Exception {
        final byte[] clip = new byte[100000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) i;
        }
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + web.getAddress().getPort();
        web.createContext("/", ex -> {
            boolean page = ex.getRequestURI().getPath().equals("/page");
            byte[] body = page ? ("<html><video src=\"" + base + "/clip.mp4\"></video></html>").getBytes("UTF-8") : clip;
            ex.getResponseHeaders().set("Content-Type", page ? "text/html" : "video/mp4");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats("/", 100000, 100000, 100000);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            StartApp.bindable(FeedBackService.class);
            DownloadServiceUtil.INSTANCE.bindService();
            Video video = new Video();
            video.videoUrl = base + "/page";
            video.videoTitle = "clip";
            DownloadServiceUtil.INSTANCE.downloadOnlineVideo(activity, video, null);
            String[] row = finishedRow(activity);
            assertEquals("0", row[0]);
            assertArrayEquals(clip, Files.readAllBytes(new File(row[1]).toPath()));
        } finally {
            web.stop(0);
        }
    }

    /** A single file whose server answers with a redirect is fetched from the new place. */
    @Test
    public void redirectedFileIsDownloaded() throws Exception {
        final byte[] file = new byte[50000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/app.apk")) {
                ex.getResponseHeaders().set("Location", "/files/app.apk");
                ex.sendResponseHeaders(302, -1);
            } else {
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
            }
            ex.close();
        });
        web.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            StartApp.downloadsReady();
            DownloadInfo2 task = new DownloadInfo2("http://127.0.0.1:" + web.getAddress().getPort() + "/app.apk",
                    null, 0L, 4, "app");
            task.setPath(StorageManager2.getInstance().getAppDir(), "app.apk");
            DownloadServiceUtil.INSTANCE.enqueueDownload(task);
            String[] row = finishedRow(activity);
            assertEquals("0", row[0]);
            assertArrayEquals(file, Files.readAllBytes(new File(row[1]).toPath()));
        } finally {
            web.stop(0);
        }
    }

    /** The first download row's status and path, once its status is 0 (done) or the wait ends. */
    private static String[] finishedRow(Activity activity) {
        String[] row = {null, null};
        for (int i = 0; i < 200 && !"0".equals(row[0]); i++) {
            StartApp.idle(50);
            Cursor c = activity.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
            if (c.moveToFirst()) {
                row = new String[]{c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)),
                        c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_PATH))};
            }
            c.close();
        }
        return row;
    }
}
