package com.brivanix.zapya.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivanix.library.object.Video;
import com.brivanix.zapya.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.videolan.libvlc.LibVLC;

import java.net.InetSocketAddress;

/** A card's page is resolved to the video link it holds, and the player reaches the playing state. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void cardPageIsResolvedAndPlayed() throws Exception {
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        pages.createContext("/page", ex -> {
            byte[] html = ("<html><title>Garden 1</title><video><source src=\"" + base
                    + "/garden1.mp4\" type=\"video/mp4\" label=\"HD\"></video></html>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        pages.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Video card = new Video();
            card.videoUrl = base + "/page";
            VideoPlayerActivity.startPlayFromCard(Robolectric.buildActivity(Activity.class).setup().get(), card);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
            for (int i = 0; i < 100 && !activity.mPlayerLayout.isVideoPlay; i++) {
                StartApp.idle(50);
            }
            assertTrue(activity.mPlayerLayout.isVideoPlay);
            assertTrue(VideoPlayer.getInstance().isPlaying());
            assertEquals(base + "/garden1.mp4", LibVLC.getInstance().getMediaList().getMedia(0).getLocation());
        } finally {
            pages.stop(0);
        }
    }
}
