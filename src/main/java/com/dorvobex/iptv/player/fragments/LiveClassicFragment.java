/*
 * Shows one live TV category as a single-column channel list beside an info bar with the selected
 * channel's current and next two programmes, inside a LiveTVActivity whose shared state it reads
 * and writes: group list, selected group name, playing channel and a per-group channel cache. A
 * category is opened through openChannelList, which loads its channels off the main thread in
 * getChannelDataFromDatabase and hands them to setChannelAdapter. There, list selection drives
 * setLiveTVInfoBar, and clicks go through onChannelClick to in-app playback, casting or an
 * external player. Arrow icons or D-pad left/right step through categories with wrap-around and a
 * parental dialog for locked ones, and a search header narrows the loaded list by name. onKeyDown
 * and onBackPressed return true only when they consume the event.
 */
package com.dorvobex.iptv.player.fragments;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.SettingListActivity;
import com.dorvobex.iptv.player.adapters.ClassicChannelAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.common.CustomInterface;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilConstant;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.player.views.LiveVerticalGridView;
import com.dorvobex.iptv.player.views.SearchEditTextView;
import com.dorvobex.iptv.player.views.WDate;
import com.dorvobex.iptv.player.views.WDigitalClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveClassicFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private LiveTVActivity mContext;
    private RelativeLayout ll_channel, rl_channel_top;
    private RelativeLayout rl_search_header;
    private LinearLayout ll_live, ll_epg_details;
    private ImageView iv_left_category, iv_right_category;
    private ImageView live_search, live_menu, btn_cast_on, btn_cast_off, iv_search_back, btn_search_cancel;
    private FrameLayout frame_cast;
    private TextView text_channel_category_name, live_classic_no_channel, live_classic_channel_name, live_classic_current_epg_time,
                        live_classic_current_epg_name, live_classic_current_epg_description, live_classic_next_epg_time,
                        live_classic_next_epg_name, live_classic_sec_next_epg_time, live_classic_sec_next_epg_name,
                        live_classic_no_epg;

    private ProgressBar channel_progressBar, live_classic_epg_progress;
    private LiveVerticalGridView recycler_channels;
    private WDate live_date;
    private WDigitalClock live_clock;
    private View player_view;
    private SimpleDateFormat simpleDateFormat;
    private PopupWindow popupWindow;
    private SearchEditTextView et_search;
    public ConnectionInfoModel connectionInfoModel;
    List<LiveChannelWithEpgModel> channelList;
    private ClassicChannelAdapter adapter;
    int currentlySelectedPosition;

    /**
     * Builds the fragment with both strings stored in its argument bundle, so onCreate can read
     * them back through getArguments.
     */
    public static LiveClassicFragment newInstance(String param1, String param2) {
        LiveClassicFragment fragment = new LiveClassicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment only works inside a LiveTVActivity; any other host throws a
        // ClassCastException here. Every later step reads and writes that activity's fields
        // through mContext.
        mContext = (LiveTVActivity) getActivity();
        // Taken once at creation, so the database query, media URLs and popup intents all use the
        // connection the activity held at that moment.
        connectionInfoModel = mContext.connectionInfoModel;
        // The same formatter renders every start and end time in the programme info bar.
        simpleDateFormat = CommonMethods.getEPGTimeFormat(mContext);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before bindData, because loading a category writes into the category
        // title and the progress bar that bindViews looks up.
        View view = inflater.inflate(R.layout.fragment_live_classic, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_category:
                onLeftClick();
                break;
            case R.id.iv_right_category:
                onRightClick();
                break;
            case R.id.live_search:
                rl_channel_top.setVisibility(View.INVISIBLE);
                rl_search_header.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_search_back:
                // Clearing the text and rebuilding the adapter from the unfiltered channelList
                // drops any search filter before the header is hidden.
                et_search.setText("");
                setChannelAdapter(channelList);
                rl_channel_top.setVisibility(View.VISIBLE);
                rl_search_header.setVisibility(View.GONE);
                break;
            case R.id.btn_search_cancel:
                et_search.setText("");
                setChannelAdapter(channelList);
                break;
            case R.id.live_menu:
                openPopup(v, new CustomInterface.SortByListener() {
                    @Override
                    public void onSortData(Dialog dialog, int sortBy) {
                    }
                });
                break;
            case R.id.btn_cast_on:
                openCastDialog();
                break;
            case R.id.btn_cast_off:
                // The cast dialog is gated behind a rewarded ad only when the user is not
                // subscribed, the activity holds a rewarded ad object, the in-app subscription
                // flag is on and CommonMethods reports the ad as available. If any of these fails,
                // the dialog opens directly.
                if (!mContext.remoteConfigModel.isIs_subscribed() && mContext.rewardedVideoAd != null &&
                        mContext.remoteConfigModel.getSub_in_app_status() && CommonMethods.hasRewardedAd(mContext.rewardedVideoAd)) {
                    CommonMethods.showRewardedAdDialog(mContext, mContext.getString(R.string.str_rewarded_unlock_cast_header),
                            mContext.getString(R.string.str_rewarded_unlock_cast_text), mContext.rewardedVideoAd);
                } else {
                    openCastDialog();
                }
                break;
            case R.id.player_view:
                mContext.setFragments(1);
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press is logged with the view that held focus at that moment.
        UtilMethods.LogMethod("keycode12as3_", String.valueOf(keyCode));
        UtilMethods.LogMethod("keycode12as3_getCurrentFocus", String.valueOf(mContext.getCurrentFocus()));
        // Only key-down events are acted on, so the matching key-up never triggers a second
        // category change or focus jump.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left switches category only when focus sits on a channel row or on the
                    // empty-list label. Elsewhere the key is left for normal focus movement.
                    if (mContext.getCurrentFocus() != null &&
                            (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item ||
                            mContext.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        onLeftClick();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mContext.getCurrentFocus() != null &&
                            (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item ||
                            mContext.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        onRightClick();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up leaves the list only from its first row (currentlySelectedPosition is 0).
                    // Focus then goes to the search field when the search header is open, or
                    // otherwise to the search icon. Above row 0 the key is not consumed, so the
                    // list moves up normally.
                    if (mContext.getCurrentFocus() != null && currentlySelectedPosition == 0 &&
                            (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item ||
                            mContext.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
                        if (rl_search_header.getVisibility() == View.VISIBLE) {
                            et_search.requestFocus();
                        } else {
                            live_search.requestFocus();
                        }
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * An open search header is closed first and the full channel list is restored, returning true.
     * Otherwise it returns false and the press is not consumed.
     */
    public boolean onBackPressed() {
        if (rl_search_header != null) {
            if (rl_search_header.getVisibility() == View.VISIBLE) {
                rl_search_header.setVisibility(View.GONE);
                rl_channel_top.setVisibility(View.VISIBLE);
                et_search.setText("");
                setChannelAdapter(channelList);
                return true;
            }
        }
        return false;
    }

    private void bindViews(View view) {
        ll_channel = view.findViewById(R.id.ll_channel);
        ll_live = view.findViewById(R.id.ll_live);
        rl_channel_top = view.findViewById(R.id.rl_channel_top);
        text_channel_category_name = view.findViewById(R.id.text_channel_category_name);
        iv_left_category = view.findViewById(R.id.iv_left_category);
        iv_right_category = view.findViewById(R.id.iv_right_category);
        recycler_channels = view.findViewById(R.id.recycler_channels);
        channel_progressBar = view.findViewById(R.id.channel_progressBar);
        live_classic_no_channel = view.findViewById(R.id.live_classic_no_channel);
        live_date = view.findViewById(R.id.live_date);
        live_clock = view.findViewById(R.id.live_clock);
        live_classic_channel_name = view.findViewById(R.id.live_classic_channel_name);
        ll_epg_details = view.findViewById(R.id.ll_epg_details);
        live_classic_current_epg_time = view.findViewById(R.id.live_classic_current_epg_time);
        live_classic_current_epg_name = view.findViewById(R.id.live_classic_current_epg_name);
        live_classic_current_epg_description = view.findViewById(R.id.live_classic_current_epg_description);
        live_classic_epg_progress = view.findViewById(R.id.live_classic_epg_progress);
        player_view = view.findViewById(R.id.player_view);
        live_classic_next_epg_time = view.findViewById(R.id.live_classic_next_epg_time);
        live_classic_next_epg_name = view.findViewById(R.id.live_classic_next_epg_name);
        live_classic_sec_next_epg_time = view.findViewById(R.id.live_classic_sec_next_epg_time);
        live_classic_sec_next_epg_name = view.findViewById(R.id.live_classic_sec_next_epg_name);
        live_classic_no_epg = view.findViewById(R.id.live_classic_no_epg);
        frame_cast = view.findViewById(R.id.frame_cast);
        btn_cast_on = view.findViewById(R.id.btn_cast_on);
        btn_cast_off = view.findViewById(R.id.btn_cast_off);
        live_search = view.findViewById(R.id.live_search);
        live_menu = view.findViewById(R.id.live_menu);
        rl_search_header = view.findViewById(R.id.rl_search_header);
        iv_search_back = view.findViewById(R.id.iv_search_back);
        et_search = view.findViewById(R.id.et_search);
        btn_search_cancel = view.findViewById(R.id.btn_search_cancel);

        // All of these controls share this fragment's onClick, which tells them apart by view id.
        iv_left_category.setOnClickListener(this);
        iv_right_category.setOnClickListener(this);
        live_search.setOnClickListener(this);
        live_menu.setOnClickListener(this);
        btn_cast_on.setOnClickListener(this);
        btn_cast_off.setOnClickListener(this);
        iv_search_back.setOnClickListener(this);
        btn_search_cancel.setOnClickListener(this);
        player_view.setOnClickListener(this);

        // Each search callback filters the loaded channelList by name through onSearchFromList.
        et_search.setSearchListener(new SearchEditTextView.SearchEditTextListener() {
            @Override
            public void onSearch(CharSequence s) {
                onSearchFromList(s.toString());
            }
        });

        // The cast buttons' visibility depends on the device type and on whether a cast device is
        // already connected, so it is set as soon as the views exist.
        toggleCastBtn();
    }

    private void bindData() {
        // Starts from the category the activity currently has selected. If that name is null,
        // nothing is loaded and the list stays empty.
        openChannelList(mContext.currentlySelectedGroupName);
    }

    private void openChannelList(String group_name) {
        UtilMethods.LogMethod("key123_currentlyPlayingModel", String.valueOf(group_name));
        if (group_name != null) {
            // The title is updated before the asynchronous load, so it shows the new category
            // while the progress bar is visible.
            text_channel_category_name.setText(group_name);
            getChannelDataFromDatabase(group_name);
        }
    }

    private void setChannelAdapter(List<LiveChannelWithEpgModel> channelList) {
        // A one-element array serves as a mutable holder that the anonymous selection listener
        // below can update. It remembers which row's name view was last marked selected, so that
        // view can be cleared when selection moves.
        View[] previousSelectedView = {null};
        // Both a null and an empty list show the no-channel label instead of the list. The label
        // takes focus, so D-pad left/right can still change category from it.
        if (channelList != null && channelList.size() > 0) {
            recycler_channels.setVisibility(View.VISIBLE);
            live_classic_no_channel.setVisibility(View.GONE);
            // A new adapter is built on every call, including after a search or a category change,
            // with the activity's playing channel passed in. A plain row click always uses the
            // default player and refreshes the info bar, while the popup play action passes the
            // player name the user picked.
            adapter = new ClassicChannelAdapter(mContext, channelList, mContext.currentPlayingChannel, true, new ClassicChannelAdapter.adapterInterface() {
                @Override
                public void onClick(RecyclerView.ViewHolder holder, LiveChannelModel model, int position) {
                    onChannelClick(channelList, model, position, Config.SETTINGS_DEFAULT_PLAYER);
                    setLiveTVInfoBar(channelList.get(position));
                }

                @Override
                public void onPopupPlayClick(RecyclerView.ViewHolder holder, LiveChannelModel model, int position, String playerName) {
                    onChannelClick(channelList, model, position, playerName);
                }
            });

            // Either way the list has one column. On a television the list's own column count and
            // loop setting are used; elsewhere a one-column GridLayoutManager is installed.
            if (CommonMethods.checkIsTelevision(mContext)) {
                recycler_channels.setNumColumns(1);
                recycler_channels.setLoop(false);
            } else {
                recycler_channels.setLayoutManager(new GridLayoutManager(mContext, 1));
            }
            recycler_channels.setPreserveFocusAfterLayout(true);
            recycler_channels.setAdapter(adapter);
            // Pre-selects the row of the playing channel when the activity finds it in this list.
            // At -1 (not present) the selection is left as is.
            int index = mContext.getCurrentChannelIndex(channelList);
            if (index != -1) {
                recycler_channels.setSelectedPosition(index);
            }
            // Each selection change moves the selected state from the previous row's name view to
            // the new one, shows that channel in the info bar and records the position that the
            // D-pad up handling checks for row 0.
            recycler_channels.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);
                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    previousSelectedView[0] = ((ClassicChannelAdapter.ChannelViewHolder) child).text_channel_name;
                    previousSelectedView[0].setSelected(true);
                    setLiveTVInfoBar(channelList.get(position));
                    currentlySelectedPosition = position;
                }
            });
            recycler_channels.requestFocus();
            // The info bar starts on the playing channel rather than the first row, so it matches
            // the pre-selected row whenever that channel is in the list.
            setLiveTVInfoBar(mContext.currentPlayingChannel);
        } else {
            recycler_channels.setVisibility(View.GONE);
            live_classic_no_channel.setVisibility(View.VISIBLE);
            live_classic_no_channel.requestFocus();
        }
    }

    /**
     * Decides how a chosen channel plays, depending on whether it is the one already playing,
     * whether a cast device is connected and which player was asked for.
     */
    private void onChannelClick(List<LiveChannelWithEpgModel> channelList,LiveChannelModel liveTVModel, int position, String playerName) {
        if (liveTVModel != null) {
            // Channels are matched by stream id. Picking the channel that is already playing does
            // not restart it: it is cast if a device is connected, otherwise it goes to the player
            // stored in preferences.
            if (mContext.currentPlayingChannel != null && liveTVModel.getStream_id().equals(mContext.currentPlayingChannel.getLiveTVModel().getStream_id())){
                String playerForLiveTV = MyApplication.getInstance().getPrefManager().getPlayerForLiveTV();
                if (UtilConstant.connected_device != null) {
                    CommonMethods.castMedia(mContext, connectionInfoModel, liveTVModel);
                } else {
                    if (playerForLiveTV.equals(Config.SETTINGS_DEFAULT_PLAYER)) {
                        mContext.setFragments(1);
                    } else {
                        playOnExternalPlayer(liveTVModel, playerForLiveTV);
                    }
                }
            } else {
                // Only the default player changes the activity's state: the new playing channel is
                // taken from channelList at the clicked position, the selected group becomes the
                // channel's category and playback starts. An external player gets the URL but
                // leaves the activity's playing channel unchanged.
                if (playerName.equals(Config.SETTINGS_DEFAULT_PLAYER)) {
                    mContext.currentPlayingChannel = channelList.get(position);
                    mContext.currentlySelectedGroupName = liveTVModel.getCategory_name();
                    mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
                } else {
                    playOnExternalPlayer(liveTVModel, playerName);
                }
            }
        }
    }

    /**
     * Builds the stream URL handed to the named external player.
     */
    private void playOnExternalPlayer(LiveChannelModel liveTVModel, String playerName) {
        String url = null;
        // A stream id that contains "http" is treated as a complete URL and used as is. Any other
        // id is turned into a live URL with the "ts" extension from the connection details, so an
        // id of 12345 goes through makeMediaUrl with "live", "12345" and "ts".
        if (liveTVModel.getStream_id().contains("http")) {
            url = liveTVModel.getStream_id();
        } else {
            url = CommonMethods.makeMediaUrl(mContext, connectionInfoModel,
                    "live", liveTVModel.getStream_id(), "ts");
        }
        // The launch is skipped if no URL could be built.
        if (url != null) {
            CommonMethods.launchExternalPlayer(mContext, playerName, url);
        }
    }

    /**
     * Fills the info bar from the channel's programme list. A null model leaves the bar untouched,
     * and a channel with no entries shows the no-EPG label instead of the details.
     */
    private void setLiveTVInfoBar(LiveChannelWithEpgModel model) {
        if (model != null) {
            LiveChannelModel liveTVModel = model.getLiveTVModel();
            live_classic_channel_name.setText(liveTVModel.getName());
            if (model.getEpg_list() != null && model.getEpg_list().size() > 0) {
                live_classic_no_epg.setVisibility(View.GONE);
                ll_epg_details.setVisibility(View.VISIBLE);
                // Every slot is cleared first, so one that no entry below fills does not keep the
                // previous channel's programme.
                live_classic_current_epg_name.setText("");
                live_classic_current_epg_description.setText("");
                live_classic_current_epg_time.setText("");
                live_classic_epg_progress.setProgress(0);
                live_classic_next_epg_name.setText("");
                live_classic_next_epg_time.setText("");
                live_classic_sec_next_epg_name.setText("");
                live_classic_sec_next_epg_time.setText("");
                // epg_count counts the programmes shown so far. Entries whose end time is already
                // past are skipped, so the first one still running becomes "current", the next
                // becomes "next" and the third becomes "second next". For example, at 20:30 with
                // entries ending at 19:00, 20:00, 21:00, 22:00 and 23:00, the first two are
                // skipped and the last three fill the slots.
                int epg_count = 0;
                for (int j = 0; j < model.getEpg_list().size(); j++) {
                    EPGModel epgModel = model.getEpg_list().get(j);
                    if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                        if (epg_count == 0) {
                            epg_count++;
                            live_classic_current_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_current_epg_description.setText(epgModel.getProgramme_desc());
                            live_classic_current_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
                            long startTime = epgModel.getStart_time();
                            long endTime = epgModel.getEnd_time();
                            long currentTime = System.currentTimeMillis();
                            // The progress bar's maximum is the programme length and its progress
                            // is the time elapsed since the start, both in milliseconds. For
                            // example, a 20:00–21:00 programme viewed at 20:15 gets a maximum of
                            // 3,600,000 and a progress of 900,000, showing a quarter of the bar.
                            long totalDuration = endTime - startTime;
                            long currentTimeCompleted = currentTime - startTime;
                            live_classic_epg_progress.setMax((int) totalDuration);
                            live_classic_epg_progress.setProgress((int) currentTimeCompleted);
                        } else if (epg_count == 1) {
                            epg_count++;
                            live_classic_next_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_next_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
                        } else if (epg_count == 2) {
                            live_classic_sec_next_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_sec_next_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
                            // Once the third slot is filled, the rest of the list is not read.
                            break;
                        }
                    }
                }
            } else {
                live_classic_no_epg.setVisibility(View.VISIBLE);
                ll_epg_details.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Steps to the previous category, wrapping from the first group to the last. For example, with
     * five groups, index 0 goes to index 4. It does nothing when the activity has no group list or
     * cannot find the current group.
     */
    private void onLeftClick() {
        if (mContext.groupList == null || mContext.getCurrentGroupIndex() == -1)
            return;

        int current_group_index = mContext.getCurrentGroupIndex();
        LiveChannelModel previousSelected;

        if (current_group_index == 0) {
            previousSelected = mContext.groupList.get(mContext.groupList.size() - 1);
            // The activity's selected group name is updated before any parental check, so it
            // already names the new category while the dialog is open.
            mContext.currentlySelectedGroupName = previousSelected.getCategory_name();
        } else {
            previousSelected = mContext.groupList.get(current_group_index - 1);
            mContext.currentlySelectedGroupName = previousSelected.getCategory_name();
        }
        // A locked category opens only through the parental dialog. An unlocked one is loaded at
        // once.
        if (previousSelected.isParental_control()) {
            checkParentalControl("left", previousSelected);
        } else {
            openChannelList(previousSelected.getCategory_name());
        }
    }

    /**
     * Mirror of onLeftClick: steps to the next category and wraps from the last group to the
     * first. For example, with five groups, index 4 goes to index 0.
     */
    private void onRightClick() {
        UtilMethods.LogMethod("right123_", "onRightClick");
        UtilMethods.LogMethod("right123_", String.valueOf(mContext.groupList));
        if (mContext.groupList == null || mContext.getCurrentGroupIndex() == -1)
            return;

        int current_group_index = mContext.getCurrentGroupIndex();
        LiveChannelModel nextSelected;

        if (current_group_index == mContext.groupList.size() - 1) {
            nextSelected = mContext.groupList.get(0);
            mContext.currentlySelectedGroupName = nextSelected.getCategory_name();
        } else {
            nextSelected = mContext.groupList.get(current_group_index + 1);
            mContext.currentlySelectedGroupName = nextSelected.getCategory_name();
        }
        if (nextSelected.isParental_control()) {
            checkParentalControl("right", nextSelected);
        } else {
            openChannelList(nextSelected.getCategory_name());
        }
    }

    /**
     * click_direction must be "left" or "right". Submitting the dialog loads the locked category,
     * while cancelling repeats the same move in the same direction. A null or unlocked group skips
     * the dialog and repeats the move straight away.
     */
    private void checkParentalControl(String click_direction, LiveChannelModel currentSelected) {
        if (currentSelected != null && currentSelected.isParental_control()) {
            CustomDialogs.showParentalDialog(mContext, new CustomInterface.onParentalListener() {
                @Override
                public void onSubmit(Dialog dialog) {
                    openChannelList(currentSelected.getCategory_name());
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (click_direction.equals("left")) {
                        onLeftClick();
                    } else if (click_direction.equals("right")) {
                        onRightClick();
                    }
                }
            });
        } else {
            if (click_direction.equals("left")) {
                onLeftClick();
            } else if (click_direction.equals("right")) {
                onRightClick();
            }
        }
    }

    /**
     * Shows the progress bar and hides the no-channel label, fetches the group's channels on a
     * background thread, then builds the list on the main thread.
     */
    private void getChannelDataFromDatabase(String group_name) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                channel_progressBar.setVisibility(View.VISIBLE);
                live_classic_no_channel.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (connectionInfoModel != null) {
                    // Channels the activity already holds in its map for this group are reused.
                    // Only a missing entry leads to a database query, keyed by the connection's
                    // uid and the group name.
                    if (mContext.map != null && mContext.map.containsKey(group_name)) {
                        // The result is stored in the fragment-wide channelList, which search
                        // filtering and clearing the search both start from.
                        channelList = mContext.map.get(group_name);
                    } else {
                        channelList = DatabaseRoom.with(mContext).getLiveTVChannelListWithEpgByGroupName(connectionInfoModel.getUid(), group_name);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                channel_progressBar.setVisibility(View.GONE);
                if (channelList != null && channelList.size() > 0) {
                    // If nothing is playing yet, the first channel of the loaded group starts at
                    // once, so the activity always has a playing channel once a non-empty group
                    // has loaded.
                    if (mContext.currentPlayingChannel == null) {
                        mContext.currentPlayingChannel = channelList.get(0);
                        mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
                    }
                }
                // Called for an empty or null result too, so the no-channel label replaces the
                // list.
                setChannelAdapter(channelList);
            }
        }.execute();
    }

    /**
     * Opens the cast device picker and swaps the two cast icons: a ready device shows the "on"
     * icon, and stopping casting shows the "off" icon again.
     */
    private void openCastDialog() {
        CustomDialogs.showCastDialog(mContext, new CustomInterface.dialogCastDevicesListener() {
            @Override
            public void onDeviceReady(Dialog dialog, ConnectableDevice connectableDevice) {
                btn_cast_on.setVisibility(View.VISIBLE);
                btn_cast_off.setVisibility(View.GONE);
            }

            @Override
            public void onStopCasting(Dialog dialog) {
                btn_cast_on.setVisibility(View.GONE);
                btn_cast_off.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel(Dialog dialog) {

            }
        });
    }

    /**
     * On a television the whole cast area is hidden. On other devices exactly one of the two cast
     * icons is shown, depending on whether a cast device is already connected.
     */
    public void toggleCastBtn() {
        // The device counts as a television only when the UI mode service is available and reports
        // the television mode type.
        UiModeManager uiModeManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        boolean isAndroidTV = (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);

        if (isAndroidTV){
            UtilMethods.LogMethod("yiMode123_", String.valueOf(uiModeManager.getCurrentModeType()));
        }

        if(!isAndroidTV) {
            if (UtilConstant.connected_device != null) {
                btn_cast_on.setVisibility(View.VISIBLE);
                btn_cast_off.setVisibility(View.GONE);
            }else {
                btn_cast_off.setVisibility(View.VISIBLE);
                btn_cast_on.setVisibility(View.GONE);
            }
        } else {
            frame_cast.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the channels whose name contains the query, ignoring case, and rebuilds the list from
     * them. For example, "news" matches "BBC News". An empty query matches every named channel,
     * and channels with a null name never match.
     */
    private void onSearchFromList(String query) {
        // Without a loaded list there is nothing to filter, and the current list is left as is.
        if (channelList == null)
            return;
        ArrayList<LiveChannelWithEpgModel> arrayList = new ArrayList<>();
        for (int i = 0; i < channelList.size(); i++) {
            LiveChannelWithEpgModel listModel = channelList.get(i);
            String name = listModel.getLiveTVModel().getName();
            if (name != null) {
                if (name.toLowerCase().contains(query.toLowerCase())) {
                    arrayList.add(listModel);
                }
            }
        }
        setChannelAdapter(arrayList);
        // Rebuilding the adapter moves focus to the list, so it is handed back to the search field
        // while the header is open, letting typing continue.
        if (rl_search_header.getVisibility() == View.VISIBLE) {
            et_search.requestFocus();
        }
    }

    private void openPopup(View view, CustomInterface.SortByListener sortListener) {

        // Any popup already open is dismissed before a new one is built, so at most one menu is
        // shown at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.layout_popup_header, null);
        LinearLayout linear_home, linear_sorting, linear_refresh_data,
                linear_refresh_epg_data, linear_logout,
                linear_settings, linear_close;
        linear_home = customView.findViewById(R.id.linear_home);
        linear_sorting = customView.findViewById(R.id.linear_sorting);
        linear_refresh_data = customView.findViewById(R.id.linear_refresh_data);
        linear_refresh_epg_data = customView.findViewById(R.id.linear_refresh_epg_data);
        linear_settings = customView.findViewById(R.id.linear_settings);
        linear_logout = customView.findViewById(R.id.linear_logout);
        linear_close = customView.findViewById(R.id.linear_close);

        // The sorting entry is hidden, so its click handler below cannot be reached from this
        // menu.
        linear_sorting.setVisibility(View.GONE);

        // The final true makes the popup focusable, so D-pad and back keys act on its entries
        // while it is open.
        popupWindow = new PopupWindow(
                customView,
                (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        // The connection is copied into a local variable so the anonymous click handlers below can
        // capture it.
        ConnectionInfoModel finalConnectionInfoModel = connectionInfoModel;
        linear_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The dashboard opens only when a connection is known. The settings entry below
                // starts its activity even when the connection is null.
                if (finalConnectionInfoModel != null) {
                    Intent intent_main = new Intent(mContext, DashBoardActivity.class);
                    intent_main.putExtra("connectionInfoModel", finalConnectionInfoModel);
                    mContext.startActivity(intent_main);
                }
            }
        });

        linear_sorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (sortListener != null) {
                    CustomDialogs.showSortingDialog(mContext, sortListener);
                }
            }
        });
        linear_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent_settings = new Intent(mContext, SettingListActivity.class);
                intent_settings.putExtra("connectionInfoModel", finalConnectionInfoModel);
                mContext.startActivity(intent_settings);
            }
        });
        linear_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // The popup drops down from the anchor view at no offset, and nothing is shown without an
        // anchor.
        if (popupWindow != null) {
            if (view != null) {
                popupWindow.showAsDropDown(view, 0, 0);
            }
        }
    }
}
