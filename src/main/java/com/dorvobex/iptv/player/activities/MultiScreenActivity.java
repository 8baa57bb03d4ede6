/*
 * Plays up to four live channels side by side, one per grid cell. onCreate binds the four
 * player/label pairs and their click targets, then bindData loads in the background every channel
 * of the intent's connection whose group is not parental-locked. A tap on a cell passes that
 * cell's player and label to selectChannel, which lists the loaded channels in a dialog and starts
 * the chosen stream in that cell only. channelList is shared by the loader and the dialog, and
 * onStop stops all four players.
 */
package com.dorvobex.iptv.player.activities;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Four built-in players in a grid. A cell asks for a live channel of the connection (groups locked
 * by parental control are left out) and plays it.
 */
public class MultiScreenActivity extends BaseActivity implements View.OnClickListener {

    private MultiScreenActivity mContext;
    private ConnectionInfoModel connectionInfoModel;
    private VideoView video_view1, video_view2, video_view3, video_view4;
    private TextView text_multi_screen1, text_multi_screen2, text_multi_screen3, text_multi_screen4;
    /**
     * Starts as an empty list, so a tap before the load finishes opens an empty dialog instead of
     * failing; onPostExecute later replaces the whole list.
     */
    private List<LiveChannelModel> channelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_screen);
        mContext = this;
        bindViews();
        bindData();
    }

    @Override
    public void onClick(View view) {
        // All four cells use this one handler and differ only in which player and label they pass
        // on.
        switch (view.getId()) {
            case R.id.fl_multi_screen1:
                selectChannel(video_view1, text_multi_screen1);
                break;
            case R.id.fl_multi_screen2:
                selectChannel(video_view2, text_multi_screen2);
                break;
            case R.id.fl_multi_screen3:
                selectChannel(video_view3, text_multi_screen3);
                break;
            case R.id.fl_multi_screen4:
                selectChannel(video_view4, text_multi_screen4);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each cell is stopped on its own, so playback in every cell ends once the screen is no
        // longer visible.
        video_view1.stopPlayback();
        video_view2.stopPlayback();
        video_view3.stopPlayback();
        video_view4.stopPlayback();
    }

    private void bindViews() {
        video_view1 = findViewById(R.id.video_view1);
        video_view2 = findViewById(R.id.video_view2);
        video_view3 = findViewById(R.id.video_view3);
        video_view4 = findViewById(R.id.video_view4);
        text_multi_screen1 = findViewById(R.id.text_multi_screen1);
        text_multi_screen2 = findViewById(R.id.text_multi_screen2);
        text_multi_screen3 = findViewById(R.id.text_multi_screen3);
        text_multi_screen4 = findViewById(R.id.text_multi_screen4);
        findViewById(R.id.fl_multi_screen1).setOnClickListener(this);
        findViewById(R.id.fl_multi_screen2).setOnClickListener(this);
        findViewById(R.id.fl_multi_screen3).setOnClickListener(this);
        findViewById(R.id.fl_multi_screen4).setOnClickListener(this);
    }

    private void bindData() {
        // The connection must come in the intent, because its uid keys both database queries
        // below.
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        new AsyncTask<Void, Void, List<LiveChannelModel>>() {
            @Override
            protected List<LiveChannelModel> doInBackground(Void... voids) {
                List<LiveChannelModel> channels = new ArrayList<>();
                // Groups come back as LiveChannelModel rows. Each unlocked group's category name
                // selects its channels, and they are appended in group order.
                for (LiveChannelModel group : DatabaseRoom.with(mContext).getLiveGroupList(connectionInfoModel.getUid())) {
                    if (!group.isParental_control())
                        channels.addAll(DatabaseRoom.with(mContext).getLiveChannelsByGroup(connectionInfoModel.getUid(), group.getCategory_name()));
                }
                return channels;
            }

            @Override
            protected void onPostExecute(List<LiveChannelModel> channels) {
                // onPostExecute runs on the main thread, the same thread as the click handlers
                // that read channelList.
                channelList = channels;
            }
        }.execute();
    }

    private void selectChannel(VideoView videoView, TextView textView) {
        // Labels are rebuilt from the current list on every tap. For example, num 5 and name
        // "News" give "5  News", with two spaces.
        String[] names = new String[channelList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channelList.get(i).getNum() + "  " + channelList.get(i).getName();
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.multi_screen_choose_channel)
                .setItems(names, (dialog, which) -> {
                    // which indexes names, and names was built from channelList in the same order,
                    // so it picks the channel whose label was tapped.
                    LiveChannelModel model = channelList.get(which);
                    String url = CommonMethods.makeLiveUrl(mContext, connectionInfoModel, model);
                    UtilMethods.LogMethod("multiScreen123_url", url);
                    textView.setText(model.getName());
                    // Setting a new URI on a cell that is already playing switches that cell to
                    // the new stream; the other cells keep playing.
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.start();
                }).show();
    }
}
