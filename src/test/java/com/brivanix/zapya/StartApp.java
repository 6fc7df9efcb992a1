package com.brivanix.zapya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brivanix.apiserver.ApiStore;
import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.object.Album;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.util.DownloadServiceUtil;
import com.brivanix.zapya.view.PopularAlbumLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): the host's part of a start. It runs the local API server with the
 * seed data, starts the app from its launcher under Robolectric, follows each screen that the app
 * starts, signs in the seeded user through LoginActivity's own fields and button, and prints each
 * screen and the first albums of the home list; a crash is printed with the app frames it passed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "alice123";

    @Test
    public void start() throws Exception {
        LocalApiServer server = startServer();
        try {
            for (String album : walk()) {
                System.out.println("  home list: " + album);
            }
        } finally {
            stopServer(server);
        }
    }

    /**
     * The local API server with the seed data, on a free port that ApiConfig, the update check, the
     * search suggestions and the HTTP proxy setting are pointed at.
     */
    public static LocalApiServer startServer() throws Exception {
        LocalApiServer server = new LocalApiServer(new ApiStore("localhost", null));
        server.getStore().seed(new JSONObject(new String(Files.readAllBytes(
                new File("stubs/com/brivanix/apiserver/seed.json").toPath()), "UTF-8")));
        server.start(0);
        System.setProperty("brivanix.api.url", "http://127.0.0.1:" + server.getPort());
        System.setProperty("brivanix.version.url", "http://127.0.0.1:" + server.getPort() + "/version.xml");
        System.setProperty("brivanix.suggest.url", "http://127.0.0.1:" + server.getPort());
        // the system's HTTP proxy: the video sites' pages come from the server (127.* goes direct)
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stopServer(LocalApiServer server) {
        System.clearProperty("brivanix.api.url");
        System.clearProperty("brivanix.version.url");
        System.clearProperty("brivanix.suggest.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Follows the screens from the launcher to HomeActivity; returns the home list's first albums. */
    public static List<String> walk() throws Exception {
        return walk(R.id.ll_login_use_phone_number);
    }

    /** As walk(), choosing the sign-in of the given button on LoginGuideActivity. */
    public static List<String> walk(int guideButton) throws Exception {
        return homeList(open(resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)),
                HomeActivity.class, guideButton));
    }

    /** The intent aimed at the screen that the manifest gives it to, as Android resolves it. */
    public static Intent resolve(Intent intent) {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }

    /** Follows the screens that the app starts from intent on, up to the first of the given type. */
    public static <T extends Activity> T open(Intent intent, Class<T> until) throws Exception {
        return open(intent, until, R.id.ll_login_use_phone_number);
    }

    /** As open(intent, until), choosing the sign-in of the given button on LoginGuideActivity. */
    public static <T extends Activity> T open(Intent intent, Class<T> until, int guideButton) throws Exception {
        bindable(FeedBackService.class);
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (until.isInstance(screen)) {
                return until.cast(screen);
            }
            try {
                act(screen, guideButton);
                intent = nextStarted();
            } catch (Throwable crash) {
                System.out.println("crash on " + screen.getClass().getSimpleName() + ": " + where(crash));
                throw crash;
            }
        }
        throw new AssertionError("no screen started after the last one");
    }

    /** The crash's root cause and the app's frames it passed through. */
    static String where(Throwable crash) {
        while (crash.getCause() != null) {
            crash = crash.getCause();
        }
        StringBuilder text = new StringBuilder(crash.toString());
        for (StackTraceElement frame : crash.getStackTrace()) {
            if (frame.getClassName().startsWith("com.brivanix.")
                    && !frame.getClassName().startsWith(StartApp.class.getName())) {
                text.append("\n    at ").append(frame);
            }
        }
        return text.toString();
    }

    /** A device ready to download: storage mounted with room, Wi-Fi connected, the download service bound. */
    public static void downloadsReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bindable(FeedBackService.class);
        DownloadServiceUtil.INSTANCE.bindService();
    }

    /**
     * As Android does on bindService: the service is created and its binder handed to the caller.
     * Returns that binder, which a test may ask as the app does.
     */
    public static IBinder bindable(Class<? extends Service> type) {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), type);
        IBinder binder = Robolectric.buildService(type, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        return binder;
    }

    /**
     * Waits until no other test JVM has a group of its own on the app's fixed group port
     * (ConnectionConfig.DEFAULT_PORT), and keeps it so until this JVM ends: the tests whose
     * devices talk over that port run one at a time, not side by side in the forks.
     */
    public static void holdGroupPort() throws IOException {
        groupPort = FileChannel.open(new File("target/group-port.lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        groupPort.lock();
    }

    private static FileChannel groupPort;

    /** Waits while another test may still hold the group port. */
    public static void awaitGroupPort() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            try {
                new ServerSocket(ConnectionConfig.DEFAULT_PORT).close();
                return;
            } catch (IOException busy) {
                Thread.sleep(100);
            }
        }
    }

    /** What a user does on the screens that wait for one. */
    static void act(Activity screen, int guideButton) {
        switch (screen.getClass().getSimpleName()) {
            case "GuideActivity":
                idle(200);
                screen.findViewById(R.id.start).performClick();
                break;
            case "LoginGuideActivity":
                screen.findViewById(guideButton).performClick();
                break;
            case "LoginActivity":
                ((EditText) screen.findViewById(R.id.et_login_account)).setText(PHONE);
                ((EditText) screen.findViewById(R.id.et_login_password)).setText(PASSWORD);
                screen.findViewById(R.id.ll_login).performClick();
                break;
            default:
        }
    }

    public static Intent nextStarted() {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    static List<String> homeList(Activity home) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 100 && names.isEmpty(); i++) {
            idle(100);
            ListView list = (ListView) find(home.getWindow().getDecorView(), PopularAlbumLayout.class)
                    .findViewById(R.id.album_list);
            for (int j = 0; j < list.getCount() && names.size() < 3; j++) {
                Object item = list.getItemAtPosition(j);
                if (item instanceof Album) {
                    names.add(((Album) item).name + " (" + ((Album) item).videoNum + " videos)");
                }
            }
        }
        if (names.isEmpty()) {
            throw new AssertionError("the home list stayed empty");
        }
        return names;
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets background threads answer, then runs the main looper for millis of app time, one
     * millisecond at a time, so that work which posts itself again (scrollers) sees time pass.
     */
    public static void idle(long millis) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long i = 0; i < millis; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            for (int n = 0; n < 100 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
        }
    }
}
