/*
 * Downloads a connection's catalogue and guide, and opens the next screen once the data is stored.
 * FetchTask runs everything off the main thread. Each stage is announced through step, which
 * advances the progress bar and records the stage name for the failure message. Nothing is written
 * until every download and parse has finished; then a single replaceConnectionData call stores it
 * all. On failure, the message and a retry button appear, and retry starts a new FetchTask with
 * empty lists.
 */
package com.dorvobex.iptv.player.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.PlaylistParser;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.VodModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a connection's data into the database: for "portal" the Xtream categories, channels, movies,
 * series and the XMLTV guide; for "playlist" the M3U and the guide its header names. Then opens the
 * dashboard, or with fromMain the category list of media_type.
 */
public class FetchDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One client is shared by every task, with a 60-second read timeout for large catalogues and
     * guides.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private ProgressBar progress_fetch;
    private TextView text_fetch_status, btn_fetch_retry;
    private ConnectionInfoModel connectionInfoModel;
    private boolean fromMain;
    private String media_type;
    private FetchDataActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_data);
        mContext = this;
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        // fromMain decides whether goNext opens the category list for media_type or restarts the
        // dashboard.
        fromMain = getIntent().getBooleanExtra("fromMain", false);
        media_type = getIntent().getStringExtra("media_type");
        bindViews();
        new FetchTask().execute();
    }

    private void bindViews() {
        progress_fetch = findViewById(R.id.progress_fetch);
        text_fetch_status = findViewById(R.id.text_fetch_status);
        btn_fetch_retry = findViewById(R.id.btn_fetch_retry);
        btn_fetch_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fetch_retry:
                // An AsyncTask runs only once, so retry needs a new instance; its fresh lists also
                // stop items from the failed run from being stored twice.
                new FetchTask().execute();
                break;
        }
    }

    private void goNext() {
        Intent intent;
        if (fromMain) {
            intent = new Intent(mContext, CategoryListActivity.class);
            intent.putExtra("media_type", media_type);
        } else {
            intent = new Intent(mContext, DashBoardActivity.class);
            // Clearing the task leaves the dashboard as the only screen, so back does not return
            // to the login or loading screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("connectionInfoModel", connectionInfoModel);
        startActivity(intent);
        finish();
    }

    /** Fetches everything first and then replaces the connection's rows, so a failure keeps the old data. */
    @SuppressLint("StaticFieldLeak")
    private class FetchTask extends AsyncTask<Void, String, String> {
        /**
         * Holds the name of the stage in progress, so the failure message names where it stopped,
         * for example "movies".
         */
        private String step;
        private final List<CategoryModel> categories = new ArrayList<>();
        private final List<LiveChannelModel> live = new ArrayList<>();
        private final List<VodModel> vod = new ArrayList<>();
        private final List<SeriesModel> series = new ArrayList<>();
        /**
         * Stays the empty initial list when no guide URL is known, so the connection is stored
         * without programmes.
         */
        private List<EPGModel> epg = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            btn_fetch_retry.setVisibility(View.GONE);
            progress_fetch.setProgress(0);
            // Counts the step() calls: a playlist has two ("playlist", "EPG"), and a portal has
            // six api calls (two per media type) plus "EPG", which makes seven. A playlist with no
            // guide URL ends at 1 of 2.
            progress_fetch.setMax(connectionInfoModel.getType().equals("playlist") ? 2 : 7);
        }

        /** Returns null when all is stored, else what failed. */
        @Override
        protected String doInBackground(Void... voids) {
            long uid = connectionInfoModel.getUid();
            try {
                String epgUrl;
                HashMap<String, String> epgQuery = null;
                if (connectionInfoModel.getType().equals("playlist")) {
                    step("playlist");
                    PlaylistParser parser;
                    try (Response response = get(connectionInfoModel.getDomain_url(), null)) {
                        // The body is read as a stream and parsed before the try block closes the
                        // response.
                        parser = PlaylistParser.parseM3u(response.body().charStream(), uid);
                    }
                    categories.addAll(parser.categories);
                    live.addAll(parser.channels);
                    epgUrl = parser.epgUrl;
                } else {
                    fetch("live", "get_live_categories", "live streams", "get_live_streams", live, LiveChannelModel.class);
                    fetch("movie", "get_vod_categories", "movies", "get_vod_streams", vod, VodModel.class);
                    fetch("series", "get_series_categories", "series", "get_series", series, SeriesModel.class);
                    // A portal always gets a guide request, authenticated with the same username
                    // and password query as the API calls.
                    epgUrl = connectionInfoModel.getDomain_url() + "/xmltv.php";
                    epgQuery = auth();
                }
                // Playlists whose header names no guide give a null or empty URL, and the EPG step
                // is skipped.
                if (epgUrl != null && !epgUrl.isEmpty()) {
                    step("EPG");
                    try (Response response = get(epgUrl, epgQuery)) {
                        epg = PlaylistParser.parseXmltv(response.body().charStream(), uid);
                    }
                }
                DatabaseRoom.with(mContext).replaceConnectionData(uid, categories, live, vod, series, epg);
                UtilMethods.LogMethod("fetch_data", live.size() + " channels, " + vod.size() + " movies, " + series.size() + " series, " + epg.size() + " programmes");
                return null;
            } catch (Exception e) {
                UtilMethods.LogMethod("fetch_data", step + ": " + e);
                // Exceptions without a message fall back to toString, so the user still sees the
                // exception type.
                return getString(R.string.fetch_failed, step, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each published step moves the bar by one, so the maximum set in onPreExecute must
            // equal the number of step() calls.
            progress_fetch.incrementProgressBy(1);
            text_fetch_status.setText(getString(R.string.fetch_step, values[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null) {
                goNext();
            } else {
                text_fetch_status.setText(error);
                btn_fetch_retry.setVisibility(View.VISIBLE);
                btn_fetch_retry.requestFocus();
            }
        }

        private void step(String name) {
            step = name;
            publishProgress(name);
        }

        private Response get(String url, Map<String, String> query) throws IOException {
            HttpUrl httpUrl = HttpUrl.parse(url);
            // A URL that HttpUrl.parse rejects returns null here, and it becomes an IOException
            // that ends up as the stage's failure message.
            if (httpUrl == null) throw new IOException("invalid URL " + url);
            HttpUrl.Builder builder = httpUrl.newBuilder();
            // Query values are encoded by the builder, so credentials with special characters are
            // sent intact.
            if (query != null) for (Map.Entry<String, String> e : query.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
            Response response = client.newCall(new Request.Builder().url(builder.build()).build()).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing because the caller never receives it. On
                // success, the caller must close it, which every caller does with
                // try-with-resources.
                response.close();
                throw new IOException("server error " + response.code());
            }
            return response;
        }

        private HashMap<String, String> auth() {
            // Returns a new map on each call, so api can add "action" without touching the guide
            // query.
            HashMap<String, String> query = new HashMap<>();
            query.put("username", connectionInfoModel.getUsername());
            query.put("password", connectionInfoModel.getPassword());
            return query;
        }

        private JSONArray api(String name, String action) throws Exception {
            step(name);
            HashMap<String, String> query = auth();
            query.put("action", action);
            try (Response response = get(connectionInfoModel.getDomain_url() + "/player_api.php", query)) {
                // A body that is not a JSON array, such as an error object, throws JSONException
                // and fails the whole task.
                return new JSONArray(response.body().string());
            }
        }

        /** Adds the categories of a media type, then its items, each named with its category (num: else its order). */
        private <T extends BaseModel> void fetch(String type, String categoryAction, String name, String action, List<T> items, Class<T> model) throws Exception {
            long uid = connectionInfoModel.getUid();
            // Maps category_id to category_name, so each item can carry its category's name.
            Map<String, String> names = new HashMap<>();
            JSONArray array = api(type + " categories", categoryAction);
            for (int i = 0; i < array.length(); i++) {
                CategoryModel m = new CategoryModel();
                // JSONObject.put changes and returns the same object, so the tags are added to the
                // parsed entry before fromJson reads it.
                m.fromJson(array.getJSONObject(i).put("connection_id", uid).put("media_type", type));
                names.put(m.getCategory_id(), m.getCategory_name());
                categories.add(m);
            }
            array = api(name, action);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // An item whose category_id is missing or unknown is filed under
                // PlaylistParser.NO_GROUP.
                String category = names.get(o.optString("category_id"));
                // Each model class needs a no-argument constructor for this reflective creation.
                T m = model.getDeclaredConstructor().newInstance();
                // Example: the third item with no "num" gets 3, and a movie without
                // container_extension is stored as "mp4".
                m.fromJson(o.put("connection_id", uid).put("num", o.optLong("num", i + 1))
                        .put("category_name", category != null ? category : PlaylistParser.NO_GROUP)
                        .put("container_extension", o.optString("container_extension", "mp4")));
                items.add(m);
            }
        }
    }
}
