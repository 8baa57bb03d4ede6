/*
 * Runs FetchDataActivity for a portal connection against a local StubServer. The tests check
 * through the DAO what it stored, which activity it starts next, and how a failed load is reported
 * and retried. portalConnection already leaves the fixture stored, as the three channels counted
 * while the server is stopped show, so each launch here is a refetch.
 */
package com.dorvobex.iptv.player.login;

import static com.dorvobex.iptv.player.TestSupport.dao;
import static com.dorvobex.iptv.player.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.activities.CategoryListActivity;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** FetchDataActivity for a "portal" connection: what it stores, where it goes, how it fails. */
@RunWith(RobolectricTestRunner.class)
public class FetchDataTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null);
        TestSupport.startMain();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void portalDataIsStoredAndReplacedOnRefetchKeepingLocks() throws Exception {
        ConnectionInfoModel c = TestSupport.portalConnection(server);
        // Locks the first movie category before refetching; a check further down shows that the
        // lock outlives the replaced data.
        db(() -> { dao().setCategoryLock(dao().getCategories(c.getUid(), "movie").get(0).getUid(), true); return null; });
        // as the dashboard's movie tile sends it when nothing is stored yet
        Intent next = TestSupport.runUntilFinished(TestSupport.launch(FetchDataActivity.class, c, "fromMain", true, "media_type", "movie"));
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("movie", next.getStringExtra("media_type"));
        long uid = c.getUid();
        // Three live channels, the count of the unextended fixture, so refetching replaced rows
        // rather than adding copies.
        assertEquals(3, db(() -> dao().getTotalLiveChannels(uid)).longValue());
        assertEquals("Fast Ride", db(() -> dao().getVodByCategory(uid, "Action")).get(0).getName());
        assertTrue(db(() -> dao().getCategories(uid, "movie")).get(0).isParental_control());
        assertFalse(db(() -> dao().getCategories(uid, "live")).get(0).isParental_control());
        assertEquals("201", db(() -> dao().getSeriesByCategory(uid, "Drama")).get(0).getSeries_id());
        List<LiveChannelModel> news = db(() -> dao().getLiveChannelsByGroup(uid, "News"));
        assertEquals("11", news.get(0).getStream_id());
        assertEquals(2, news.get(0).getTv_archive_duration());
        long now = System.currentTimeMillis();
        List<EPGModel> epg = db(() -> dao().getEPGTVChannelListWithEpgByGroupName(uid, "News")).get(0).getEpg_list();
        // At least 72 entries, one spanning the present, and the first ending over a day ago, so
        // the stored guide reaches back more than a day.
        assertTrue(epg.size() >= 72);
        assertTrue(epg.stream().anyMatch(e -> e.getStart_time() <= now && e.getEnd_time() > now));
        assertTrue(epg.get(0).getEnd_time() < now - DateUtils.DAY_IN_MILLIS);
    }

    @Test
    public void failureSaysWhatFailedAndRetries() throws Exception {
        ConnectionInfoModel c = TestSupport.portalConnection(server);
        // Kept so that the restarted server answers at the address the connection already holds.
        int port = server.getPort();
        server.stop();
        FetchDataActivity activity = TestSupport.launch(FetchDataActivity.class, c);
        View retry = activity.findViewById(R.id.btn_fetch_retry);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        String status = TestSupport.text(activity, R.id.text_fetch_status);
        // The status names the failing step, loading live categories, followed by the error text.
        assertTrue(status, status.startsWith("Loading live categories failed: "));
        // The failed load leaves the earlier stored channels in place.
        assertEquals(3, db(() -> dao().getTotalLiveChannels(c.getUid())).longValue());
        server = new StubServer(new File("target/stub-data.json")).start(port);
        retry.performClick();
        // Returns only once the activity finishes, so the retry against the restarted server must
        // succeed.
        TestSupport.runUntilFinished(activity);
    }
}
