/*
 * Drives PlaylistLoginActivity under Robolectric against a StubServer that is started before each
 * test and stopped after it. One test fills the M3U form, feeds the intent it produces into
 * FetchDataActivity, and checks the channels and guide stored through the DAO. The other test
 * seeds two saved playlist connections, removes one by long press, and logs in with the other.
 * Screens are chained by handing the intent returned from TestSupport.runUntilFinished to the next
 * Robolectric.buildActivity call.
 */
package com.dorvobex.iptv.player.login;

import static com.dorvobex.iptv.player.TestSupport.dao;
import static com.dorvobex.iptv.player.TestSupport.db;
import static com.dorvobex.iptv.player.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** PlaylistLoginActivity: login options, the M3U form, saved connections (click, long press, back). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoginTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Passing null gives the stub its data unedited; startMain runs once so whatever start-up
        // it performs has happened before the activity under test is built.
        server = TestSupport.startServer(null);
        TestSupport.startMain();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void m3uLoginFetchesThePlaylistAndItsGuide() throws Exception {
        PlaylistLoginActivity activity = Robolectric.buildActivity(PlaylistLoginActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.text_btn_m3u) != null);
        activity.findViewById(R.id.text_btn_m3u).performClick();
        // The M3U option has to make the form container visible before its fields are filled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_m3u).getVisibility());
        type(activity, R.id.et_m3u_name, "My list");
        // The playlist URL points at the stub's get.php with demo credentials, so the activity
        // downloads the stub's playlist.
        type(activity, R.id.et_m3u_url, server.getBaseUrl() + "/get.php?username=demo&password=demo");
        activity.findViewById(R.id.btn_m3u_login).performClick();
        // runUntilFinished hands back the intent the activity started; it carries the newly saved
        // connection as the "connectionInfoModel" parcelable.
        Intent fetch = TestSupport.runUntilFinished(activity);
        ConnectionInfoModel c = fetch.getParcelableExtra("connectionInfoModel");
        assertEquals("playlist", c.getType());
        // FetchDataActivity is built from that same intent, so it loads data for the connection
        // just saved, and its own next intent must lead to DashBoardActivity.
        Intent next = TestSupport.runUntilFinished(Robolectric.buildActivity(FetchDataActivity.class, fetch).setup().get());
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        List<LiveChannelModel> sports = db(() -> dao().getLiveChannelsByGroup(c.getUid(), "Sports"));
        assertEquals(3, sports.get(0).getNum());
        // For a playlist channel, stream_id holds the complete stream URL rather than a numeric
        // id.
        assertEquals(server.getBaseUrl() + "/live/demo/demo/21.ts", sports.get(0).getStream_id());
        // A non-empty programme list on the first Sports channel shows that the guide was fetched
        // along with the playlist.
        assertFalse(db(() -> dao().getEPGTVChannelListWithEpgByGroupName(c.getUid(), "Sports")).get(0).getEpg_list().isEmpty());
    }

    @Test
    public void savedConnectionsLogInOnClickAndGoOnLongPress() throws Exception {
        // Both connections are written straight through the DAO, which skips the form; the expiry
        // is given in seconds, not milliseconds.
        for (String name : new String[]{"First", "Second"}) {
            ConnectionInfoModel c = new ConnectionInfoModel();
            c.setFriendly_name(name);
            c.setType("playlist");
            c.setExpire_date(1893499200L); // seconds: 2030-01-01 12:00 UTC
            c.setDomain_url(server.getBaseUrl() + "/get.php?username=demo&password=demo");
            db(() -> dao().insertConnection(c));
        }
        PlaylistLoginActivity activity = Robolectric.buildActivity(PlaylistLoginActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_connections);
        // The list fills asynchronously, so the test waits until both rows are laid out.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // The row turns the expiry in seconds into a dd-MMM-yyyy date after the "Expires: " label.
        assertEquals("Expires: 01-Jan-2030", TestSupport.text(list.getChildAt(0), R.id.text_expire_date));
        activity.findViewById(R.id.btn_add_connection).performClick();
        ShadowLooper.idleMainLooper();
        // After the add-connection form is opened, back must return to the saved-connections list
        // rather than leave the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_connections).getVisibility());
        // A long press on the first row removes that connection, so the adapter drops to one item;
        // the final asserts confirm that only "Second" is left.
        list.getChildAt(0).performLongClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Idling the main looper lets the RecyclerView lay out again, so child 0 is now the row
        // for "Second".
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        Intent fetch = TestSupport.runUntilFinished(activity);
        assertEquals(FetchDataActivity.class.getName(), fetch.getComponent().getClassName());
        // Clicking a saved connection records it as the last login as well as starting
        // FetchDataActivity.
        assertEquals("Second", db(() -> dao().getLastLoginConnection().getFriendly_name()));
        assertEquals(1, db(() -> dao().getAllConnections()).size());
    }
}
