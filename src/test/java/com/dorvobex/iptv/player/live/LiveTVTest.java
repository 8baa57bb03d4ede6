package com.dorvobex.iptv.player.live;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.fragments.LiveClassicFragment;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** LiveTVActivity with its three screens, opened as the category list and the player helper open it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveTVTest {
    private StubServer server;
    private ConnectionInfoModel connection;
    private LiveTVActivity activity;

    @Before
    public void fetch() throws Exception {
        // A third group, Kids, so that group switching can wrap past a locked group.
        server = startServer(data -> {
            data.getJSONArray("live_categories").put(new JSONObject().put("category_id", "3").put("category_name", "Kids"));
            data.getJSONArray("live").put(new JSONObject().put("stream_id", 31).put("name", "Kids One").put("category_id", "3").put("epg_channel_id", "kids1"));
        });
        connection = portalConnection(server);
        MyApplication.getInstance().getPrefManager().setRemoteConfig(new JSONObject(DATA).getJSONObject("config").toString());
    }

    @After
    public void stop() {
        server.stop();
    }

    private LiveTVActivity open(String mediaType, String group, LiveChannelWithEpgModel playing) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTVActivity.class)
                .putExtra("media_type", mediaType).putExtra("connectionInfoModel", connection)
                .putExtra("currentlySelectedGroupName", group).putExtra("currentPlayingChannel", playing);
        activity = Robolectric.buildActivity(LiveTVActivity.class, intent).setup().visible().get();
        waitFor(() -> activity.groupList != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private String playing() {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
    }

    private String url(String id) {
        return server.getBaseUrl() + "/live/demo/demo/" + id + ".ts";
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView channels() {
        return activity.findViewById(R.id.recycler_channels);
    }

    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void classicList_playsFirstChannel_clickPlaysAndRecordsHistory_rightSwitchesGroup() throws Exception {
        open("live", "News", null);
        waitFor(() -> channels().getChildCount() == 2);
        assertEquals(url("11"), playing());
        assertEquals("News", text(R.id.text_channel_category_name));

        channels().getChildAt(1).performClick();
        assertEquals(url("12"), playing());
        assertEquals("News Two", text(R.id.live_classic_channel_name));
        waitFor(() -> {
            try {
                List<BaseModel> history = db(() -> dao().getAllHistoryData(connection.getUid()));
                return !history.isEmpty() && ((LiveChannelWithEpgModel) history.get(0)).getLiveTVModel().getStream_id().equals("12");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        channels().getChildAt(1).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> "Sports".equals(text(R.id.text_channel_category_name)) && channels().getChildCount() == 1);
        assertEquals("Sport & Co", ((TextView) channels().getChildAt(0).findViewById(R.id.text_channel_name)).getText().toString());
        assertEquals(url("12"), playing());
    }
}
