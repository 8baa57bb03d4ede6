/*
 * Shows one tab of the universal search/history screen as a grid, picking the host activity's list
 * that matches the "media_type" argument. "live" and "Unknown" use ClassicChannelAdapter in 2
 * columns, and "movie" and "series" use VodSeriesListAdapter in 6 columns. Each grid's selection
 * listener records the selected index in currentlySelectedPosition, which onKeyDown reads to move
 * focus from the top row up to the activity's current tab. Channel clicks go to LiveTVActivity or
 * to an external player. Media clicks either start playback of an episode or open
 * MovieSeriesDetailActivity. The lists and connection info come from fields of the host
 * UniversalSearchHistoryLiveActivity, so that activity must have filled them before this view is
 * created.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.MovieSeriesDetailActivity;
import com.dorvobex.iptv.player.activities.UniversalSearchHistoryLiveActivity;
import com.dorvobex.iptv.player.adapters.ClassicChannelAdapter;
import com.dorvobex.iptv.player.adapters.VodSeriesListAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.SeriesInfoModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.VodModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UniversalSearchHistoryLiveFragment extends Fragment {

    private VerticalGridView recycler_list;
    private UniversalSearchHistoryLiveActivity mContext;
    /**
     * Adapter index of the focused grid item, updated by whichever selection listener is attached.
     * onKeyDown compares it with the column count to tell whether focus is in the first row.
     */
    private int currentlySelectedPosition = 0;
    private String media_type;
    public UniversalSearchHistoryLiveFragment() {

    }

    private static final String ARG_PARAM1 = "media_type";
    private static final String ARG_PARAM2 = "mLiveList";
    private static final String ARG_PARAM3 = "mVodList";
    private static final String ARG_PARAM4 = "mSeriesList";
    private static final String ARG_PARAM5 = "mUnknownList";
    private String mParam2;
    private String media_format;
    private ArrayList<LiveChannelWithEpgModel> mLiveList;
    private ArrayList<VodModel> mVodList;
    private ArrayList<SeriesModel> mSeriesList;
    private ArrayList<LiveChannelWithEpgModel> mUnknownList;


    /**
     * Only media_type is put in the arguments; the lists passed in are not stored, and bindData
     * takes the lists from the host activity instead.
     */
    public UniversalSearchHistoryLiveFragment newInstance(String media_type,
                                                          ArrayList<LiveChannelWithEpgModel> liveTVModelList,
                                                          ArrayList<VodModel> vodList,
                                                          ArrayList<SeriesModel> seriesList,
                                                          ArrayList<LiveChannelWithEpgModel> unknownList) {
        UniversalSearchHistoryLiveFragment fragment = new UniversalSearchHistoryLiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, media_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (UniversalSearchHistoryLiveActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        UtilMethods.LogMethod("search123_onCreateView","onCreateView");
        UtilMethods.LogMethod("search123_getArguments", String.valueOf(getArguments()));
        // Any lists read here are replaced in bindData by the activity's lists, so only media_type
        // from the arguments affects what is shown.
        if (getArguments() != null) {
            media_type = getArguments().getString(ARG_PARAM1);
            mLiveList = getArguments().getParcelableArrayList(ARG_PARAM2);
            mVodList = getArguments().getParcelableArrayList(ARG_PARAM3);
            mSeriesList = getArguments().getParcelableArrayList(ARG_PARAM4);
            mUnknownList = getArguments().getParcelableArrayList(ARG_PARAM5);
        }
        View view = inflater.inflate(R.layout.fragment_universal_search_history_live, container, false);
        bindView(view);
        bindData();
        return view;
    }

    /**
     * Returns true only when it moves focus itself. On DPAD_UP from a channel item at position 0
     * or 1 (the first row of the 2-column grid), or from a media item at positions 0–5 (the first
     * row of the 6-column grid), focus goes to the current tab's custom view. For example, a
     * channel at position 3 is in the second row, so false is returned and the key is handled
     * normally.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mContext.getCurrentFocus() != null) {
            if (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item && currentlySelectedPosition < 2) {
                Objects.requireNonNull(Objects.requireNonNull(mContext.tabLayout.getTabAt(mContext.currentlySelectedPage)).getCustomView()).requestFocus();
                return true;
            } else if (mContext.getCurrentFocus().getId() == R.id.frame_vod && currentlySelectedPosition < 6) {
                Objects.requireNonNull(Objects.requireNonNull(mContext.tabLayout.getTabAt(mContext.currentlySelectedPage)).getCustomView()).requestFocus();
                return true;
            }
        }
        return false;
    }

    //    This method is used for bind views by id of fragment
    private void bindView(View view) {
        recycler_list = view.findViewById(R.id.recycler_list);
    }

    //    This method is used for bind data to view of fragment
    private void bindData() {
        // These are the activity's own lists, not copies, so bindData shows whatever the activity
        // holds when the view is created.
        mLiveList = mContext.liveChannelList;
        mVodList = mContext.vodList;
        mSeriesList = mContext.seriesList;
        mUnknownList = mContext.unknownList;


        UtilMethods.LogMethod("search123_mLiveList", String.valueOf(mLiveList.size()));
        UtilMethods.LogMethod("search123_mVodList", String.valueOf(mVodList.size()));
        UtilMethods.LogMethod("search123_mSeriesList", String.valueOf(mSeriesList.size()));


        // The media_type comparison is case-sensitive and must be exactly "live", "movie",
        // "series" or "Unknown". Any other value, or an empty or null matching list, sets no
        // adapter and leaves the grid as inflated.
        if(media_type.equals("live") && mLiveList != null && mLiveList.size() > 0){
            setChannelAdapter(mLiveList);
        }
        else if(media_type.equals("movie") && mVodList != null && mVodList.size() > 0){
            // The items are copied into a List<BaseModel> because VodSeriesListAdapter and
            // onSeriesVodClick take the common base type.
            List<BaseModel> list = new ArrayList<>();
            list.addAll(mVodList);
            setSeriesVodAdapter(list);
        }
        else if(media_type.equals("series") && mSeriesList != null && mSeriesList.size() > 0){
            List<BaseModel> list = new ArrayList<>();
            list.addAll(mSeriesList);
            setSeriesVodAdapter(list);
        }
        else if(media_type.equals("Unknown") && mUnknownList != null && mUnknownList.size() > 0){
            setChannelAdapter(mUnknownList);
        }


    }

    private void setChannelAdapter(List<LiveChannelWithEpgModel> channelList) {

        if (channelList != null && channelList.size() > 0) {
            recycler_list.setVisibility(View.VISIBLE);
            final ClassicChannelAdapter channelAdapter = new ClassicChannelAdapter(mContext,
                    channelList, null, true, new ClassicChannelAdapter.adapterInterface() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, LiveChannelModel itemModel, int position) {
                    // A plain click uses the saved live TV player preference, while the popup
                    // action passes the player the user picked. Both end in onLiveChannelClick.
                    String player = MyApplication.getInstance().getPrefManager().getPlayerForLiveTV();
                    onLiveChannelClick(channelList, position, player);
                }

                @Override
                public void onPopupPlayClick(RecyclerView.ViewHolder viewHolder, LiveChannelModel itemModel, int position,
                                             String player) {
                    onLiveChannelClick(channelList, position, player);

                }
            });
            // On a television the leanback grid sets its own column count; elsewhere a 2-column
            // GridLayoutManager is installed. Both give 2 columns, which matches the "< 2"
            // first-row test in onKeyDown.
            if (CommonMethods.checkIsTelevision(mContext)) {
                recycler_list.setNumColumns(2);
            } else {
                recycler_list.setLayoutManager(new GridLayoutManager(mContext, 2));
            }
            recycler_list.setVerticalSpacing(10);
            recycler_list.setHorizontalSpacing(10);
            recycler_list.setPreserveFocusAfterLayout(true);
            recycler_list.setAdapter(channelAdapter);

            recycler_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    // Keeps onKeyDown's first-row test current as focus moves through the grid.
                    currentlySelectedPosition = position;
                }
            });
        } else {
            recycler_list.setVisibility(View.GONE);
        }
    }

    private void setSeriesVodAdapter(final List<BaseModel> mediaList) {
        // A one-element array lets the anonymous selection listener replace the remembered view,
        // which a plain captured local could not do.
        final View[] previousSelectedView = {null};
        if (mediaList != null && mediaList.size() > 0) {
            recycler_list.setVisibility(View.VISIBLE);
            VodSeriesListAdapter vodSeriesListAdapter = new VodSeriesListAdapter(mContext,
                    mediaList, new VodSeriesListAdapter.adapterInterface() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, final BaseModel itemModel, int position) {
                    // The player is picked by item type: VodModel uses the movie preference, and
                    // SeriesInfoModel.Episodes uses the series preference. Anything else, such as
                    // a SeriesModel, keeps "", which is harmless here because onSeriesVodClick
                    // sends non-episodes to the detail screen and does not use the player.
                    String player = "";
                    if (itemModel instanceof VodModel) {
                        player = MyApplication.getInstance().getPrefManager().getPlayerForMovie();
                    } else if (itemModel instanceof SeriesInfoModel.Episodes) {
                        player = MyApplication.getInstance().getPrefManager().getPlayerForSeries();
                    }
                    onSeriesVodClick(mContext, mContext.connectionInfoModel, mediaList, position, player);
                }
            });
            // Six columns here must match the "< 6" first-row test for R.id.frame_vod in
            // onKeyDown.
            if (CommonMethods.checkIsTelevision(mContext)) {
                recycler_list.setNumColumns(6);
            } else {
                recycler_list.setLayoutManager(new GridLayoutManager(mContext, 6));
            }
            recycler_list.setVerticalSpacing(10);
            recycler_list.setHorizontalSpacing(10);
            recycler_list.setPreserveFocusAfterLayout(true);
            recycler_list.setAdapter(vodSeriesListAdapter);
            recycler_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    currentlySelectedPosition = position;
                    // Clearing the old title before marking the new one keeps only one title in
                    // the selected state at a time.
                    if (previousSelectedView[0] != null)
                        previousSelectedView[0].setSelected(false);
                    previousSelectedView[0] = ((VodSeriesListAdapter.VodItemViewHolder) child).text_name;
                    previousSelectedView[0].setSelected(true);
                }
            });
        } else {
            recycler_list.setVisibility(View.GONE);
        }
    }


    /**
     * Episodes go straight to CommonMethods.goToPlayer with the chosen player. Every other item
     * opens MovieSeriesDetailActivity with the connection info and the item as extras.
     */
    public void onSeriesVodClick(Context mContext, ConnectionInfoModel connectionInfoModel, List<BaseModel> mediaList, int position, String player) {
        BaseModel itemModel = mediaList.get(position);
        if (itemModel instanceof SeriesInfoModel.Episodes) {
            CommonMethods.goToPlayer(mContext, connectionInfoModel, itemModel, player);
        } else {
            UtilMethods.LogMethod("pac123_", String.valueOf(mContext));
            UtilMethods.LogMethod("pac123_connectionInfoModel", String.valueOf(connectionInfoModel));
            Intent intent = new Intent(mContext, MovieSeriesDetailActivity.class);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("media_model", mediaList.get(position));
            mContext.startActivity(intent);
        }
    }

    private void onLiveChannelClick(List<LiveChannelWithEpgModel> channelList, int position, String player) {
        LiveChannelWithEpgModel itemModel = channelList.get(position);
        String url = "";
        // The built-in player opens LiveTVActivity in "live_fullscreen" mode with the channel and
        // its category name, which is passed as "currentlySelectedGroupName".
        if (player.equals(Config.SETTINGS_DEFAULT_PLAYER)) {
            Intent intent = new Intent(mContext, LiveTVActivity.class);
            intent.putExtra("media_type", "live_fullscreen");
            intent.putExtra("connectionInfoModel", mContext.connectionInfoModel);
            intent.putExtra("currentPlayingChannel", itemModel);
            intent.putExtra("currentlySelectedGroupName", itemModel.getLiveTVModel().getCategory_name());
            mContext.startActivity(intent);
        } else {
            // A stream id containing "http" is used as the full URL. Otherwise a live URL with a
            // "ts" extension is built from the connection info.
            if (itemModel.getLiveTVModel().getStream_id().contains("http"))
                url = itemModel.getLiveTVModel().getStream_id();
            else
                url = CommonMethods.makeMediaUrl(mContext, mContext.connectionInfoModel, "live", itemModel.getLiveTVModel().getStream_id(), "ts");
            // Nothing is launched when no URL could be built.
            if (url != null)
                CommonMethods.launchExternalPlayer(mContext, player, url);
        }
    }


}
