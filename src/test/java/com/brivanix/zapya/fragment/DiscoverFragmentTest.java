package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.DiscoverActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /** A server error on the explorations list, while online, swaps the spinner for the tap-to-retry tip. */
    @Test
    public void failedListShowsRetryTip() throws Exception {
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        api.start();
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + api.getAddress().getPort());
        try {
            DiscoverActivity screen = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
            TextView tip = (TextView) screen.findViewById(R.id.errorTip);
            for (int i = 0; i < 200 && tip.getVisibility() != View.VISIBLE; i++) {
                StartApp.idle(50);
            }
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
            assertEquals(screen.getString(R.string.load_fail_click_retry), tip.getText().toString());
        } finally {
            System.clearProperty("brivanix.api.url");
            api.stop(0);
        }
    }
}
