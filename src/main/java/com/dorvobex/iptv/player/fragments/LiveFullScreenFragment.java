/*
 * Runs the overlays shown over full-screen live playback in LiveTVActivity: a side list of the
 * current group's channels, an info bar with the programme guide, and a panel for typing a channel
 * number. The host activity owns playback and the shared state read and written here (playing
 * channel, selected group name, group list, channel cache). The fragment keeps the loaded channel
 * list and the index being browsed in the info bar. Loading starts in onCreateView, queries on a
 * background task and ends in setChannelAdapter. The public onKeyDown and onBackPressed take
 * remote keys and back presses and return whether they used them, and one five-second timer hides
 * whichever overlay was shown last.
 */
package com.dorvobex.iptv.player.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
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
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.player.views.LiveVerticalGridView;
import com.dorvobex.iptv.player.views.WDate;
import com.dorvobex.iptv.player.views.WDigitalClock;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Implements OnClickListener so that bindViews can register this fragment on the category arrows,
 * the video surface, the list button and the subtitle button.
 */
public class LiveFullScreenFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the factory arguments, read back in onCreate.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onCreate; a host that is not a LiveTVActivity makes that cast throw
     * ClassCastException.
     */
    private LiveTVActivity mContext;
    private ConnectionInfoModel connectionInfoModel;
    private Handler mHandler = new Handler();
    /**
     * Digits typed so far for the channel-by-number lookup. It is cleared when the delayed lookup
     * fires, and an empty value makes the next digit schedule a new lookup.
     */
    String number_text = "";
    /**
     * Channels of the group last loaded by getChannelDataFromDatabase. It is written on that
     * task's background thread and read by the key handlers to browse the info bar.
     */
    private List<LiveChannelWithEpgModel> current_channelList;

    private TextView text_channel_category_name, live_classic_channel_name, live_full_channel_no,
            live_classic_current_epg_time, live_classic_current_epg_name, live_classic_current_epg_description,
            live_classic_next_epg_time, live_classic_next_epg_name,
            live_classic_sec_next_epg_time, live_classic_sec_next_epg_name,
            live_classic_no_channel, live_classic_no_epg, tv_channel_by_number, text_channel_by_number_not_found;
    private ProgressBar channel_progressBar, live_classic_epg_progress;
    private WDigitalClock live_clock;
    private WDate live_date;
    private ImageView iv_left_category, iv_right_category, live_full_channel_logo, open_channel_list, btn_subtitle;
    private View player_view, view_channel_by_number;
    private LinearLayout ll_epg_details;
    private RelativeLayout ll_channel, rl_info, rl_channel_top, rl_channel_by_number;
    private LiveVerticalGridView recycler_channels;
    /**
     * Overlay the hide timer will close; null means the timer has nothing to hide.
     */
    View currently_visible_view = null;
    Handler hide_view_handler = new Handler();
    /**
     * Hides only the overlay recorded when it fires. Unlike hideChannelInfo, it does not reset the
     * browsed index, so reopening the info bar shows the channel last browsed.
     */
    Runnable hide_view_runnable = new Runnable() {
        @Override
        public void run() {
            if (currently_visible_view != null)
                currently_visible_view.setVisibility(View.GONE);
        }
    };
    private SimpleDateFormat simpleDateFormat;
    /**
     * Index in current_channelList shown by the info bar. Up and down move it while the stream
     * keeps playing, so it can differ from the playing channel until centre or OK plays it.
     */
    private int local_currentSelectedChannel = 0;

    public LiveFullScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LiveFullScreenFragment.
     */
    public static LiveFullScreenFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle so they are restored with the fragment and
        // read again in onCreate.
        LiveFullScreenFragment fragment = new LiveFullScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity fields are read straight away, so the fragment must already be attached to its
        // LiveTVActivity here.
        mContext = (LiveTVActivity) getActivity();
        connectionInfoModel = mContext.connectionInfoModel;

        // Format for every programme start and end time shown in the info bar.
        simpleDateFormat = CommonMethods.getEPGTimeFormat(mContext);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * bindViews must run before bindData, because the loading path started by bindData writes into
     * the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_full_screen, container, false);

        //Bind Views
        bindViews(view);

        //Bind Data
        bindData();

        return view;
    }

    @Override
    public void onClick(View view) {

        // Every click handled here restarts or sets the hide timer, except the subtitle button.
        switch (view.getId()) {
            case R.id.iv_left_category:
                shiftLeftCategory();
                hideViewHandler();
                break;
            case R.id.iv_right_category:
                shiftRightCategory();
                hideViewHandler();
                break;
            // A tap on the video surface only opens the info bar. It does nothing while the list
            // or the info bar is already on screen.
            case R.id.player_view:

                //Show channel info page if any one of the view is not visible
                if (ll_channel.getVisibility() == View.GONE && rl_info.getVisibility() == View.GONE) {
                    rl_info.setVisibility(View.VISIBLE);
                    currently_visible_view = rl_info;
                    hideViewHandler();

                    //set epg data
                    if (current_channelList != null && !current_channelList.isEmpty())
                        setLiveTVInfoBar(current_channelList.get(local_currentSelectedChannel));
                }

                break;
            case R.id.open_channel_list: {
                // The info bar is closed first so only one overlay is open. The adapter is rebuilt
                // from the cached list, which selects the playing channel again instead of the
                // last position in the grid.
                rl_info.setVisibility(View.GONE);
                //open/show channel list
                if (current_channelList != null)
                    setChannelAdapter(current_channelList);
                ll_channel.setVisibility(View.VISIBLE);
                currently_visible_view = ll_channel;
                hideViewHandler();
            }
            break;
            case R.id.btn_subtitle:
                // Subtitle handling stays in the activity, and the overlay timer is left as it is.
                mContext.openSubtitleDialog();
                break;
        }
    }

    /**
     * Closes one overlay per press, the channel list first, then the info bar, then the number
     * panel. It returns false only when none is open, so the caller can treat the press as its
     * own.
     */
    public boolean onBackPressed() {

        // The pending hide is cancelled even when nothing is closed, so an overlay left open after
        // this call stays until it is hidden another way.
        hide_view_handler.removeCallbacks(hide_view_runnable);

        if (ll_channel.getVisibility() == View.VISIBLE) {
            ll_channel.setVisibility(View.GONE);
            return true;
        } else if (rl_info.getVisibility() == View.VISIBLE) {
            // Goes through hideChannelInfo so the browsed index returns to the playing channel.
            hideChannelInfo();
            return true;
        } else if (rl_channel_by_number.getVisibility() == View.VISIBLE) {
            rl_channel_by_number.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps remote keys to the handlers below. Digits and the OK keys (DPAD_CENTER and ENTER)
     * report whether they acted, and any other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        UtilMethods.LogMethod("channel_by_num", String.valueOf(keyCode));

        // Only the press is handled, so a key release can never trigger an action a second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    return onNumberClick(keyCode);
                case KeyEvent.KEYCODE_DPAD_UP:
                    return onUpClick();
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return onDownClick();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return onRightClick();
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return onLeftClick();
                // DPAD_CENTER and ENTER both act as the OK button.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return onCenterClick();
            }
        }        // event.getAction() == KeyEvent.ACTION_DOWN

        return false;
    }

    /**
     * Looks up every view in the inflated layout. Each ID must exist there, because the handlers
     * use these fields without null checks.
     */
    private void bindViews(View view) {
        ll_channel = view.findViewById(R.id.ll_channel);
        rl_info = view.findViewById(R.id.rl_info);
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
        live_full_channel_no = view.findViewById(R.id.live_full_channel_no);
        live_full_channel_logo = view.findViewById(R.id.live_full_channel_logo);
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
        open_channel_list = view.findViewById(R.id.open_channel_list);

        rl_channel_by_number = view.findViewById(R.id.rl_channel_by_number);
        tv_channel_by_number = view.findViewById(R.id.tv_channel_by_number);
        view_channel_by_number = view.findViewById(R.id.view_channel_by_number);
        text_channel_by_number_not_found = view.findViewById(R.id.text_channel_by_number_not_found);

        btn_subtitle = view.findViewById(R.id.btn_subtitle);

        // The category arrows, video surface, subtitle button and list button all go to onClick,
        // which tells them apart by view ID.
        iv_left_category.setOnClickListener(this);
        iv_right_category.setOnClickListener(this);
        player_view.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        open_channel_list.setOnClickListener(this);

    }

    /**
     * Loads the group the activity has selected, so the list opens on the category the user was
     * already in.
     */
    private void bindData() {

        //Fetch channel list and show on side bar
        openChannelList(mContext.currentlySelectedGroupName);
    }

    //get channel list by group name
    private void openChannelList(String group_name) {
        UtilMethods.LogMethod("key123_currentlyPlayingModel", String.valueOf(group_name));

        // A null group name leaves the title and list unchanged and starts no query.
        if (group_name != null) {
            text_channel_category_name.setText(group_name);
            getChannelDataFromDatabase(group_name);
        }

    }

    /**
     * Fills the side list for the given channels, selects the playing channel and hooks selection
     * changes to the info bar. It is called after each load and again when the list is opened.
     */
    private void setChannelAdapter(List<LiveChannelWithEpgModel> liveChannelModels) {
        // One-element array so the anonymous listener below can replace the highlighted view. A
        // plain local captured by an anonymous class must be effectively final.
        View[] previousSelectedView = {null};

        if (liveChannelModels != null && liveChannelModels.size() > 0) {
            recycler_channels.setVisibility(View.VISIBLE);
            live_classic_no_channel.setVisibility(View.GONE);
            // The title comes from the activity, so it matches the category even when this list
            // came from a channel-number lookup.
            text_channel_category_name.setText(mContext.currentlySelectedGroupName);

            // Both callbacks go to onChannelClick. A plain click always uses the built-in player,
            // while the popup passes the player the user picked.
            ClassicChannelAdapter classicChannelAdapter = new ClassicChannelAdapter(mContext, liveChannelModels,
                mContext.currentPlayingChannel, true, new ClassicChannelAdapter.adapterInterface() {
                @Override
                public void onClick(RecyclerView.ViewHolder viewHolder, LiveChannelModel model, int position) {
                    onChannelClick(liveChannelModels, model, position, Config.SETTINGS_DEFAULT_PLAYER);
                }

                @Override
                public void onPopupPlayClick(RecyclerView.ViewHolder viewHolder, LiveChannelModel liveTVModel, int position, String player) {
                    onChannelClick(liveChannelModels, liveTVModel, position, player);
                }
            });


            // TV builds use the grid's own single column without wrap-around. Other devices get a
            // one-column GridLayoutManager.
            if (CommonMethods.checkIsTelevision(mContext)) {
                recycler_channels.setNumColumns(1);
                recycler_channels.setLoop(false);
            } else {
                recycler_channels.setLayoutManager(new GridLayoutManager(mContext, 1));
            }
            // Keeps focus inside the grid when the adapter is replaced, so D-pad input keeps
            // landing on a channel row.
            recycler_channels.setPreserveFocusAfterLayout(true);
            recycler_channels.setAdapter(classicChannelAdapter);
            // An index of -1 means the playing channel is not in this list. In that case the grid
            // selection and the info-bar index keep their old values, unless the old index is past
            // the end of this list, when the info bar starts from its first channel.
            int index = mContext.getCurrentChannelIndex(liveChannelModels);
            if (index != -1) {
                recycler_channels.setSelectedPosition(index);
                local_currentSelectedChannel = index;
            } else if (local_currentSelectedChannel >= liveChannelModels.size()) {
                local_currentSelectedChannel = 0;
            }

            // Called each time the focused row changes. It moves the selected state from the last
            // highlighted channel name to the new one, shows the focused channel in the info bar
            // and restarts the hide timer.
            recycler_channels.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    super.onChildViewHolderSelected(parent, child, position, subposition);

                    if (previousSelectedView[0] != null) {
                        previousSelectedView[0].setSelected(false);
                    }
                    previousSelectedView[0] = ((ClassicChannelAdapter.ChannelViewHolder) child).text_channel_name;
                    previousSelectedView[0].setSelected(true);

                    // The position indexes the list passed to this call, which is the same list
                    // the adapter holds.
                    setLiveTVInfoBar(liveChannelModels.get(position));

                    hideViewHandler();
                }
            });

            // The info bar then shows the playing channel, even if the selection listener already
            // showed the focused row.
            recycler_channels.requestFocus();
            setLiveTVInfoBar(mContext.currentPlayingChannel);

        } else {
            // With a null or empty list the placeholder takes focus, and onLeftClick and
            // onRightClick accept that focus so the user can still change category.
            recycler_channels.setVisibility(View.GONE);
            live_classic_no_channel.setVisibility(View.VISIBLE);
            live_classic_no_channel.requestFocus();
        }
    }

    /**
     * Shows the channel's name, number, logo and up to three programmes that have not yet ended. A
     * null model leaves the bar as it was.
     */
    private void setLiveTVInfoBar(LiveChannelWithEpgModel model) {

        if (model != null) {

            LiveChannelModel liveTVModel = model.getLiveTVModel();
            live_classic_channel_name.setText(liveTVModel.getName());
            // The number is cast to int, so the label shows a whole number.
            live_full_channel_no.setText(String.valueOf((int) liveTVModel.getNum()));

            //Set Channel Logo
            RequestOptions options = new RequestOptions();
            // The TV icon is shown while the logo loads and also when it cannot be loaded.
            options.placeholder(R.drawable.ic_smart_tv_svg);
            options.error(R.drawable.ic_smart_tv_svg);
            Glide.with(mContext).load(liveTVModel.getStream_icon()).apply(options).into(live_full_channel_logo);

            // A null or empty guide swaps the details for the no-EPG message. If every entry has
            // already ended, the details stay visible with all slots blank.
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

                // Counts filled slots: 0 for the current programme, 1 for the next and 2 for the
                // one after. Entries are taken in list order, so the list must already be ordered
                // by time for the labels to be right.
                int i = 0;
                for (int j = 0; j < model.getEpg_list().size(); j++) {
                    EPGModel epgModel = model.getEpg_list().get(j);
                    // Programmes that have ended are skipped, so the first entry left is treated
                    // as the one airing now.
                    if (epgModel.getEnd_time() > System.currentTimeMillis()) {

                        //Current EPG
                        if (i == 0) {
                            live_classic_current_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_current_epg_description.setText(epgModel.getProgramme_desc());
                            live_classic_current_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));

                            //Set EPG Progress bar
                            long start_time = epgModel.getStart_time();
                            long end_time = epgModel.getEnd_time();
                            // Both values are milliseconds. For a programme from 10:00 to 11:00
                            // viewed at 10:15, total is 3,600,000 and current is 900,000, so the
                            // bar is a quarter full.
                            long total = end_time - start_time;
                            long current = System.currentTimeMillis() - start_time;
                            live_classic_epg_progress.setMax((int) total);
                            live_classic_epg_progress.setProgress((int) current);
                            i++;
                        }
                        //Next EPG
                        else if (i == 1) {
                            live_classic_next_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_next_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
                            i++;
                        }
                        //Second Next EPG
                        else if (i == 2) {
                            live_classic_sec_next_epg_name.setText(epgModel.getProgramme_title());
                            live_classic_sec_next_epg_time.setText(String.format("%s - %s", simpleDateFormat.format(epgModel.getStart_time()), simpleDateFormat.format(epgModel.getEnd_time())));
                            // After the third slot is filled, the rest of the list is not read.
                            break;

                        }

                    }

                }

            } else {
                // Hides the detail block so no earlier channel's programmes stay on screen.
                live_classic_no_epg.setVisibility(View.VISIBLE);
                ll_epg_details.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Plays a channel chosen from the list. The built-in player updates the activity's playing
     * channel and group, while any other player name opens a stream URL externally and leaves the
     * activity state alone. A null model does nothing.
     */
    private void onChannelClick(List<LiveChannelWithEpgModel> liveChannelModels, LiveChannelModel liveTVModel, int position, String player) {

        if (liveTVModel != null) {

            // The channel is taken from the list by position, not from liveTVModel, so the stored
            // model keeps its EPG data.
            if (player.equals(Config.SETTINGS_DEFAULT_PLAYER)) {
                mContext.currentPlayingChannel = liveChannelModels.get(position);
                mContext.currentlySelectedGroupName = liveTVModel.getCategory_name();
                mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
            } else {
                String finalUrl;
                // A stream ID that already contains "http" is used as the full URL. Otherwise a
                // live "ts" URL is built from the connection details.
                if (liveTVModel.getStream_id().contains("http")) {
                    finalUrl = liveTVModel.getStream_id();
                } else {
                    finalUrl = CommonMethods.makeMediaUrl(mContext, connectionInfoModel, "live", liveTVModel.getStream_id(), "ts");

                }

                // If no URL can be built, the external player is not launched.
                if (finalUrl != null)
                    CommonMethods.launchExternalPlayer(mContext, player, finalUrl);
            }
        }
    }


    /**
     * Changes category only while focus is on a channel row or on the no-channel placeholder.
     * Anywhere else it returns false and the left key is left for others.
     */
    private boolean onLeftClick() {

        boolean isHandled = false;

        if (mContext.getCurrentFocus() != null && (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item ||
            mContext.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
            shiftLeftCategory();
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Same focus rule as onLeftClick, moving to the next category instead.
     */
    private boolean onRightClick() {

        boolean isHandled = false;

        if (mContext.getCurrentFocus() != null && (mContext.getCurrentFocus().getId() == R.id.ll_live_channel_item ||
            mContext.getCurrentFocus().getId() == R.id.live_classic_no_channel)) {
            shiftRightCategory();
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Moves to the previous group in the activity's groupList, wrapping from the first to the
     * last. Nothing happens when groupList is null or the current group is not found.
     */
    private void shiftLeftCategory() {
        LiveChannelModel previousSelected;
        if (mContext.groupList != null && mContext.getCurrentGroupIndex() != -1) {
            int index = mContext.getCurrentGroupIndex();

            // With five groups and the current index at 0, index becomes 4 and the last group is
            // chosen.
            if (index == 0) {
                ////shift to last
                index = mContext.groupList.size() - 1;
                previousSelected = mContext.groupList.get(index);
                mContext.currentlySelectedGroupName = previousSelected.getCategory_name();

            } else {
                index = index - 1;
                previousSelected = mContext.groupList.get(index);
                mContext.currentlySelectedGroupName = previousSelected.getCategory_name();
            }

            // The selected group name is updated before the PIN check. A locked group opens only
            // after the PIN is submitted; cancelling steps on to the left.
            if (previousSelected.isParental_control())
                checkParentalControl("left", previousSelected);
            else
                openChannelList(previousSelected.getCategory_name());

        }

    }

    /**
     * Mirror of shiftLeftCategory: moves to the next group and wraps from the last to the first. A
     * locked group is opened only through the PIN dialog.
     */
    private void shiftRightCategory() {
        LiveChannelModel nextSelected;
        if (mContext.groupList != null && mContext.getCurrentGroupIndex() != -1) {
            int index = mContext.getCurrentGroupIndex();

            // With five groups and the current index at 4, index becomes 0 and the first group is
            // chosen.
            if (index == mContext.groupList.size() - 1) {
                ////shift to first
                index = 0;
                nextSelected = mContext.groupList.get(index);
                mContext.currentlySelectedGroupName = nextSelected.getCategory_name();
            } else {
                index = index + 1;
                nextSelected = mContext.groupList.get(index);
                mContext.currentlySelectedGroupName = nextSelected.getCategory_name();
            }

            if (nextSelected.isParental_control())
                checkParentalControl("right", nextSelected);
            else
                openChannelList(nextSelected.getCategory_name());

        }
    }

    /**
     * Shows the PIN dialog for a locked group and opens its channels only after submit. The
     * direction string picks which arrow handler a cancel or an unlocked group repeats.
     */
    private void checkParentalControl(String click_direction, LiveChannelModel currentSelected) {

        if (currentSelected != null && currentSelected.isParental_control()) {
            //Show dialog to enter parent PIN
            CustomDialogs.showParentalDialog(mContext, new CustomInterface.onParentalListener() {
                @Override
                public void onSubmit(Dialog dialog) {
                    openChannelList(currentSelected.getCategory_name());
                }

                @Override
                public void onCancel(Dialog dialog) {

                    // The repeat goes through onLeftClick or onRightClick, so it only moves on if
                    // focus is still on a channel row or on the placeholder.
                    if (click_direction.equals("left")) {
                        onLeftClick();
                    } else if (click_direction.equals("right")) {
                        onRightClick();
                    }
                }
            });

        } else {

            // Both shift methods call this only for locked groups, so this branch is reached only
            // through other callers.
            if (click_direction.equals("left")) {
                onLeftClick();
            } else if (click_direction.equals("right")) {
                onRightClick();
            }
        }
    }

    /**
     * With the channel list closed, the first press opens the info bar on the browsed channel and
     * later presses step back through the list. It returns false while the side list is open,
     * leaving the key to the grid.
     */
    private boolean onUpClick() {

        if (ll_channel.getVisibility() == View.GONE) {
            if (rl_info.getVisibility() == View.GONE) {
                rl_info.setVisibility(View.VISIBLE);
                currently_visible_view = rl_info;
                hideViewHandler();
                //set epg data
                if (current_channelList != null && !current_channelList.isEmpty())
                    setLiveTVInfoBar(current_channelList.get(local_currentSelectedChannel));
                return true;


            } else if (rl_info.getVisibility() == View.VISIBLE) {
                if (current_channelList != null && !current_channelList.isEmpty()) {
                    // Wraps from the first channel to the last. With 10 channels and the index at
                    // 0, the index becomes 9.
                    if (local_currentSelectedChannel == 0) {
                        setLiveTVInfoBar(current_channelList.get(current_channelList.size() - 1));
                        local_currentSelectedChannel = current_channelList.size() - 1;

                    } else {
                        local_currentSelectedChannel = local_currentSelectedChannel - 1;
                        //set epg data
                        setLiveTVInfoBar(current_channelList.get(local_currentSelectedChannel));
                    }
                }
                // Browsing does not restart the hide timer, so the bar still closes five seconds
                // after it was opened or last reset. This branch returns true even when the list
                // is empty.
                return true;
            }
        }
        return false;
    }


    /**
     * Mirror of onUpClick stepping forward, with one difference: when the info bar is open and the
     * list is null or empty, it returns false.
     */
    private boolean onDownClick() {

        if (ll_channel.getVisibility() == View.GONE) {
            if (rl_info.getVisibility() == View.GONE) {
                rl_info.setVisibility(View.VISIBLE);
                currently_visible_view = rl_info;
                hideViewHandler();
                //set epg data
                if (current_channelList != null && !current_channelList.isEmpty())
                    setLiveTVInfoBar(current_channelList.get(local_currentSelectedChannel));
                return true;
            } else if (rl_info.getVisibility() == View.VISIBLE) {
                if (current_channelList != null && !current_channelList.isEmpty()) {
                    // Wraps from the last channel to the first. With 10 channels and the index at
                    // 9, the index becomes 0.
                    if (local_currentSelectedChannel == current_channelList.size() - 1) {
                        setLiveTVInfoBar(current_channelList.get(0));
                        local_currentSelectedChannel = 0;
                    } else {
                        local_currentSelectedChannel = local_currentSelectedChannel + 1;
                        //set epg data
                        setLiveTVInfoBar(current_channelList.get(local_currentSelectedChannel));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With nothing open, this opens the channel list. With the info bar open, it plays the browsed
     * channel if that is not the one already playing. Otherwise it returns false.
     */
    private boolean onCenterClick() {
        UtilMethods.LogMethod("center123_", "onCenterClick");
        UtilMethods.LogMethod("center123_ll_channel", String.valueOf(ll_channel.getVisibility()));
        UtilMethods.LogMethod("center123_rl_info", String.valueOf(rl_info.getVisibility()));

        // The list is rebuilt before it is shown, as in onClick, so it opens on the playing
        // channel.
        if (ll_channel.getVisibility() == View.GONE && rl_info.getVisibility() == View.GONE) {
            UtilMethods.LogMethod("center123_", "iffff");
            //open/show channel list
            if (current_channelList != null)
                setChannelAdapter(current_channelList);
            ll_channel.setVisibility(View.VISIBLE);
            currently_visible_view = ll_channel;
            hideViewHandler();
            return true;
        } else if (rl_info.getVisibility() == View.VISIBLE) {
            UtilMethods.LogMethod("center123_", "elseeeiffff");
            if (current_channelList != null && !current_channelList.isEmpty()) {
                // An index of -1 (the playing channel is not in this list) never equals the
                // browsed index, so the browsed channel is played.
                int index = mContext.getCurrentChannelIndex(current_channelList);
                if (index != local_currentSelectedChannel) {
                    onChannelClick(current_channelList, current_channelList.get(local_currentSelectedChannel).getLiveTVModel(), local_currentSelectedChannel, Config.SETTINGS_DEFAULT_PLAYER);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Closes the info bar and clears the timer target, so a pending hide has nothing to act on. If
     * the playing channel is in the loaded list, the browsed index returns to it.
     */
    private void hideChannelInfo() {
        rl_info.setVisibility(View.GONE);
        currently_visible_view = null;

        //reset the selection to the currently playing channel
        if (current_channelList != null) {
            int index = mContext.getCurrentChannelIndex(current_channelList);
            if (index != -1) {
                local_currentSelectedChannel = index;
            }
        }
    }


    /**
     * Closes the side list and cancels any pending hide, since nothing remains for it to close.
     */
    private void hideChannelListSideBar() {
        currently_visible_view = null;
        ll_channel.setVisibility(View.GONE);
        hide_view_handler.removeCallbacks(hide_view_runnable);
    }

    /**
     * Adds a typed digit to the number panel. The first digit of an entry starts one three-second
     * wait, and every digit typed before it ends goes into the same lookup, so 1, 2 and 5 pressed
     * quickly look up channel 125. It always returns true.
     */
    private boolean onNumberClick(int keyCode) {

        UtilMethods.LogMethod("channel_no123_isEmpty", String.valueOf(TextUtils.isEmpty(number_text)));

        //if view is not visible or text is empty then look up the typed number after 3 sec
        if (rl_channel_by_number.getVisibility() == View.GONE || TextUtils.isEmpty(number_text)) {
            // Closing the other overlays also clears the timer target and cancels the pending
            // hide, so the number panel closes only through the lookup result or a back press.
            hideChannelInfo();
            hideChannelListSideBar();
            rl_channel_by_number.setVisibility(View.VISIBLE);
            view_channel_by_number.setVisibility(View.GONE);
            text_channel_by_number_not_found.setVisibility(View.GONE);
            // The text is read when the wait ends, not when it starts, so digits added during the
            // wait are included.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilMethods.LogMethod("channel_no123_mHandler", String.valueOf(mHandler));
                    // number_text is cleared right after the lookup starts, so the next digit
                    // begins a new entry even while the panel is still showing its result.
                    findChannelByNumber(Long.parseLong(tv_channel_by_number.getText().toString()));
                    number_text = "";
                }
            }, 3000);
        }


        // -1 means the key is not a digit and the entry is left unchanged. onKeyDown only passes
        // the digit keys 0 to 9.
        int number = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                number = 0;
                break;
            case KeyEvent.KEYCODE_1:
                number = 1;
                break;
            case KeyEvent.KEYCODE_2:
                number = 2;
                break;
            case KeyEvent.KEYCODE_3:
                number = 3;
                break;
            case KeyEvent.KEYCODE_4:
                number = 4;
                break;
            case KeyEvent.KEYCODE_5:
                number = 5;
                break;
            case KeyEvent.KEYCODE_6:
                number = 6;
                break;
            case KeyEvent.KEYCODE_7:
                number = 7;
                break;
            case KeyEvent.KEYCODE_8:
                number = 8;
                break;
            case KeyEvent.KEYCODE_9:
                number = 9;
                break;
            default:
                break;
        }

        UtilMethods.LogMethod("channel_no123_number", String.valueOf(number));
        UtilMethods.LogMethod("channel_no123_number_text", String.valueOf(number_text));


        if (number != -1) {
            number_text = number_text + String.valueOf(number);

            UtilMethods.LogMethod("channel_no123_number_text_1111", String.valueOf(number_text));

            tv_channel_by_number.setText(number_text);
        }

        return true;
    }


    /**
     * Looks up the channel number for the current connection on a background task. A match plays
     * it, shows the info bar and reloads that channel's group; no match shows the not-found
     * message for two seconds.
     */
    private void findChannelByNumber(long num) {
        new AsyncTask<Void, Void, Void>() {
            LiveChannelWithEpgModel liveChannelWithEpgModelByNumber;

            @Override
            protected Void doInBackground(Void... voids) {

                // The query runs off the main thread, and the result is stored in this task's
                // field for onPostExecute.
                liveChannelWithEpgModelByNumber = DatabaseRoom.with(mContext).getLiveTVChannelByChannelNo(connectionInfoModel.getUid(), num);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                UtilMethods.LogMethod("channel_no123_", String.valueOf(liveChannelWithEpgModelByNumber));

                // onPostExecute runs on the main thread, so the views and the activity state are
                // changed there.
                if (liveChannelWithEpgModelByNumber != null) {
                    rl_channel_by_number.setVisibility(View.GONE);

                    //Select the channel and show channel info page
                    mContext.currentPlayingChannel = liveChannelWithEpgModelByNumber;
                    mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
                    setLiveTVInfoBar(mContext.currentPlayingChannel);
                    rl_info.setVisibility(View.VISIBLE);
                    currently_visible_view = rl_info;
                    hideViewHandler();
                    // The group comes from the matched channel. Reloading it refreshes the side
                    // list and the category title, and selects the new channel because it is now
                    // the playing one.
                    mContext.currentlySelectedGroupName = liveChannelWithEpgModelByNumber.getLiveTVModel().getCategory_name();
                    //channel category title will be set automatically in getChannelDataFromDatabase method
                    getChannelDataFromDatabase(mContext.currentlySelectedGroupName);

                } else {
                    // The panel stays up with the not-found message, then closes two seconds later
                    // without clearing the typed digits on screen.
                    view_channel_by_number.setVisibility(View.VISIBLE);
                    text_channel_by_number_not_found.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UtilMethods.LogMethod("channel_no123_", String.valueOf(liveChannelWithEpgModelByNumber));
                            rl_channel_by_number.setVisibility(View.GONE);

                        }
                    }, 2000);
                }

            }
        }.execute();
    }


    //get channel list from database
    private void getChannelDataFromDatabase(String group_name) {
        // Loads a group's channels on a background task and shows them in the side list. If
        // nothing is playing yet, it also starts the first channel of that group.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner replaces the no-channel message while loading, and onPostExecute
                // hides the spinner again.
                channel_progressBar.setVisibility(View.VISIBLE);
                live_classic_no_channel.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (connectionInfoModel != null) {

                    // The activity's in-memory map is used first. The database is queried only for
                    // groups not in it, and a null connectionInfoModel leaves current_channelList
                    // as it was.
                    if (mContext.map != null && mContext.map.containsKey(group_name))
                        current_channelList = mContext.map.get(group_name);
                    else
                        current_channelList = DatabaseRoom.with(mContext).getLiveTVChannelListWithEpgByGroupName(connectionInfoModel.getUid(), group_name);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                channel_progressBar.setVisibility(View.GONE);

                // Playback starts automatically only when the activity has no playing channel,
                // such as on first open. Changing category never interrupts the current stream.
                if (current_channelList != null && current_channelList.size() > 0 && mContext.currentPlayingChannel == null) {
                    mContext.currentPlayingChannel = current_channelList.get(0);
                    mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
                }
                // Runs even for a null or empty list, so the no-channel placeholder appears in
                // that case.
                setChannelAdapter(current_channelList);
            }
        }.execute();
    }

    /**
     * Cancels any pending hide and schedules a new one, so the overlay in currently_visible_view
     * closes five seconds after the last call. Several quick calls close it only once.
     */
    private void hideViewHandler() {
        hide_view_handler.removeCallbacks(hide_view_runnable);
        hide_view_handler.postDelayed(hide_view_runnable, 5000);
    }
}
