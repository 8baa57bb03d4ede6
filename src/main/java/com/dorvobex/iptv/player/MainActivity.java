/*
 * Loads the remote config from the URL kept in preferences and stores it, then opens the next
 * screen. MyAsyncClass drives the request through configInterface: parseJson saves the raw
 * response, replaces the private menu apps, downloads the logo and picks the target Intent.
 * onSuccess then starts that Intent, or shows the error with a retry button. The anonymous
 * interface's next and error fields carry the outcome from parseJson to onSuccess, so parseJson
 * must run before onSuccess reads them. A retry calls loadConfig again, and onPreExecute clears
 * next each time.
 */
package com.dorvobex.iptv.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.MyAsyncClass;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.models.RemoteConfigModel;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.player.utils.UtilMethods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The start: loads the remote config from its URL setting, stores it with its private menu apps
 * and app logo, then routes to the login screen, the playlist login or the dashboard.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progress_main;
    private TextView text_main_status, btn_main_retry;
    private MainActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        bindViews();
        loadConfig();
    }

    private void bindViews() {
        progress_main = findViewById(R.id.progress_main);
        text_main_status = findViewById(R.id.text_main_status);
        btn_main_retry = findViewById(R.id.btn_main_retry);
        btn_main_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main_retry:
                loadConfig();
                break;
        }
    }

    /**
     * Passes no query map, so the request goes to the config URL exactly as stored.
     */
    private void loadConfig() {
        new MyAsyncClass(mContext, 1, MyApplication.getInstance().getPrefManager().getConfigUrl(), null, configInterface).execute();
    }

    private final MyAsyncClass.AsyncInterface configInterface = new MyAsyncClass.AsyncInterface() {
        // Set only when parseJson gets all the way to route(); a null value here means the parse
        // failed and error holds the reason.
        Intent next;
        String error;

        @Override
        public void onPreExecute() {
            // Cleared on each attempt so that a retry never reuses the Intent from an earlier run.
            next = null;
            progress_main.setVisibility(View.VISIBLE);
            btn_main_retry.setVisibility(View.GONE);
            text_main_status.setText(R.string.main_loading);
        }

        @Override
        public void onSuccess() {
            // A parse that threw leaves next null, and the failure takes the same path as a
            // network error, with the retry button shown and focused.
            if (next != null) {
                startActivity(next);
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            } else {
                onError(error);
            }
        }

        @Override
        public void onError(String errorMsg) {
            UtilMethods.LogMethod("main_config", "failed: " + errorMsg);
            progress_main.setVisibility(View.GONE);
            text_main_status.setText(getString(R.string.main_config_failed, errorMsg));
            btn_main_retry.setVisibility(View.VISIBLE);
            btn_main_retry.requestFocus();
        }

        @Override
        public void parseJson(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // Runs only after the response has parsed as a JSON object, so a malformed body
                // never replaces the stored config, though a later failure in this block leaves it
                // stored.
                MyApplication.getInstance().getPrefManager().setRemoteConfig(response);
                List<PrivateMenuModel> apps = new ArrayList<>();
                JSONArray array = object.optJSONArray("private_menu_apps");
                // A missing "private_menu_apps" key gives zero passes, and the stored list is
                // replaced with an empty one.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PrivateMenuModel app = new PrivateMenuModel();
                    app.setAddition_app_name(o.optString("addition_app_name"));
                    app.setAddition_app_icon(o.optString("addition_app_icon"));
                    app.setAddition_app_pkg(o.optString("addition_app_pkg"));
                    app.setAddition_app_url(o.optString("addition_app_url"));
                    apps.add(app);
                }
                DatabaseRoom.with(mContext).replacePrivateMenuList(apps);
                // Absent or empty "app_logo" values reach storeLogo as "" through optString and
                // are skipped there.
                storeLogo(object.optString("app_logo"));
                next = route();
            } catch (Exception e) {
                // A null exception message is stored as the text "null" by String.valueOf.
                error = String.valueOf(e.getMessage());
            }
        }

        @Override
        public RequestBody setParams() {
            return null;
        }

        @Override
        public HashMap<String, String> setHeaders() {
            return null;
        }
    };

    /** Stores the logo the config names under "app_logo"; a logo that cannot be had keeps the old one. */
    private void storeLogo(String url) {
        // An empty URL would make the OkHttp request builder throw, so it returns before any
        // request.
        if (url.isEmpty()) return;
        // The try-with-resources closes the response whether or not the body is read; a non-2xx
        // status writes nothing, so the stored image stays.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) DatabaseRoom.with(mContext).putImage("app_logo", response.body().bytes());
        } catch (Exception e) {
            UtilMethods.LogMethod("main_logo", String.valueOf(e));
        }
    }

    /** Runs off the main thread: picks the next screen for the stored config. */
    private Intent route() {
        PrefManager prefManager = MyApplication.getInstance().getPrefManager();
        RemoteConfigModel config = prefManager.getRemoteConfig();
        ConnectionInfoModel last = DatabaseRoom.with(mContext).getLastLoginConnection();
        Class<?> target;
        // Example: app_mode "Xstream" with no saved login opens CustomLoginActivity, and with one
        // opens the dashboard. Other modes ask for the custom login only while onlineLogin is set
        // and the login has not been shown.
        if (config.getApp_mode().equals("Xstream")) {
            target = last == null ? CustomLoginActivity.class : DashBoardActivity.class;
        } else if (!config.onlineLogin.isEmpty() && !prefManager.getIsLoginShown()) {
            target = CustomLoginActivity.class;
        } else {
            target = last == null ? PlaylistLoginActivity.class : DashBoardActivity.class;
        }
        UtilMethods.LogMethod("main_route", target.getSimpleName());
        Intent intent = new Intent(mContext, target);
        // Only the dashboard receives the last connection; the login screens start without one.
        if (target == DashBoardActivity.class) intent.putExtra("connectionInfoModel", last);
        return intent;
    }
}
