/*
 * Shows a movie or a series passed as media_model, with its name, poster, plot and rating and a
 * favourite button backed by the database. A movie shows a play button that uses the movie player
 * preference. A series hides that button and asks the panel's get_series_info for its episodes,
 * which fill a four-column grid where each episode opens with the series player preference.
 * refreshFavourite reads, and when asked flips, the stored favourite state off the main thread and
 * then relabels the button.
 */
package com.dorvobex.iptv.player.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.bumptech.glide.Glide;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.VodSeriesListAdapter;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.common.MyAsyncClass;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.SeriesInfoModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.VodModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.RequestBody;

/**
 * A movie or a series (extra media_model): name, poster, plot, rating and a favourite toggle. A
 * movie plays; a series loads its episodes with get_series_info and an episode plays.
 */
public class MovieSeriesDetailActivity extends BaseActivity implements View.OnClickListener {

    private MovieSeriesDetailActivity mContext;
    public ConnectionInfoModel connectionInfoModel;
    private BaseModel media_model;
    /**
     * stream_id holds the movie's stream id or the series id, and is the key for the favourite
     * rows under media_type.
     */
    private String media_type, stream_id;
    /**
     * Mirrors the stored state from the last refreshFavourite run; a toggle decides between add
     * and remove from it.
     */
    private boolean isFavourite;
    private ImageView iv_poster;
    private TextView text_name, text_rating, text_plot, text_no_data_found;
    private Button btn_play, btn_favourite;
    private VerticalGridView recycler_episodes;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_series_detail);
        mContext = this;
        bindViews();
        bindData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                CommonMethods.goToPlayer(mContext, connectionInfoModel, media_model, MyApplication.getInstance().getPrefManager().getPlayerForMovie());
                break;
            case R.id.btn_favourite:
                refreshFavourite(true);
                break;
        }
    }

    private void bindViews() {
        iv_poster = findViewById(R.id.iv_poster);
        text_name = findViewById(R.id.text_name);
        text_rating = findViewById(R.id.text_rating);
        text_plot = findViewById(R.id.text_plot);
        text_no_data_found = findViewById(R.id.text_no_data_found);
        btn_play = findViewById(R.id.btn_play);
        btn_favourite = findViewById(R.id.btn_favourite);
        recycler_episodes = findViewById(R.id.recycler_episodes);
        progressBar = findViewById(R.id.progressBar);
        btn_play.setOnClickListener(this);
        btn_favourite.setOnClickListener(this);
        recycler_episodes.setNumColumns(4);
    }

    private void bindData() {
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        media_model = getIntent().getParcelableExtra("media_model");
        String name, image, plot, rating;
        if (media_model instanceof VodModel) {
            VodModel model = (VodModel) media_model;
            media_type = "movie";
            stream_id = model.getStream_id();
            name = model.getName();
            image = model.getStream_icon();
            plot = model.getPlot();
            rating = model.getRating();
            recycler_episodes.setVisibility(View.GONE);
            btn_play.requestFocus();
        } else {
            SeriesModel model = (SeriesModel) media_model;
            media_type = "series";
            stream_id = model.getSeries_id();
            name = model.getName();
            image = model.getCover();
            plot = model.getPlot();
            rating = model.getRating();
            btn_play.setVisibility(View.GONE);
            getEpisodes(model);
        }
        text_name.setText(name);
        text_plot.setText(plot);
        // An empty or null rating hides the label rather than showing an empty one.
        if (TextUtils.isEmpty(rating)) text_rating.setVisibility(View.GONE);
        else text_rating.setText(getString(R.string.str_rating, rating));
        // logo_wide is shown while the poster loads and when it fails to load.
        Glide.with(mContext).load(image).placeholder(R.drawable.logo_wide).error(R.drawable.logo_wide).into(iv_poster);
        // The first call only reads, so the button shows the stored state before any click.
        refreshFavourite(false);
    }

    /** Flips the stored favourite state when toggle is set, then shows the stored state. */
    @SuppressLint("StaticFieldLeak")
    private void refreshFavourite(boolean toggle) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                long uid = connectionInfoModel.getUid();
                if (toggle) {
                    if (isFavourite) DatabaseRoom.with(mContext).removeFavourite(uid, media_type, stream_id);
                    else DatabaseRoom.with(mContext).addFavourite(uid, media_type, stream_id);
                }
                // Reads the state back after writing, so the label follows what was stored rather
                // than the flip that was requested.
                return DatabaseRoom.with(mContext).isFavourite(uid, media_type, stream_id);
            }

            @Override
            protected void onPostExecute(Boolean favourite) {
                isFavourite = favourite;
                btn_favourite.setText(favourite ? R.string.str_remove_from_favourite : R.string.str_add_to_favourite);
            }
        }.execute();
    }

    private void getEpisodes(SeriesModel series) {
        HashMap<String, String> query = new HashMap<>();
        query.put("username", connectionInfoModel.getUsername());
        query.put("password", connectionInfoModel.getPassword());
        query.put("action", "get_series_info");
        // Uses the same username and password query and player_api.php endpoint as the catalogue
        // download, with the series' id.
        query.put("series_id", series.getSeries_id());
        new MyAsyncClass(mContext, 1, connectionInfoModel.getDomain_url() + "/player_api.php", query, new MyAsyncClass.AsyncInterface() {
            final List<BaseModel> episodes = new ArrayList<>();
            String parseError;

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void parseJson(String response) {
                try {
                    JSONObject seasons = new JSONObject(response).optJSONObject("episodes");
                    // When "episodes" is missing, the iterator is null and the loop is skipped;
                    // the empty list then shows the no-data text.
                    for (Iterator<String> it = seasons == null ? null : seasons.keys(); it != null && it.hasNext(); ) {
                        // Each key is a season, and all seasons' episodes are added in one flat
                        // list in the order the keys come back.
                        JSONArray array = seasons.getJSONArray(it.next());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            JSONObject info = o.optJSONObject("info");
                            SeriesInfoModel.Episodes episode = new SeriesInfoModel.Episodes();
                            // getString throws on an entry without "id", which fails the whole
                            // parse through parseError.
                            episode.setId(o.getString("id"));
                            episode.setSeries_id(series.getSeries_id());
                            episode.setTitle(o.optString("title"));
                            episode.setContainer_extension(o.optString("container_extension"));
                            if (info != null) episode.setMovie_image(info.optString("movie_image"));
                            episodes.add(episode);
                        }
                    }
                } catch (JSONException e) {
                    parseError = e.getMessage();
                }
            }

            @Override
            public void onSuccess() {
                // A parse failure is shown like a request error, with no partial episode list.
                if (parseError != null) {
                    onError(parseError);
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (episodes.isEmpty()) {
                    text_no_data_found.setText(R.string.str_no_data_found);
                    text_no_data_found.setVisibility(View.VISIBLE);
                    return;
                }
                recycler_episodes.setAdapter(new VodSeriesListAdapter(mContext, episodes, (viewHolder, itemModel, position) ->
                        CommonMethods.goToPlayer(mContext, connectionInfoModel, itemModel, MyApplication.getInstance().getPrefManager().getPlayerForSeries())));
                recycler_episodes.requestFocus();
            }

            @Override
            public void onError(String errorMsg) {
                progressBar.setVisibility(View.GONE);
                text_no_data_found.setText(getString(R.string.str_episodes_error, errorMsg));
                text_no_data_found.setVisibility(View.VISIBLE);
            }

            @Override
            public RequestBody setParams() {
                return null;
            }

            @Override
            public HashMap<String, String> setHeaders() {
                return null;
            }
        }).execute();
    }
}
