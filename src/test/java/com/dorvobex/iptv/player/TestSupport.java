package com.dorvobex.iptv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.database.AppDao;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Starts the stub server for a test, points the app at it, and gives a logged-in, fetched connection. */
public final class TestSupport {
    /** The default data file: config, online users, one panel account and its channels, movies, series, EPG. */
    public static final String DATA = """
        {"config": {"app_mode": "Playlist", "app_type": "IPTV Player", "app_logo": "/logo.png", "theme_default_layout": "L1",
          "onlineLogin": "/login", "onlineRegister": "/register", "is_subscribed": false, "sub_in_app_status": false,
          "showWIFI": true, "showSettings": true, "showAppList": true, "private_menu": true, "is_private_access_on": false,
          "showAds": false, "version_code": 2, "version_name": "1.1", "version_url": "/download/update.apk",
          "version_url_apk": "/download/update.apk", "web_privacy_policy": "/privacy", "support_web": "/support",
          "support_email": "help@example.com", "support_whatsapp": "+100000000", "support_skype": "iptv.help",
          "support_telegram": "iptvhelp", "private_menu_apps": [{"addition_app_name": "Stub Browser",
          "addition_app_pkg": "com.example.browser", "addition_app_url": "/support", "addition_app_icon": "/logo.png"}]},
         "pages": {"/privacy": "<html><body>Privacy</body></html>", "/support": "<html><body>Support</body></html>"},
         "logo": {"width": 160, "height": 48, "color": "#FFB300"}, "update": {"apk_bytes": 4096},
         "users": [{"userid": "1001", "pwd": "1234", "private_access": 1, "premium": 1}],
         "accounts": [{"username": "demo", "password": "demo", "exp_days": 30}],
         "live_categories": [{"category_id": "1", "category_name": "News"}, {"category_id": "2", "category_name": "Sports"}],
         "live": [{"stream_id": 11, "name": "News One", "category_id": "1", "epg_channel_id": "news1", "tv_archive": 1, "tv_archive_duration": 2},
          {"stream_id": 12, "name": "News Two", "category_id": "1", "epg_channel_id": "news2"},
          {"stream_id": 21, "name": "Sport & Co", "category_id": "2", "epg_channel_id": "sport1", "tv_archive": 1, "tv_archive_duration": 1}],
         "vod_categories": [{"category_id": "10", "category_name": "Action"}],
         "vod": [{"stream_id": 101, "name": "Fast Ride", "category_id": "10", "container_extension": "mp4", "rating": "7.1", "plot": "Cars."}],
         "series_categories": [{"category_id": "20", "category_name": "Drama"}],
         "series": [{"series_id": 201, "name": "The House", "category_id": "20", "plot": "A house.", "seasons": [2, 1]}],
         "epg": {"slot_minutes": 60, "hours_back": 48, "hours_forward": 24, "titles": ["Morning Show", "Midday News", "Evening Film"]},
         "stream": {"bytes": 65536, "chunk": 8192, "delay_ms": 50}}
        """;

    public interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /**
     * Writes the default data (changed by edit, may be null) to target/stub-data.json, starts the server with it on a
     * free port and points the app's config URL at it.
     */
    public static StubServer startServer(Edit edit) throws Exception {
        JSONObject data = new JSONObject(DATA);
        if (edit != null) edit.apply(data);
        File file = new File("target/stub-data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(file).start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", 0).edit()
                .putString("config_url", server.getBaseUrl() + "/config").commit();
        return server;
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Room work off the main thread. */
    public static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static AppDao dao() {
        return DatabaseRoom.with(RuntimeEnvironment.getApplication());
    }

    /** Runs the activity until it finishes and returns the intent it started last. */
    public static Intent runUntilFinished(Activity activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app (MainActivity): stores the server's config, logo and private menu; returns the route it took. */
    public static Intent startMain() throws InterruptedException {
        return runUntilFinished(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The server's "demo" account saved as the last-login "portal" connection, its data fetched by FetchDataActivity. */
    public static ConnectionInfoModel portalConnection(StubServer server) throws Exception {
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.setType("portal");
        c.setFriendly_name("Demo");
        c.setDomain_url(server.getBaseUrl());
        c.setUsername("demo");
        c.setPassword("demo");
        c.setLast_login(true);
        c.setUid(db(() -> dao().insertConnection(c)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchDataActivity.class).putExtra("connectionInfoModel", c);
        runUntilFinished(Robolectric.buildActivity(FetchDataActivity.class, intent).setup().get());
        return c;
    }
}
