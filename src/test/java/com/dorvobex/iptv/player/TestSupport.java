package com.dorvobex.iptv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.database.AppDao;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        setConfigUrl(server.getBaseUrl() + "/config");
        return server;
    }

    /** The app's config URL setting. */
    public static void setConfigUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv_prefs", Context.MODE_PRIVATE).edit().putString("config_url", url).commit();
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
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

    /** Starts the activity as the app does: the connection, then extras as name, value (String, boolean or Parcelable). */
    public static <T extends Activity> T launch(Class<T> type, ConnectionInfoModel connection, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("connectionInfoModel", connection);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Parcelable) intent.putExtra((String) extras[i], (Parcelable) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static EditText type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        return field;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Enters the PIN in the parental dialog shown last. */
    public static Dialog enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_parental_password)).setText(pin);
        dialog.findViewById(R.id.btn_parental_ok).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The URL of the player dialog shown last (CommonMethods.goToPlayer's built-in player). */
    public static String playerUrl() {
        View content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((VideoView) ((ViewGroup) content).getChildAt(0)).getVideoURIString();
    }

    /** The row at pos of a list, laid out first; waits until the list has it. */
    public static View row(RecyclerView list, int pos) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Clicks the entry with this text in the popup list shown last (PopupAdapter). */
    public static void clickPopup(String entry) throws Exception {
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_popup);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView item = row(list, i).findViewById(R.id.text_popup_item);
            if (item.getText().toString().equals(entry)) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(entry + " not in the popup");
    }

    /** Runs the activity until it finishes and returns the intent it started last. */
    public static Intent runUntilFinished(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app (MainActivity): stores the server's config, logo and private menu; returns the route it took. */
    public static Intent startMain() throws Exception {
        return runUntilFinished(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** VLC saved as an external player. */
    public static void addVlc() throws Exception {
        ExternalPlayerModel vlc = new ExternalPlayerModel();
        vlc.setPlayer_name("VLC");
        vlc.setPlayer_package_name("org.videolan.vlc");
        db(() -> { dao().insertExternalPlayer(vlc); return null; });
    }

    /** The server's "demo" account saved as the last-login "portal" connection, its data fetched by FetchDataActivity. */
    public static ConnectionInfoModel portalConnection(StubServer server) throws Exception {
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setType("portal");
        connection.setFriendly_name("Demo");
        connection.setDomain_url(server.getBaseUrl());
        connection.setUsername("demo");
        connection.setPassword("demo");
        connection.setLast_login(true);
        connection.setUid(db(() -> dao().insertConnection(connection)));
        runUntilFinished(launch(FetchDataActivity.class, connection));
        return connection;
    }
}
