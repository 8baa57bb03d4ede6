/*
 * Shows one account's favourites, watch history or search results, split into live, movie and
 * series tabs. onCreate binds the views, then reads a connection model and a media_type mode
 * string from the launching intent. setUI sets up the header for that mode and starts getDataTask,
 * at once for favourites and history or on each submitted search. The task queries DatabaseRoom
 * off the main thread and sorts the returned models by type into the shared list fields. Back on
 * the main thread, setupViewPager builds one fragment per non-empty group before createCustomTabs
 * labels the tabs. Key presses are first offered to the fragment on the page recorded in
 * currentlySelectedPage.
 */
package com.dorvobex.iptv.player.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.analytics.Analytics;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.adapters.FragmentAdapter;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.fragments.UniversalSearchHistoryLiveFragment;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.VodModel;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.player.views.PageHeaderView;
import com.dorvobex.iptv.player.views.SearchEditTextView;

import java.util.ArrayList;
import java.util.List;

public class UniversalSearchHistoryLiveActivity extends BaseActivity {

    /**
     * Holds this activity itself; used as the Context for strings, inflation and database access,
     * including from the background task.
     */
    private UniversalSearchHistoryLiveActivity mContext;
    public ConnectionInfoModel connectionInfoModel;
    public String media_type;
    private PageHeaderView header_view;
    /**
     * Filled by getDataTask on its background thread and read by onPostExecute on the main thread;
     * each task run replaces these lists with new ones rather than clearing them.
     */
    public ArrayList<LiveChannelWithEpgModel> liveChannelList;
    public ArrayList<VodModel> vodList;
    public ArrayList<SeriesModel> seriesList;
    public ArrayList<LiveChannelWithEpgModel> unknownList;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView text_no_data_found;
    private LinearLayout ll_data;
    /**
     * Index of the visible pager page, kept in step by the page-change listener and reset after
     * each new adapter; onKeyDown uses it to pick the fragment that receives keys.
     */
    public int currentlySelectedPage = 0;
    /**
     * Tab labels in the same order as the adapter's fragments, so index i here matches tab i after
     * setupWithViewPager.
     */
    private ArrayList<String> tab_nameArray;
    private FragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_universal_search_history_live);

        mContext = UniversalSearchHistoryLiveActivity.this;

        bindView();

        bindData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the visible fragment the first chance at the key; the activity's default handling
        // runs only when that fragment returns false or the page is not a
        // UniversalSearchHistoryLiveFragment.
        if (adapter != null && adapter.getCount() > 0) {
            if (adapter.getItem(currentlySelectedPage) instanceof UniversalSearchHistoryLiveFragment) {
                if (((UniversalSearchHistoryLiveFragment) adapter.getItem(currentlySelectedPage)).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void bindView() {
        header_view = findViewById(R.id.header_view);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        text_no_data_found = findViewById(R.id.text_no_data_found);
        ll_data = findViewById(R.id.ll_data);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a real page change reaches here; setupViewPager resets the index itself
                // when it installs a new adapter.
                currentlySelectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindData() {
        // Without both extras setUI is skipped, so the header keeps its layout defaults and no
        // data is loaded.
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        media_type = getIntent().getStringExtra("media_type");
        if (connectionInfoModel != null && media_type != null) {
            setUI();
        }

    }

    private void setUI() {
        String headerTitle = "";
        // Search mode hides tabs and pager until a query returns; each submitted search starts a
        // new task, so results are replaced whenever a later task finishes.
        if (media_type.equals("universal_search")) {
            Analytics.trackEvent("Universal Search");
            header_view.header_rl_normal_header.setVisibility(View.GONE);
            header_view.header_rl_search_header.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            headerTitle = mContext.getString(R.string.str_search);

            header_view.header_iv_search_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UniversalSearchHistoryLiveActivity.this.finish();
                }
            });

            header_view.et_search.setSearchListener(new SearchEditTextView.SearchEditTextListener() {
                @Override
                public void onSearch(CharSequence searchText) {
                    new getDataTask(searchText.toString()).execute();
                }
            });
        } else {
            Analytics.trackEvent("Universal Favourite");
            // A media_type other than the three known ones leaves the title empty but still runs a
            // task, whose doInBackground then matches no branch and ends with a null list.
            if (media_type.equals("universal_favourite")) {
                headerTitle = mContext.getString(R.string.str_favourites);
            } else if (media_type.equals("universal_history")) {
                headerTitle = mContext.getString(R.string.str_history);
            }
            header_view.header_rl_normal_header.setVisibility(View.VISIBLE);
            header_view.header_rl_search_header.setVisibility(View.GONE);
            header_view.header_search.setVisibility(View.GONE);
            header_view.header_pre_title.setVisibility(View.GONE);
            header_view.header_helper_view.setVisibility(View.GONE);
            header_view.header_date.setVisibility(View.GONE);
            header_view.header_time.setVisibility(View.GONE);

            // An empty query is enough here because the favourites and history queries do not read
            // search_query.
            new getDataTask("").execute();
        }

        header_view.header_title.setText(headerTitle);
    }


    private void setupViewPager(ViewPager viewPager, ArrayList<LiveChannelWithEpgModel> live_list, ArrayList<VodModel> movies_list, ArrayList<SeriesModel> series_list, ArrayList<LiveChannelWithEpgModel> unknown_list) {
        // A fresh adapter and label list are built on every call, so results from an earlier run
        // never mix into the new tabs.
        adapter = new FragmentAdapter(getSupportFragmentManager());
        tab_nameArray = new ArrayList<>();

        // Empty or null groups get no tab; for example 2 live channels, no movies and 3 series
        // give two tabs, live at index 0 and series at index 1.
        if (live_list != null && live_list.size() > 0) {
            tab_nameArray.add(mContext.getString(R.string.str_dashboard_live_tv));
            adapter.addFrag(new UniversalSearchHistoryLiveFragment().newInstance("live", live_list, null, null, null), mContext.getString(R.string.str_dashboard_live_tv));
        }
        if (movies_list != null && movies_list.size() > 0) {
            tab_nameArray.add(mContext.getString(R.string.str_dashboard_movie));
            adapter.addFrag(new UniversalSearchHistoryLiveFragment().newInstance("movie", null, movies_list, null, null), mContext.getString(R.string.str_dashboard_movie));
        }
        if (series_list != null && series_list.size() > 0) {
            tab_nameArray.add(mContext.getString(R.string.str_dashboard_series));
            adapter.addFrag(new UniversalSearchHistoryLiveFragment().newInstance("series", null, null, series_list, null), mContext.getString(R.string.str_dashboard_series));
        }

        if (tab_nameArray.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            text_no_data_found.setVisibility(View.GONE);
            viewPager.setAdapter(adapter);
            // A new adapter puts the pager back on its first page without calling onPageSelected.
            currentlySelectedPage = viewPager.getCurrentItem();
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            text_no_data_found.setVisibility(View.VISIBLE);
        }

    }

    private void createCustomTabs() {
        // Must run after setupViewPager: setupWithViewPager creates one tab per adapter page, and
        // the loop then gives each tab an inflated label view taken from tab_nameArray at the same
        // index.
        if (tab_nameArray != null && tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tab_nameArray.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_search_tab, null);
                TextView textView = view.findViewById(R.id.tab_text);
                textView.setText(tab_nameArray.get(i));
                tabLayout.getTabAt(i).setCustomView(view);
            }

        }
    }

    private class getDataTask extends AsyncTask<Void, Void, Void> {

        String search_query = "";
        /**
         * Stays null when no branch queries the database, such as a search with an empty query;
         * onPostExecute treats null as no result.
         */
        List<BaseModel> baseList;

        public getDataTask(String searchText) {
            search_query = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            // Hidden while loading; setupViewPager decides later whether to show it again.
            text_no_data_found.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (media_type.equals("universal_favourite")) {
                baseList = DatabaseRoom.with(mContext).getAllFavourites(connectionInfoModel.getUid());
            } else if (media_type.equals("universal_history")) {
                baseList = DatabaseRoom.with(mContext).getAllHistoryData(connectionInfoModel.getUid());
            } else if (media_type.equals("universal_search")) {
                UtilMethods.LogMethod("search123_search_query", String.valueOf(search_query));
                // An empty query skips the database call, leaving baseList null.
                if (!TextUtils.isEmpty(search_query)) {
                    baseList = DatabaseRoom.with(mContext).getAllSearchData(connectionInfoModel.getUid(), search_query);
                }
            }

            UtilMethods.LogMethod("search123_baseList", String.valueOf(baseList));

            if (baseList != null) {

                liveChannelList = new ArrayList<LiveChannelWithEpgModel>();
                vodList = new ArrayList<VodModel>();
                seriesList = new ArrayList<SeriesModel>();

                // A model of any other BaseModel subtype matches none of the branches and is left
                // out of every tab.
                for (int i = 0; i < baseList.size(); i++) {
                    BaseModel model = baseList.get(i);
                    if (model instanceof LiveChannelWithEpgModel) {
                        liveChannelList.add((LiveChannelWithEpgModel) model);
                    } else if (model instanceof VodModel) {
                        vodList.add((VodModel) model);
                    } else if (model instanceof SeriesModel) {
                        seriesList.add((SeriesModel) model);
                    }
                }

                UtilMethods.LogMethod("search123_liveChannelList11111", String.valueOf(liveChannelList.size()));
                UtilMethods.LogMethod("search123_vodList11111", String.valueOf(vodList.size()));
                UtilMethods.LogMethod("search123_seriesList11111", String.valueOf(seriesList.size()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // With a null list the message hidden in onPreExecute is not shown again. A non-null
            // but empty list instead reaches setupViewPager, which shows it.
            if (baseList == null) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            } else {
                // Shown before setupViewPager runs, which hides them again when every group turns
                // out empty.
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                setupViewPager(viewPager, liveChannelList, vodList, seriesList, unknownList);
                createCustomTabs();
            }
        }
    }
}
