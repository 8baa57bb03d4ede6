/*
 * Runs AppDao queries against rows that fill() seeds before each test: two connections, four live
 * channels (three of them in the first connection), four programmes placed around the current
 * time, and one movie. Each insert and query runs inside TestSupport.db, and the tests use the
 * value that call returns. The tests check that results are limited to one connection and sorted
 * by channel number. They also check that the live and EPG group queries differ in which channels
 * and programmes they keep.
 */
package com.dorvobex.iptv.player.core;

import static com.dorvobex.iptv.player.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.database.AppDao;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.VodModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The queries the live, EPG, dashboard and search screens call. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {
    private static final long HOUR = 3600_000L;
    /**
     * Read once per test instance, so every seeded programme is timed against this one instant:
     * "Ended" finished an hour ago, "Now" runs from an hour ago to an hour ahead, and "Next"
     * starts in an hour.
     */
    private final long now = System.currentTimeMillis();
    private AppDao dao;
    /**
     * Row ids that insertConnection returns for connections "A" and "B"; each query below is
     * scoped by one of them.
     */
    private long uid, other;

    private static ConnectionInfoModel connection(String name) {
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.setFriendly_name(name);
        c.setType("portal");
        return c;
    }

    /**
     * The channel number also becomes the stream id, so channel 5 gets stream id "5", which the
     * favourite in the last test points to.
     */
    private static LiveChannelModel channel(long conn, long num, String name, String group, String epgId) {
        LiveChannelModel c = new LiveChannelModel();
        c.setConnection_id(conn);
        c.setNum(num);
        c.setName(name);
        c.setStream_id(String.valueOf(num));
        c.setCategory_name(group);
        c.setEpg_channel_id(epgId);
        return c;
    }

    private static EPGModel programme(long conn, String epgId, String title, long start, long end) {
        EPGModel e = new EPGModel();
        e.setConnection_id(conn);
        e.setEpg_channel_id(epgId);
        e.setProgramme_title(title);
        e.setStart_time(start);
        e.setEnd_time(end);
        return e;
    }

    @Before
    public void fill() throws Exception {
        dao = TestSupport.dao();
        // Channel 2 is inserted before channel 1, so "News One" coming first in the group result
        // shows ordering by number, not by insertion. Connection B reuses epg id "n1" with its own
        // "Other now" programme, which must not appear in A's guides.
        db(() -> {
            uid = dao.insertConnection(connection("A"));
            other = dao.insertConnection(connection("B"));
            dao.insertLiveChannels(Arrays.asList(channel(uid, 2, "News Two", "News", "n2"),
                    channel(uid, 1, "News One", "News", "n1"), channel(uid, 5, "Sport", "Sports", "s1"),
                    channel(other, 1, "Other", "News", "n1")));
            dao.insertEpg(Arrays.asList(programme(uid, "n1", "Ended", now - 3 * HOUR, now - HOUR),
                    programme(uid, "n1", "Now", now - HOUR, now + HOUR),
                    programme(uid, "n1", "Next", now + HOUR, now + 2 * HOUR),
                    programme(other, "n1", "Other now", now - HOUR, now + HOUR)));
            VodModel vod = new VodModel();
            vod.setConnection_id(uid);
            vod.setName("Sport Movie");
            vod.setStream_id("77");
            dao.insertVod(Arrays.asList(vod));
            return null;
        });
    }

    /**
     * Joins the channel's programme titles, each followed by a semicolon (for example
     * "Now;Next;"), so one assertion checks both their order and their count.
     */
    private static String titles(LiveChannelWithEpgModel m) {
        StringBuilder sb = new StringBuilder();
        for (EPGModel e : m.getEpg_list()) sb.append(e.getProgramme_title()).append(';');
        return sb.toString();
    }

    @Test
    public void groupQueries_liveHasAllChannelsByNumberWithComingProgrammes_epgOnlyChannelsWithGuide() throws Exception {
        // In A the "News" group has channels 1 and 2, and only n1 has programmes. The live query
        // keeps "Now" and "Next" but drops "Ended", which finished an hour before now, and it
        // still lists "News Two" with an empty guide.
        List<LiveChannelWithEpgModel> live = db(() -> dao.getLiveTVChannelListWithEpgByGroupName(uid, "News"));
        assertEquals(2, live.size());
        assertEquals("News One", live.get(0).getLiveTVModel().getName());
        assertEquals("Now;Next;", titles(live.get(0)));
        assertEquals("News Two", live.get(1).getLiveTVModel().getName());
        assertTrue(live.get(1).getEpg_list().isEmpty());

        // The EPG query drops "News Two" because it has no guide. It keeps all three n1
        // programmes, including the one that has ended.
        List<LiveChannelWithEpgModel> epg = db(() -> dao.getEPGTVChannelListWithEpgByGroupName(uid, "News"));
        assertEquals(1, epg.size());
        assertEquals("Ended;Now;Next;", titles(epg.get(0)));
    }

    @Test
    public void channelByNumber_foundWithItsGuideOrNull() throws Exception {
        LiveChannelWithEpgModel one = db(() -> dao.getLiveTVChannelByChannelNo(uid, 1));
        assertEquals("News One", one.getLiveTVModel().getName());
        assertEquals("Now;Next;", titles(one));
        // Both connections have a channel numbered 1, and the lookup for B returns "Other". A has
        // no channel 3, so that lookup yields null.
        assertEquals("Other", db(() -> dao.getLiveTVChannelByChannelNo(other, 1)).getLiveTVModel().getName());
        assertNull(db(() -> dao.getLiveTVChannelByChannelNo(uid, 3)));
    }

    @Test
    public void totalsCountOnlyTheConnectionsRows() throws Exception {
        // A has three channels and one movie, B has no movie, and no series were seeded, so A's
        // series total is zero.
        assertEquals(3L, (long) db(() -> dao.getTotalLiveChannels(uid)));
        assertEquals(1L, (long) db(() -> dao.getTotalVod(uid)));
        assertEquals(0L, (long) db(() -> dao.getTotalVod(other)));
        assertEquals(0L, (long) db(() -> dao.getTotalSeries(uid)));
    }

    @Test
    public void lastLogin_onlyTheLastSetConnection() throws Exception {
        // Once A is set after B, the query returns A, so only the most recently set connection
        // counts.
        db(() -> { dao.setLastLogin(other); return null; });
        assertEquals("B", db(() -> dao.getLastLoginConnection()).getFriendly_name());
        db(() -> { dao.setLastLogin(uid); return null; });
        assertEquals("A", db(() -> dao.getLastLoginConnection()).getFriendly_name());
    }

    @Test
    public void favouritesAndHistory_giveChannelsWithGuideAndMoviesOfTheConnection() throws Exception {
        db(() -> {
            dao.addFavourite(uid, "live", "5");
            dao.addFavourite(uid, "movie", "77");
            dao.addHistory(uid, "live", "1");
            return null;
        });
        // Favourites come back as one BaseModel list that mixes types: live channel 5 as a
        // LiveChannelWithEpgModel, then movie 77 as a VodModel. B's list stays empty.
        List<BaseModel> favourites = db(() -> dao.getAllFavourites(uid));
        assertEquals(2, favourites.size());
        assertEquals("Sport", ((LiveChannelWithEpgModel) favourites.get(0)).getLiveTVModel().getName());
        assertEquals("Sport Movie", ((VodModel) favourites.get(1)).getName());
        assertTrue(db(() -> dao.getAllFavourites(other)).isEmpty());

        // The history entry for channel 1 resolves to "News One" together with the same current
        // and upcoming programmes that the live query returns.
        List<BaseModel> history = db(() -> dao.getAllHistoryData(uid));
        assertEquals(1, history.size());
        assertEquals("Now;Next;", titles((LiveChannelWithEpgModel) history.get(0)));
    }
}
