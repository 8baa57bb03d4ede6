/*
 * Shows one media type's categories for a connection in a vertical grid, each with its item count,
 * both loaded in one background task. "movie" and "series" read categories of their own type;
 * every other media_type reads the "live" categories. A click, after the parental PIN for a locked
 * category, either starts another screen or, for movies and series, swaps the category grid for a
 * grid of that category's items here. onKeyDown swaps back on Back.
 */
package com.dorvobex.iptv.player.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CatchupActivity;
import com.dorvobex.iptv.player.activities.CategoryListActivity;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.MovieSeriesDetailActivity;
import com.dorvobex.iptv.player.adapters.CategoryListAdapter;
import com.dorvobex.iptv.player.adapters.VodSeriesListAdapter;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.common.CustomInterface;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection's categories of one media type ("live", "epg" and "catch_up" list the live ones),
 * each with its item count. A click opens the live screen, the guide, catch-up, or for movies and
 * series the category's items in a grid here.
 */
public class LiveCategoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "connectionInfoModel";
    private static final String ARG_PARAM2 = "media_type";
    private static final String ARG_PARAM3 = "param3";
    private CategoryListActivity mContext;
    private ConnectionInfoModel connectionInfoModel;
    private String media_type;
    private TextView text_category_title, text_no_data_found;
    private VerticalGridView category_list, vod_list;
    private ProgressBar progressBar;

    public static LiveCategoryFragment newInstance(ConnectionInfoModel connectionInfoModel, String media_type, String param3) {
        LiveCategoryFragment fragment = new LiveCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, connectionInfoModel);
        args.putString(ARG_PARAM2, media_type);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be CategoryListActivity; any other activity makes this cast throw.
        mContext = (CategoryListActivity) getActivity();
        if (getArguments() != null) {
            connectionInfoModel = getArguments().getParcelable(ARG_PARAM1);
            media_type = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_category, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    /**
     * Back from a category's items returns to the categories; true when the key is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only while the item grid shows; from the category view it returns false
        // so the caller handles Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && vod_list.getVisibility() == View.VISIBLE) {
            vod_list.setVisibility(View.GONE);
            text_no_data_found.setVisibility(View.GONE);
            category_list.setVisibility(View.VISIBLE);
            // Restores the media-type title that getItems() replaced with the category name.
            text_category_title.setText(getTitle());
            category_list.requestFocus();
            return true;
        }
        return false;
    }

    private void bindViews(View view) {
        text_category_title = view.findViewById(R.id.text_category_title);
        text_no_data_found = view.findViewById(R.id.text_no_data_found);
        category_list = view.findViewById(R.id.category_list);
        vod_list = view.findViewById(R.id.vod_list);
        progressBar = view.findViewById(R.id.progressBar);
        // The item grid is fixed at six columns.
        vod_list.setNumColumns(6);
    }

    private void bindData() {
        text_category_title.setText(getTitle());
        getCategories();
    }

    private String getTitle() {
        switch (media_type) {
            case "movie":
                return mContext.getString(R.string.str_dashboard_movie);
            case "series":
                return mContext.getString(R.string.str_dashboard_series);
            case "epg":
                return mContext.getString(R.string.str_dashboard_epg);
            case "catch_up":
                return mContext.getString(R.string.str_dashboard_catch_up);
            default:
                return mContext.getString(R.string.str_dashboard_live_tv);
        }
    }

    /** The type the categories and their counts are stored under. */
    private String getCategoryType() {
        // Example: "epg" and "catch_up" both map to "live", so they list the same categories as
        // live TV.
        return media_type.equals("movie") || media_type.equals("series") ? media_type : "live";
    }

    @SuppressLint("StaticFieldLeak")
    private void getCategories() {
        // The categories and one count query per category run in doInBackground; the lists are
        // filled there and read in onPostExecute after the task ends.
        new AsyncTask<Void, Void, Void>() {
            final List<CategoryModel> categoryList = new ArrayList<>();
            final List<Long> countList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String type = getCategoryType();
                categoryList.addAll(DatabaseRoom.with(mContext).getCategories(connectionInfoModel.getUid(), type));
                for (CategoryModel model : categoryList) {
                    // Counts are added in category order, so countList.get(i) belongs to
                    // categoryList.get(i) in the adapter.
                    countList.add(DatabaseRoom.with(mContext).getCategoryItemCount(connectionInfoModel.getUid(), type, model.getCategory_name()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                progressBar.setVisibility(View.GONE);
                UtilMethods.LogMethod("category123_", media_type + " " + categoryList.size());
                // An empty result shows the no-data text; the adapter is still set with the empty
                // lists.
                text_no_data_found.setVisibility(categoryList.isEmpty() ? View.VISIBLE : View.GONE);
                category_list.setAdapter(new CategoryListAdapter(mContext, categoryList, countList, model -> {
                    // A locked category opens only after the parental PIN.
                    if (model.isParental_control()) {
                        CustomDialogs.showParentalDialog(mContext, new CustomInterface.onParentalListener() {
                            @Override
                            public void onSubmit(Dialog dialog) {
                                // The category opens only from the dialog's submit callback;
                                // cancel leaves the list as it is.
                                openCategory(model);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                    } else {
                        openCategory(model);
                    }
                }));
                category_list.requestFocus();
            }
        }.execute();
    }

    private void openCategory(CategoryModel model) {
        Intent intent;
        // Movies and series stay in this fragment; catch_up starts CatchupActivity; live, epg and
        // any other type start LiveTVActivity, which also gets media_type.
        switch (media_type) {
            case "movie":
            case "series":
                getItems(model.getCategory_name());
                return;
            case "catch_up":
                intent = new Intent(mContext, CatchupActivity.class);
                break;
            default:
                intent = new Intent(mContext, LiveTVActivity.class);
                intent.putExtra("media_type", media_type);
                break;
        }
        // Both screens get the connection and category name under the extra keys
        // CatchupChannelFragment also uses.
        intent.putExtra("connectionInfoModel", connectionInfoModel);
        intent.putExtra("currentlySelectedGroupName", model.getCategory_name());
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private void getItems(String category_name) {
        new AsyncTask<Void, Void, Void>() {
            final List<BaseModel> itemList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Only movie and series reach getItems(), so anything other than "movie" here is
                // series.
                if (media_type.equals("movie")) {
                    itemList.addAll(DatabaseRoom.with(mContext).getVodByCategory(connectionInfoModel.getUid(), category_name));
                } else {
                    itemList.addAll(DatabaseRoom.with(mContext).getSeriesByCategory(connectionInfoModel.getUid(), category_name));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                progressBar.setVisibility(View.GONE);
                // The category name replaces the title and the item grid replaces the category
                // grid; onKeyDown undoes both on Back.
                text_category_title.setText(category_name);
                category_list.setVisibility(View.GONE);
                vod_list.setVisibility(View.VISIBLE);
                text_no_data_found.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
                // A click opens the detail screen with the connection and the chosen item.
                vod_list.setAdapter(new VodSeriesListAdapter(mContext, itemList, (viewHolder, itemModel, position) -> {
                    Intent intent = new Intent(mContext, MovieSeriesDetailActivity.class);
                    intent.putExtra("connectionInfoModel", connectionInfoModel);
                    intent.putExtra("media_model", itemModel);
                    startActivity(intent);
                }));
                vod_list.requestFocus();
            }
        }.execute();
    }
}
