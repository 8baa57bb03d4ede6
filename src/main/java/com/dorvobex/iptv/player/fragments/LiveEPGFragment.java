/*
 * Shows the programme guide for the host activity's selected channel group, lets a remote move
 * through it, and acts on programmes by playing the channel, opening it in an external player, or
 * recording it. Channels come from the host's in-memory map when that map has entries, and
 * otherwise from the database on a background task. Either way they are kept in channelList, and
 * the guide's reported positions index into it. Guide events arrive through epgListener: a click
 * plays the channel and updates the info bar, a selection only updates the info bar, and a double
 * click loads the stored external players and opens a popup menu. The fragment reads connection
 * data, the group name, the channel map and the playing channel from its host, which must be a
 * LiveTVActivity.
 */
package com.dorvobex.iptv.player.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.adapters.PopupAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.epg.EPGView;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.services.RecordingService;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilMethods;
import com.dorvobex.iptv.player.views.LiveVerticalGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveEPGFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onCreate; playback, fragment switching and finishing all go through
     * it, and its fields hold the shared group name, channel map and playing channel.
     */
    private LiveTVActivity mContext;

    private ImageView btn_back;
    private LinearLayout ll_group;
    private RelativeLayout rl_epg_detail;
    private TextView text_header_group_name, text_top_group_name, epg_text_no_information, epg_current_programme_time, epg_current_programme_name, live_current_epg_description;
    private LiveVerticalGridView recycler_group;
    private EPGView epg_view;
    private ProgressBar epg_progressBar;
    private ConnectionInfoModel connectionInfoModel;
    /**
     * Channels of the shown group, the same list last passed to the guide with setEpgList;
     * positions reported by the guide are used as indexes into it.
     */
    List<LiveChannelWithEpgModel> channelList;
    /**
     * Formatter for the info bar's start and end times, taken from CommonMethods in onCreate with
     * the host as context.
     */
    private SimpleDateFormat simpleDateFormat;
    private View player_view;

    /**
     * The currently open action popup, if any; openPopup dismisses it before building a new one,
     * so at most one is shown.
     */
    private PopupWindow popupWindow;

    public LiveEPGFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters go into the arguments Bundle, which survives fragment recreation; onCreate
     * reads them back.
     */
    public static LiveEPGFragment newInstance(String param1, String param2) {
        LiveEPGFragment fragment = new LiveEPGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching to any other activity type throws ClassCastException here; the cast must come
        // first because the next lines read the host's fields.
        mContext = (LiveTVActivity) getActivity();
        simpleDateFormat = CommonMethods.getEPGTimeFormat(mContext);
        connectionInfoModel = mContext.connectionInfoModel;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_epg, container, false);
        bindViews(view);
        // bindData needs the views bound first, since it writes the group name into the header and
        // feeds the guide.
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        UtilMethods.LogMethod("onclick1232_",String.valueOf(view));
        switch (view.getId()) {
            case R.id.epg_back_icon1:
                UtilMethods.LogMethod("onclick1232_","epg_back_icon1");
                mContext.finish();
                break;
            case R.id.player_view:
                mContext.setFragments(1);
                break;
        }
    }


    /**
     * Reacts only to ACTION_DOWN and returns true only when the key was consumed here or by the
     * guide, so key releases are always reported as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // On the first channel row, UP moves focus to the back icon, which is made
                    // focusable just for this. On any other row, or with no guide, there is no
                    // break, so control falls through into the DOWN case.
                    if (epg_view!=null && epg_view.currentSelectedChannelPosition == 0) {
                        btn_back.setFocusable(true);
                        btn_back.requestFocus();
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Leaving the back icon makes it unfocusable again, so focus search inside the
                    // guide does not land on it; the key itself is still reported as unhandled.
                    if (btn_back != null && btn_back.isFocused()) {
                        btn_back.setFocusable(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Horizontal keys go to the guide, whose return value decides whether they
                    // count as consumed.
                    if (epg_view != null) {
                        return epg_view.onKeyDown(keyCode, event);
                    }
                    break;
            }

        }
        return false;
    }

    private void bindViews(View view) {
        btn_back = view.findViewById(R.id.epg_back_icon1);
        text_header_group_name = view.findViewById(R.id.epg_group_name1);
        epg_text_no_information = view.findViewById(R.id.epg_text_no_information);
        rl_epg_detail = view.findViewById(R.id.rl_epg_detail);
        epg_current_programme_time = view.findViewById(R.id.epg_current_programme_time);
        epg_current_programme_name = view.findViewById(R.id.epg_current_programme_name);
        live_current_epg_description = view.findViewById(R.id.live_current_epg_description);
        ll_group = view.findViewById(R.id.ll_group);
        text_top_group_name = view.findViewById(R.id.text_top_group_name);
        recycler_group = view.findViewById(R.id.recycler_group);
        epg_view = view.findViewById(R.id.epg_view);
        epg_progressBar = view.findViewById(R.id.epg_progressBar);
        player_view = view.findViewById(R.id.player_view);
        player_view.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        text_header_group_name.setOnClickListener(this);
        // epgListener is set by a field initialiser, so it already exists here even though it is
        // declared further down.
        epg_view.setOnActionListener(epgListener);

    }

    private void bindData() {
        setChannelList(mContext.currentlySelectedGroupName);

    }

    private void setChannelList(String group_name) {
        UtilMethods.LogMethod("key123_currentlyPlayingModel",String.valueOf(group_name));
        // A null group name leaves both the header and the guide empty.
        if (group_name != null) {
            text_header_group_name.setText(group_name);
            // The host's cached map is used whenever it has any entries; only a null or empty map
            // triggers a database load. The guide is then asked to highlight the host's playing
            // channel.
            if (mContext.map != null && mContext.map.size() > 0) {
                channelList = mContext.map.get(group_name);
                UtilMethods.LogMethod("key123_channelList",String.valueOf(channelList));

                epg_view.setEpgList(channelList);
                epg_view.selectCurrentSelected(mContext.currentPlayingChannel);
            }else {
                getChannelDataFromDatabase(group_name);
            }
        }
    }

    /**
     * Positions passed to these callbacks are channel positions and are used as indexes into
     * channelList.
     */
    private EPGView.performActionOnEvent epgListener = new EPGView.performActionOnEvent() {
        @Override
        public void onClick(int position, EPGModel event) {
            UtilMethods.LogMethod("epgClick3211_", "onClick");
            UtilMethods.LogMethod("epgClick3211_onClick",String.valueOf(event));
            if (event!=null){
                // The clicked channel becomes the host's playing channel before playback starts,
                // so a later setChannelList highlights it; a null event does nothing.
                mContext.currentPlayingChannel= channelList.get(position);
                mContext.playMedia(mContext.currentPlayingChannel.getLiveTVModel());
                setLiveTVInfoBar(event);
            }
        }

        @Override
        public void onDoubleClick(int channelPosition, EPGModel event) {
            UtilMethods.LogMethod("epgClick3211_", "onDoubleClick");
            // The playing channel is not changed here; the popup later acts on the given channel
            // position and event.
            UtilMethods.LogMethod("epgClick3211_onDoubleClick",event.getProgramme_title());
            onPlayerSelectionClick(channelPosition,event);
        }

        @Override
        public void onSelected(int position, EPGModel event) {
            UtilMethods.LogMethod("epgClick3211_", "onSelected");
            UtilMethods.LogMethod("epgClick3211_onClick",String.valueOf(event));
            if (event!=null){
                setLiveTVInfoBar(event);
            }

        }
    };
    /**
     * Times are epoch milliseconds. Example: with an HH:mm pattern, a programme from 20:00 to
     * 21:30 shows 20:00 - 21:30.
     */
    private void setLiveTVInfoBar(EPGModel event) {
        if(event!=null){
            epg_current_programme_name.setText(event.getProgramme_title());
            live_current_epg_description.setText(event.getProgramme_desc());
            String time = simpleDateFormat.format(event.getStart_time()) + " - " + simpleDateFormat.format(event.getEnd_time());
            epg_current_programme_time.setText(time);

        }
    }

    private void getChannelDataFromDatabase(String group_name) {

        // onPreExecute and onPostExecute run on the main thread and touch views; only
        // doInBackground runs off it, writing channelList, which onPostExecute then reads.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                epg_progressBar.setVisibility(View.VISIBLE);
                epg_view.setVisibility(View.GONE);
                epg_text_no_information.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Without connection data the query is skipped and channelList keeps whatever it
                // held before.
                if (connectionInfoModel != null) {
                    channelList = DatabaseRoom.with(mContext).getEPGTVChannelListWithEpgByGroupName(connectionInfoModel.getUid(), group_name);
                }
                UtilMethods.LogMethod("channelEPG123_",String.valueOf(channelList));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                epg_progressBar.setVisibility(View.GONE);
                // A null or empty result shows the no-information text instead of the guide.
                if (channelList != null && channelList.size() > 0) {
                    epg_view.setVisibility(View.VISIBLE);
                    epg_view.setEpgList(channelList);
                    epg_view.selectCurrentSelected(mContext.currentPlayingChannel);
                } else {
                    epg_text_no_information.setVisibility(View.VISIBLE);
                    epg_view.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    /**
     * Builds the menu in order: play, schedule recording (only while the programme has not yet
     * ended), each stored external player except the EPG default, then close.
     */
    private void openPopup(int channelPosition, EPGModel epgModel, List<ExternalPlayerModel> playerModels) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView popup_recycler = popupView.findViewById(R.id.recycler_popup);
        popup_recycler.setLayoutManager(new LinearLayoutManager(mContext));
        int width = (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width);
        // The last argument makes the popup focusable, so it takes remote focus while it is shown.
        popupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ArrayList<String> popupMenuList = new ArrayList<>();
        popupMenuList.add(mContext.getString(R.string.longpressed_popup_play));
        if (epgModel.getEnd_time()>System.currentTimeMillis()) {
            popupMenuList.add(mContext.getString(R.string.recording_add_schedule_recording));
        }
        if (playerModels!=null) {
            String defaultPlayer=MyApplication.getInstance().getPrefManager().getPlayerForEPG();
            for (int i = 0; i < playerModels.size(); i++) {
                ExternalPlayerModel externalPlayerModel = playerModels.get(i);
                // Example: with players a.b and c.d stored and a.b as the default, only c.d is
                // added, because the play item already uses the default.
                if (!defaultPlayer.equals(externalPlayerModel.getPlayer_package_name())) {
                    popupMenuList.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }
        popupMenuList.add(mContext.getString(R.string.popup_close));
        popup_recycler.setAdapter(new PopupAdapter(mContext, popupMenuList, new PopupAdapter.BluetoothClickInterface() {
            @Override
            public void onClick(PopupAdapter.PopupViewHolder popupViewHolder, int position) {
                // Items are matched by their text: a package name is recognised by containing a
                // dot, and the close item matches no branch, so choosing it only dismisses the
                // popup.
                String name = popupMenuList.get(position);
                if (name.equals(mContext.getString(R.string.longpressed_popup_play))) {
                    String defaultPlayer=MyApplication.getInstance().getPrefManager().getPlayerForEPG();
                    // The Config.SETTINGS_DEFAULT_PLAYER value switches the host to fragment 1;
                    // any other stored value is treated as an external player's package.
                    if (defaultPlayer.equals(Config.SETTINGS_DEFAULT_PLAYER)){
                        mContext.setFragments(1);
                    }else {
                        playOnExternalPlayer(epgModel,channelPosition,defaultPlayer);
                    }
                }else if (name.equals(mContext.getString(R.string.recording_add_schedule_recording))) {
                    addToScheduleRecording(epgModel,channelPosition);
                } else if (name.equals(Config.SETTINGS_DEFAULT_PLAYER) || name.contains(".")){
                        if (name.equals(Config.SETTINGS_DEFAULT_PLAYER)){
                            mContext.setFragments(1);
                        }else {
                            playOnExternalPlayer(epgModel,channelPosition,name);
                        }
                    }
                popupWindow.dismiss();
            }
        }));
        // The popup is shown only while the fragment still has a view, since the player lookup can
        // finish after it is gone.
        if (popupWindow != null && getView() != null) {
            popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    private void onPlayerSelectionClick(int channelPosition, EPGModel event) {
        // The player list is read off the main thread, and the popup is built on the main thread
        // in onPostExecute; a null list still opens the popup, just without player entries.
        new AsyncTask<Void, Void, Void>() {
            List<ExternalPlayerModel> playerList;

            @Override
            protected Void doInBackground(Void... voids) {
                playerList = DatabaseRoom.with(mContext).getAllExternalPlayer();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                openPopup(channelPosition, event,playerList);
            }
        }.execute();

    }

    private void playOnExternalPlayer(EPGModel event, int channelPosition, String name) {
        if (channelList!=null) {
            LiveChannelModel liveTVModel = channelList.get(channelPosition).getLiveTVModel();
            String url;
            // A stream id containing http is used as the URL itself; otherwise CommonMethods
            // builds one from the connection data with the live and ts arguments.
            if (liveTVModel!=null && liveTVModel.getStream_id().contains("http")){
                url=liveTVModel.getStream_id();
            }else {
                url = CommonMethods.makeMediaUrl(mContext, connectionInfoModel, "live", liveTVModel.getStream_id(), "ts");
            }
            if (url!=null){
                CommonMethods.launchExternalPlayer(mContext,name,url);
            }

        }

    }
    private void addToScheduleRecording(EPGModel event, int position){

        // Same URL rule as playOnExternalPlayer: a stream id containing http is used directly,
        // otherwise a live ts URL is built.
        LiveChannelModel liveModel = channelList.get(position).getLiveTVModel();
        String url;
        if (liveModel!=null && liveModel.getStream_id().contains("http")){
            url=liveModel.getStream_id();
        }else {
            url=CommonMethods.makeMediaUrl(mContext,connectionInfoModel,"live",liveModel.getStream_id(),"ts");
        }
        long startTime;
        boolean isPlayNow=false;
        // A programme that has already started is recorded at once from now until its end; one
        // that starts later is stored as a schedule.
        if (event.getStart_time()<System.currentTimeMillis()){
            //play Now
            startTime=System.currentTimeMillis();
            isPlayNow=true;
        }else {
            startTime=event.getStart_time();
        }
        if (isPlayNow){
            long endTime=event.getEnd_time();
            long durationInMilli=endTime-startTime;

            UtilMethods.LogMethod("schedule123_startTime",String.valueOf(startTime));
            UtilMethods.LogMethod("schedule123_endTime",String.valueOf(endTime));
            UtilMethods.LogMethod("schedule123_durationInMilli",String.valueOf(durationInMilli));

            // Example: 45 minutes 30 seconds left gives 2,730,000 ms and 45 minutes, since integer
            // division drops the remainder; the service gets the length in whole minutes.
            int minute=(int)(durationInMilli/(60*1000));
            // The trimmed programme title goes through customFileName to form the recording's file
            // name.
            String recoding_file_name= CommonMethods.customFileName(event.getProgramme_title().trim());

            Intent serviceIntent = new Intent(mContext, RecordingService.class);
            serviceIntent.putExtra("recoding_file_name", recoding_file_name);
            serviceIntent.putExtra("downloadUrl", url);
            serviceIntent.putExtra("minute", minute);
            mContext.startService(serviceIntent);
            Toast.makeText(mContext,mContext.getString(R.string.recording_started),Toast.LENGTH_LONG).show();
        }else {
            // The schedule holds the connection id, show and channel names, start and end times,
            // URL and the pending status string, and is handed to
            // CommonMethods.setScheduleRecording.
            RecordingScheduleModel model=new RecordingScheduleModel();
            model.setConnection_id(connectionInfoModel.getUid());
            model.setShowName(event.getProgramme_title());
            model.setChannelName(liveModel.getName());
            model.setStartTime(startTime);
            model.setEndTime(event.getEnd_time());
            model.setUrl(url);
            model.setChannelName(liveModel.getName());
            model.setStatus(mContext.getString(R.string.recording_panding));
            CommonMethods.setScheduleRecording(mContext,model);
            Toast.makeText(mContext,"Add to schedule recording successfully.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always returns false, reporting the back press as not consumed by this fragment.
     */
    public boolean onBackPressed() {
        return false;
    }
}
