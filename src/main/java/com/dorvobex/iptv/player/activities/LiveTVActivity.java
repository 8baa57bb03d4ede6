/*
 * Runs the live TV screens over one built-in VideoView that sits behind the fragment container.
 * The layout listener keeps that VideoView moved and sized over whatever player_view the current
 * fragment shows. Before the first screen opens, a background load fills groupList and map
 * (category name to channels). The current group name and the playing channel are kept in public
 * fields, and playMedia switches streams and records the history. Key and back events go to the
 * current fragment first; back from full screen rebuilds the screen the activity started on.
 */
package com.dorvobex.iptv.player.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.fragments.LiveClassicFragment;
import com.dorvobex.iptv.player.fragments.LiveEPGFragment;
import com.dorvobex.iptv.player.fragments.LiveFullScreenFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the live screens over one built-in player (a VideoView behind the fragments, fitted to the
 * fragment's player_view): 1 full screen, 2 classic list, 3 EPG grid. media_type "live_fullscreen"
 * opens 1, "epg" 3, any other 2; back from full screen returns to the screen it was opened on.
 */
public class LiveTVActivity extends BaseActivity {

    public ConnectionInfoModel connectionInfoModel;
    public String currentlySelectedGroupName;
    public LiveChannelWithEpgModel currentPlayingChannel;
    public List<LiveChannelModel> groupList;
    /**
     * Keyed by category name; it is replaced whole once the background load finishes.
     */
    public HashMap<String, List<LiveChannelWithEpgModel>> map = new HashMap<>();
    private LiveTVActivity mContext;
    private FragmentManager manager;
    private Fragment currentFragment;
    private FrameLayout fragment_container;
    private VideoView video_view;
    /**
     * Null from each playMedia call until the stream is prepared, so the subtitle dialog only sees
     * tracks of a prepared stream.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The track index currently selected in mediaPlayer, or -1 when subtitles are off.
     */
    private int selectedSubtitle = -1;
    private int startFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        mContext = this;
        bindViews();
        bindData();
    }

    private void bindViews() {
        video_view = findViewById(R.id.video_view);
        fragment_container = findViewById(R.id.fragment_container);
        // The player behind the fragments never takes the D-pad focus from them.
        video_view.setFocusable(false);
        video_view.setOnPreparedListener(mp -> mediaPlayer = mp);
        // Runs on every layout pass of the container, which follows fragment swaps and size
        // changes.
        fragment_container.getViewTreeObserver().addOnGlobalLayoutListener(this::fitVideoToPlayerView);
    }

    private void bindData() {
        manager = getSupportFragmentManager();
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        currentlySelectedGroupName = getIntent().getStringExtra("currentlySelectedGroupName");
        currentPlayingChannel = getIntent().getParcelableExtra("currentPlayingChannel");
        String media_type = getIntent().getStringExtra("media_type");
        // Example: media_type "epg" gives 3 (EPG grid), "live_fullscreen" gives 1, and null or
        // anything else gives 2 (classic list).
        startFragment = "live_fullscreen".equals(media_type) ? 1 : "epg".equals(media_type) ? 3 : 2;
        // The channel passed in starts playing straight away, before the channel lists have
        // loaded.
        if (currentPlayingChannel != null)
            playMedia(currentPlayingChannel.getLiveTVModel());

        // The groups and every group's channels are loaded before the first screen opens; the EPG
        // screen keeps only the channels that have programmes.
        new AsyncTask<Void, Void, Void>() {
            List<LiveChannelModel> groups;
            final HashMap<String, List<LiveChannelWithEpgModel>> channels = new HashMap<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Without a connection, the load does nothing and groupList ends up null.
                if (connectionInfoModel != null) {
                    groups = DatabaseRoom.with(mContext).getLiveGroupList(connectionInfoModel.getUid());
                    for (LiveChannelModel group : groups) {
                        channels.put(group.getCategory_name(), startFragment == 3
                                ? DatabaseRoom.with(mContext).getEPGTVChannelListWithEpgByGroupName(connectionInfoModel.getUid(), group.getCategory_name())
                                : DatabaseRoom.with(mContext).getLiveTVChannelListWithEpgByGroupName(connectionInfoModel.getUid(), group.getCategory_name()));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                groupList = groups;
                map = channels;
                // Skips the fragment commit when the activity is already closing before the load
                // finishes.
                if (!isFinishing())
                    setFragments(startFragment);
            }
        }.execute();
    }

    public int getCurrentGroupIndex() {
        // Matches by category name and returns -1 when no group has the selected name.
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getCategory_name().equals(currentlySelectedGroupName))
                return i;
        }
        return -1;
    }

    public int getCurrentChannelIndex(List<LiveChannelWithEpgModel> list) {
        // Matches on stream_id; with nothing playing, or the channel not in the list, the result
        // is -1.
        for (int i = 0; currentPlayingChannel != null && i < list.size(); i++) {
            if (list.get(i).getLiveTVModel().getStream_id().equals(currentPlayingChannel.getLiveTVModel().getStream_id()))
                return i;
        }
        return -1;
    }

    /** Plays the channel in the built-in player and adds it to the history. */
    public void playMedia(LiveChannelModel model) {
        // Cleared so that no track calls reach the previous stream's player until OnPrepared sets
        // the new one.
        mediaPlayer = null;
        // Track indexes belong to a single stream, so the previous selection is dropped.
        selectedSubtitle = -1;
        video_view.setVideoURI(Uri.parse(CommonMethods.makeLiveUrl(mContext, connectionInfoModel, model)));
        video_view.start();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseRoom.with(mContext).addHistory(connectionInfoModel.getUid(), "live", model.getStream_id());
                return null;
            }
        }.execute();
    }

    public void setFragments(int pos) {
        switch (pos) {
            case 1:
                currentFragment = LiveFullScreenFragment.newInstance("", "");
                break;
            case 2:
                currentFragment = LiveClassicFragment.newInstance("", "");
                break;
            case 3:
                currentFragment = LiveEPGFragment.newInstance("", "");
                break;
        }
        // Each call builds a new fragment instance in place of the old one, without a back stack
        // entry, so back is handled only in onBackPressed.
        manager.beginTransaction().replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName()).commit();
    }

    /** Lists the playing stream's subtitle tracks (first entry turns them off), or says there are none. */
    public void openSubtitleDialog() {
        // Holds indexes into getTrackInfo, while names is shifted by one because entry 0 is the
        // off choice.
        List<Integer> tracks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.live_subtitle_off));
        if (mediaPlayer != null) {
            MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                        || info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    tracks.add(i);
                    names.add(info[i].getLanguage());
                }
            }
        }
        // An unprepared stream, or one without subtitle or timed-text tracks, shows a toast in
        // place of the dialog.
        if (tracks.isEmpty()) {
            Toast.makeText(mContext, R.string.live_no_subtitles, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.live_subtitles)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // Example: tracks [2] with names [Off, "en"]; choosing 1 selects track 2, and
                    // choosing 0 deselects it. Choosing 0 with nothing selected does nothing.
                    if (which == 0 && selectedSubtitle != -1) {
                        mediaPlayer.deselectTrack(selectedSubtitle);
                        selectedSubtitle = -1;
                    } else if (which > 0) {
                        selectedSubtitle = tracks.get(which - 1);
                        mediaPlayer.selectTrack(selectedSubtitle);
                    }
                }).show();
    }

    /** Keeps the player over the current fragment's player_view. */
    private void fitVideoToPlayerView() {
        View player_view = fragment_container.findViewById(R.id.player_view);
        // A fragment without a player_view leaves the video where it last was.
        if (player_view == null)
            return;
        int[] player = new int[2], container = new int[2];
        player_view.getLocationInWindow(player);
        fragment_container.getLocationInWindow(container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video_view.getLayoutParams();
        // Only changed values are applied, because setLayoutParams causes another layout pass, and
        // with it another call to this listener.
        if (params.width != player_view.getWidth() || params.height != player_view.getHeight()
                || params.leftMargin != player[0] - container[0] || params.topMargin != player[1] - container[1]) {
            params.width = player_view.getWidth();
            params.height = player_view.getHeight();
            // Margins are taken relative to the container: a player_view at (400,120) in a window
            // where the container starts at (0,60) gives margins 400 and 60.
            params.leftMargin = player[0] - container[0];
            params.topMargin = player[1] - container[1];
            video_view.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof LiveFullScreenFragment) {
            // A fragment that consumes the key stops it; otherwise the default handling runs.
            if (((LiveFullScreenFragment) currentFragment).onKeyDown(keyCode, event))
                return true;
        } else if (currentFragment instanceof LiveClassicFragment) {
            if (((LiveClassicFragment) currentFragment).onKeyDown(keyCode, event))
                return true;
        } else if (currentFragment instanceof LiveEPGFragment) {
            if (((LiveEPGFragment) currentFragment).onKeyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof LiveFullScreenFragment) {
            if (((LiveFullScreenFragment) currentFragment).onBackPressed())
                return;
            // Full screen opened from the list or the grid returns to that screen by building it
            // again; full screen as the start screen falls through and closes the activity.
            if (startFragment != 1) {
                setFragments(startFragment);
                return;
            }
        } else if (currentFragment instanceof LiveClassicFragment) {
            if (((LiveClassicFragment) currentFragment).onBackPressed())
                return;
        } else if (currentFragment instanceof LiveEPGFragment) {
            if (((LiveEPGFragment) currentFragment).onBackPressed())
                return;
        }
        super.onBackPressed();
    }
}
