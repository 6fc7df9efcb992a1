package com.brivanix.library.net.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivanix.library.common.a.GlobalState;
import com.google.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    @Test
    public void postGoesToServerAndLocationIsParsed() throws Exception {
        final String[] received = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/cards", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received[0] = exchange.getRequestMethod() + " " + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                exchange.getResponseHeaders().add("Location", "/v2/cards/42.json");
                exchange.sendResponseHeaders(201, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        GlobalState.initialize(app);
        RequestManager.init(app, new File(app.getCacheDir(), "volley"));
        final Object[] answer = new Object[1];
        try {
            ParsedRequest<Long> request = new ParsedRequest<Long>(1, "/v2/cards", ParsedRequest.LONG_PARSER,
                    new ParsedRequest.ResponseListener<Long>() {
                        public void onSuccess(Long result, String url, boolean isSoftError) {
                            answer[0] = result;
                        }

                        public void onError(String url, VolleyError error) {
                            answer[0] = error;
                        }
                    });
            request.setBody("{\"title\":\"a\"}");
            RequestManager.enqueue("test", request);
            for (int i = 0; i < 200 && answer[0] == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            RequestManager.stop();
            server.stop(0);
            System.clearProperty("brivanix.api.url");
        }
        assertEquals("POST {\"title\":\"a\"}", received[0]);
        assertEquals(42L, answer[0]);
    }
}
