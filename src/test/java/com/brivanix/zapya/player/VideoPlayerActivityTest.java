package com.brivanix.zapya.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.videolan.libvlc.LibVLC;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private HttpServer pages;
    private String base;

    /** A page that holds a video link, and a connected network. */
    @Before
    public void servePage() throws Exception {
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
        pages.createContext("/page", ex -> {
            byte[] html = ("<html><title>Garden 1</title><video><source src=\"" + base
                    + "/garden1.mp4\" type=\"video/mp4\" label=\"HD\"></video></html>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        pages.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopPage() {
        pages.stop(0);
    }

    /** A card's page is resolved to the video link it holds, and the player reaches the playing state. */
    @Test
    public void cardPageIsResolvedAndPlayed() throws Exception {
        Video card = new Video();
        card.videoUrl = base + "/page";
        VideoPlayerActivity.startPlayFromCard(Robolectric.buildActivity(Activity.class).setup().get(), card);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertPlays(Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get());
    }

    /** The partner app's video link, through the launcher, plays the video of the page it names. */
    @Test
    public void videoLinkIsPlayed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent link = new Intent("com.kuaina.play.video").putExtra("fromZapya", true).putExtra("video", base + "/page");
            assertPlays(StartApp.open(StartApp.resolve(link), VideoPlayerActivity.class));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** A closed player screen is not held by the shared player once it is destroyed. */
    @Test
    public void closedPlayerIsLetGo() throws Exception {
        WeakReference<VideoPlayerActivity> closed = new WeakReference<>(playAndClose());
        for (int i = 0; i < 400 && closed.get() != null; i++) {
            System.gc();
            StartApp.idle(20);
        }
        assertNull(closed.get());
    }

    private VideoPlayerActivity playAndClose() throws Exception {
        Video card = new Video();
        card.videoUrl = base + "/page";
        VideoPlayerActivity.startPlayFromCard(Robolectric.buildActivity(Activity.class).setup().get(), card);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        assertPlays(player.get());
        player.get().onBackPressed();
        return player.pause().stop().destroy().get();
    }

    private void assertPlays(VideoPlayerActivity activity) throws Exception {
        for (int i = 0; i < 100 && !activity.mPlayerLayout.isVideoPlay; i++) {
            StartApp.idle(50);
        }
        assertTrue(activity.mPlayerLayout.isVideoPlay);
        assertTrue(VideoPlayer.getInstance().isPlaying());
        assertEquals(base + "/garden1.mp4", LibVLC.getInstance().getMediaList().getMedia(0).getLocation());
    }
}
