/*
 * Drives LiveTVActivity under Robolectric against a local StubServer whose data gets one extra
 * group. The tests check what plays, what the channel list and info panels show, and how keys,
 * popups, search, casting, subtitles and locked groups behave. Each test first calls open(), which
 * launches the activity with the media type, group and playing channel as extras, then waits until
 * its group list is loaded. Helpers read the VideoView's URI, build expected stream URLs, set
 * focus and send key-down events, idling the main looper after each one. Cast state is static, so
 * teardown clears it before the next test.
 */
package com.dorvobex.iptv.player.live;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.epg.EPGView;
import com.dorvobex.iptv.player.fragments.LiveFullScreenFragment;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.UtilConstant;
import com.dorvobex.iptv.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** LiveTVActivity with its three screens, opened as the category list and the player helper open it. */
@RunWith(RobolectricTestRunner.class)
public class LiveTVTest {
    /**
     * Started fresh in setup and stopped in teardown, so each test sees the unchanged fixture plus
     * the Kids group.
     */
    private StubServer server;
    private ConnectionInfoModel connection;
    /**
     * Set by open(). Every helper below that reads views goes through it, so they may only be
     * called after open().
     */
    private LiveTVActivity activity;

    @Before
    public void fetch() throws Exception {
        // A third group, Kids, so that group switching can wrap past a locked group.
        server = startServer(data -> {
            // Appended after the fixture's groups. The locked-group test steps right from News to
            // Sports and on to Kids, and left from News to Kids, which shows the order News,
            // Sports, Kids with wrapping at both ends.
            data.getJSONArray("live_categories").put(new JSONObject().put("category_id", "3").put("category_name", "Kids"));
            // Gives Kids one channel, so stepping into it lands on a real channel rather than on
            // the empty-group case that a later test builds by hand.
            data.getJSONArray("live").put(new JSONObject().put("stream_id", 31).put("name", "Kids One").put("category_id", "3").put("epg_channel_id", "kids1"));
        });
        connection = portalConnection(server);
        // The remote config must be stored before any test launches the activity; it is taken from
        // the "config" object of the shared DATA fixture.
        MyApplication.getInstance().getPrefManager().setRemoteConfig(new JSONObject(DATA).getJSONObject("config").toString());
    }

    @After
    public void stop() {
        server.stop();
        // Only the cast test sets these, but both are static and would carry a connected device
        // into later tests.
        UtilConstant.connected_device = null;
        DiscoveryManager.getInstance().getCompatibleDevices().clear();
    }

    private LiveChannelWithEpgModel newsOne() throws Exception {
        // The first News channel in database order, stream 11 in the fixture, used as the playing
        // channel for full-screen opens.
        return db(() -> dao().getLiveTVChannelListWithEpgByGroupName(connection.getUid(), "News")).get(0);
    }

    private LiveTVActivity open(String mediaType, String group, LiveChannelWithEpgModel playing) throws Exception {
        activity = launch(LiveTVActivity.class, connection, "media_type", mediaType,
                "currentlySelectedGroupName", group, "currentPlayingChannel", playing);
        // groupList becomes non-null once the activity has loaded its groups. Idling afterwards
        // runs the UI work it posted, so the lists are laid out before any assertion.
        waitFor(() -> activity.groupList != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private String playing() {
        // Robolectric's VideoView shadow keeps the last URI set on the view, which tells which
        // stream was last started without real playback.
        return shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
    }

    private String url(String id) {
        // Stream URLs have the form baseUrl + "/live/demo/demo/" + id + ".ts", so url("12") is the
        // expected address of News Two.
        return server.getBaseUrl() + "/live/demo/demo/" + id + ".ts";
    }

    private RecyclerView channels() {
        return activity.findViewById(R.id.recycler_channels);
    }

    /** Robolectric's activity reports only the focus a test sets. */
    private void focus(View view) {
        // requestFocus moves focus within the window; the shadow call is what makes
        // getCurrentFocus return the view.
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
    }

    private void key(int keyCode) {
        // Only a key-down is sent. The idle then runs whatever the handler posted, so each call's
        // effects are visible at once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the channel only its current programme. */
    private static void onlyTheCurrentProgramme(LiveChannelWithEpgModel channel) {
        // Keeps only index 0 of the channel's guide, leaving nothing after it for the next and
        // second-next labels.
        channel.setEpg_list(channel.getEpg_list().subList(0, 1));
    }

    private void assertNoFollowingProgrammeShown() {
        // Both labels must hold the empty string rather than stale text from the channel shown
        // before.
        assertEquals("", text(activity, R.id.live_classic_next_epg_name));
        assertEquals("", text(activity, R.id.live_classic_sec_next_epg_name));
    }

    @Test
    public void classicList_playsFirstChannel_clickPlaysAndRecordsHistory_rightSwitchesGroup() throws Exception {
        // No playing channel is passed, so the classic screen starts the first channel of the
        // group, stream 11.
        open("live", "News", null);
        waitFor(() -> channels().getChildCount() == 2);
        assertEquals(url("11"), playing());
        assertEquals("News", text(activity, R.id.text_channel_category_name));

        // Before trimming, News One's info shows a following programme. Trimming News Two
        // therefore proves that the empty labels after the click come from News Two's own guide.
        assertNotEquals("", text(activity, R.id.live_classic_next_epg_name));
        onlyTheCurrentProgramme(activity.map.get("News").get(1));
        channels().getChildAt(1).performClick();
        assertEquals(url("12"), playing());
        assertEquals("News Two", text(activity, R.id.live_classic_channel_name));
        assertNoFollowingProgrammeShown();
        ShadowLooper.idleMainLooper();
        // Idling first lets the adapter rebind; after that, the playing row's name uses the colour
        // 0xFFFFB300.
        assertEquals(0xFFFFB300, ((TextView) channels().getChildAt(1).findViewById(R.id.text_channel_name)).getCurrentTextColor());
        // History is written off the main thread, so the test polls until the newest entry, at
        // index 0, is stream 12.
        waitFor(() -> {
            List<BaseModel> history = db(() -> dao().getAllHistoryData(connection.getUid()));
            return !history.isEmpty() && ((LiveChannelWithEpgModel) history.get(0)).getLiveTVModel().getStream_id().equals("12");
        });

        // Right on a focused channel row switches the list to the next group, Sports with its
        // single channel, while stream 12 keeps playing.
        focus(channels().getChildAt(1));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> "Sports".equals(text(activity, R.id.text_channel_category_name)) && channels().getChildCount() == 1);
        assertEquals("Sport & Co", text(channels().getChildAt(0), R.id.text_channel_name));
        assertEquals(url("12"), playing());
    }

    private void longPress(int row) throws Exception {
        // The latest popup is kept by identity. A different window afterwards shows that the long
        // press opened a new one.
        PopupWindow before = popup();
        channels().getChildAt(row).performLongClick();
        waitFor(() -> popup() != before);
    }

    @Test
    public void classicSearch_filtersTheGroup_backClosesIt() throws Exception {
        open("live", "News", null);
        waitFor(() -> channels().getChildCount() == 2);
        activity.findViewById(R.id.live_search).performClick();
        // The upper-case query still matches "News Two", so filtering ignores case and leaves one
        // row.
        type(activity, R.id.et_search, "TWO").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> channels().getChildCount() == 1);
        assertEquals("News Two", text(channels().getChildAt(0), R.id.text_channel_name));

        // Back first closes the search header and restores both News rows instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_header).getVisibility());
        assertEquals(2, channels().getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void classicLongPress_popupPlaysWithChosenPlayer_togglesFavourite() throws Exception {
        // Registers the external player package before opening, so the long-press popup offers it
        // by package name.
        addVlc();
        open("live", "News", null);
        waitFor(() -> channels().getChildCount() == 2);

        longPress(1);
        clickPopup("org.videolan.vlc");
        // Choosing the external player hands the row's URL to that package, while the in-app
        // player keeps stream 11.
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", external.getPackage());
        assertEquals(url("12"), external.getDataString());
        assertEquals(url("11"), playing());

        longPress(1);
        clickPopup("Add to favourites");
        // Favourite changes reach the database asynchronously, so each toggle is polled for. The
        // popup label changes from add to remove after the first toggle.
        waitFor(() -> db(() -> dao().isFavourite(connection.getUid(), "live", "12")));
        longPress(1);
        clickPopup("Remove from favourites");
        waitFor(() -> !db(() -> dao().isFavourite(connection.getUid(), "live", "12")));

        longPress(1);
        clickPopup("Play");
        assertEquals(url("12"), playing());
    }

    @Test
    public void fullScreen_keysBrowseAndPlay_channelByNumber_backFinishes() throws Exception {
        // Full-screen mode with News One passed as the playing channel starts stream 11 at once.
        open("live_fullscreen", "News", newsOne());
        assertEquals(url("11"), playing());
        waitFor(() -> channels().getAdapter() != null);

        onlyTheCurrentProgramme(activity.map.get("News").get(1));
        // The first Down only brings up the info panel on the playing channel. The second Down
        // moves the selection to News Two, whose trimmed guide leaves the next labels empty, and
        // Center plays it.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_info).getVisibility());
        assertEquals("News One", text(activity, R.id.live_classic_channel_name));
        assertNotEquals("", text(activity, R.id.live_classic_next_epg_name));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News Two", text(activity, R.id.live_classic_channel_name));
        assertNoFollowingProgrammeShown();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(url("12"), playing());

        // A digit opens the channel-by-number overlay. Advancing the paused looper three seconds
        // lets the delayed jump run, and number 3 resolves to stream 21 in Sports, which comes
        // after News' two channels.
        key(KeyEvent.KEYCODE_3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_channel_by_number).getVisibility());
        assertEquals("3", text(activity, R.id.tv_channel_by_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "Sports".equals(text(activity, R.id.text_channel_category_name)));
        assertEquals(url("21"), playing());
        assertEquals("Sport & Co", text(activity, R.id.live_classic_channel_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_info).getVisibility());

        // No channel has number 9, so the not-found text shows. The first Back closes the overlay,
        // and only the second finishes the activity.
        key(KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> activity.findViewById(R.id.text_channel_by_number_not_found).getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_channel_by_number).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreen_aShorterOrEmptyGroupWithoutThePlayingChannelStillBrowses() throws Exception {
        // Opens on News Two at index 1, a position that Sports' one-channel list does not have.
        open("live_fullscreen", "News", db(() -> dao().getLiveTVChannelListWithEpgByGroupName(connection.getUid(), "News")).get(1));
        waitFor(() -> channels().getAdapter() != null);
        // Sports has one channel and News Two, the second in News, is playing.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Center has opened the channel list, so a row can be focused for the group switch.
        focus(channels().getChildAt(0));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor(() -> "Sports".equals(text(activity, R.id.text_channel_category_name)) && channels().getChildCount() == 1);
        activity.onBackPressed();
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Up in the info panel after the switch lands on Sport & Co instead of indexing past the
        // end of Sports.
        assertEquals("Sport & Co", text(activity, R.id.live_classic_channel_name));

        // Replaces Kids' loaded list with an empty one, giving a group with no channels at all.
        activity.map.put("Kids", new ArrayList<>());
        activity.onBackPressed();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        focus(channels().getChildAt(0));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Entering the empty group shows the no-channel view. The Up, Down and Center that follow
        // still leave stream 12 playing.
        waitFor(() -> activity.findViewById(R.id.live_classic_no_channel).getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(url("12"), playing());
    }

    private static PopupWindow popup() {
        // The application shadow remembers the most recent PopupWindow shown anywhere; longPress
        // and openEpgPopup compare against it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void openEpgPopup() throws Exception {
        PopupWindow before = popup();
        // Center on the programme that is already selected and playing opens the popup rather than
        // replaying it.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> popup() != before);
    }

    @Test
    public void epgGrid_clickPlays_keysMove_secondClickPopupPlaysExternalOrFullScreen() throws Exception {
        addVlc();
        open("epg", "News", null);
        EPGView epg = activity.findViewById(R.id.epg_view);
        // News One's guide, taken from the activity's own map, is used to predict which titles the
        // grid shows.
        List<EPGModel> programmes = activity.map.get("News").get(0).getEpg_list();
        // Robolectric counts a view as in touch mode until attached, so the grid's own focus request is repeated.
        focus(epg);
        int currentIndex = 0;
        while (programmes.get(currentIndex).getEnd_time() <= System.currentTimeMillis()) currentIndex++;
        EPGModel current = programmes.get(currentIndex), next = programmes.get(currentIndex + 1);

        // The first Center plays the focused channel and names its current programme.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(url("11"), playing());
        assertEquals(current.getProgramme_title(), text(activity, R.id.epg_current_programme_name));

        // Right moves within the row to the next programme. Down moves to channel position 1, and
        // Up returns to 0 before Center selects again, so the following Center opens the popup.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(next.getProgramme_title(), text(activity, R.id.epg_current_programme_name));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, epg.currentSelectedChannelPosition);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        openEpgPopup();
        clickPopup("org.videolan.vlc");
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", external.getPackage());
        assertEquals(url("11"), external.getDataString());

        openEpgPopup();
        clickPopup("Play");
        // Play from the popup adds LiveFullScreenFragment with its class name as tag. Back removes
        // it, and the grid is found again.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LiveFullScreenFragment.class.getName()));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.epg_view));
    }

    @Test
    public void castButtons_connectCastThePlayingChannel_stopSwitchesBack() throws Exception {
        ConnectableDevice tv = new ConnectableDevice("Living Room");
        // Putting one device in the discovery manager's compatible map makes it the only entry the
        // device dialog lists.
        DiscoveryManager.getInstance().getCompatibleDevices().put("tv", tv);
        open("live", "News", null);
        waitFor(() -> channels().getChildCount() == 2);
        View on = activity.findViewById(R.id.btn_cast_on), off = activity.findViewById(R.id.btn_cast_off);
        // With no device connected, only the off button shows.
        assertEquals(View.VISIBLE, off.getVisibility());

        off.performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.list_cast_devices);
        // Picking row 0 connects the device and swaps the two buttons.
        devices.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        // While a device is connected, a channel click sends that channel's URL to the device.
        channels().getChildAt(0).performClick();
        assertEquals(url("11"), tv.getPlayingUrl());

        on.performClick();
        // Stop in the connected-device dialog clears the static device and shows the off button
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cast_stop).performClick();
        assertEquals(View.VISIBLE, off.getVisibility());
        assertNull(UtilConstant.connected_device);
    }

    @Test
    public void subtitles_noneSaysSo_elseChosenTrackIsSelected() throws Exception {
        open("live_fullscreen", "News", newsOne());
        View btn_subtitle = activity.findViewById(R.id.btn_subtitle);
        // Before any MediaPlayer is prepared there are no tracks, so the button only shows a
        // toast.
        btn_subtitle.performClick();
        assertEquals("This stream has no subtitles", ShadowToast.getTextOfLatestToast());

        // The TrackInfo constructor is not public, so reflection builds a video track at index 0
        // and a subtitle track at index 1.
        Constructor<MediaPlayer.TrackInfo> track = MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        track.setAccessible(true);
        MediaPlayer.TrackInfo[] tracks = {track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, MediaFormat.createSubtitleFormat("text/vtt", "fra"))};
        // A one-element array lets the anonymous player record the index it is asked to select.
        int[] selected = {-1};
        MediaPlayer player = new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                return tracks;
            }

            @Override
            public void selectTrack(int index) {
                selected[0] = index;
            }
        };
        // Firing the VideoView's prepared listener with this player is how the activity receives
        // its track list.
        shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
        btn_subtitle.performClick();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        // Choosing list position 1 selects track index 1, the subtitle track.
        list.performItemClick(null, 1, 1);
        assertEquals(1, selected[0]);
    }

    @Test
    public void lockedGroup_cancelStepsOnInTheSameDirection_pinOpensIt() throws Exception {
        // A parental PIN must be set for locked groups to ask for one.
        MyApplication.getInstance().getPrefManager().setParentalControlPassword("1234");
        // The lock is set by category uid, so the loop looks up Sports among the live categories.
        // The lambda returns null only to fit db's result type.
        for (CategoryModel category : db(() -> dao().getCategories(connection.getUid(), "live")))
            if (category.getCategory_name().equals("Sports"))
                db(() -> { dao().setCategoryLock(category.getUid(), true); return null; });
        open("live_fullscreen", "News", newsOne());
        waitFor(() -> channels().getAdapter() != null);
        // Center opens the channel list, and the focused row lets Right and Left switch groups.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        focus(channels().getChildAt(0));

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // While the PIN dialog is up, the index already points at Sports, position 1.
        assertEquals(1, activity.getCurrentGroupIndex());
        // Cancelling does not stay on the locked group; it steps on in the same direction, to
        // Kids.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "Kids".equals(text(activity, R.id.text_channel_category_name)));

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // From Kids, Left reaches Sports again, and cancelling steps on to News.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "News".equals(text(activity, R.id.text_channel_category_name)));

        // Left from News wraps to Kids, the last group, without any dialog.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor(() -> "Kids".equals(text(activity, R.id.text_channel_category_name)));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The right PIN opens Sports with its one channel.
        enterPin("1234");
        waitFor(() -> "Sports".equals(text(activity, R.id.text_channel_category_name)) && channels().getChildCount() == 1);
    }
}
