package com.dorvobex.iptv.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvobex.iptv.player.database.AppDao;
import com.dorvobex.iptv.player.database.DatabaseRoom;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The queries the live, EPG, dashboard and search screens call. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseQueriesTest {
    private static final long HOUR = 3600_000L;
    private final long now = System.currentTimeMillis();
    private AppDao db;
    private long uid, other;

    private static <T> T bg(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    private static ConnectionInfoModel connection(String name) {
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.setFriendly_name(name);
        c.setType("portal");
        return c;
    }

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
        db = DatabaseRoom.with(RuntimeEnvironment.getApplication());
        bg(() -> {
            uid = db.insertConnection(connection("A"));
            other = db.insertConnection(connection("B"));
            db.insertLiveChannels(Arrays.asList(channel(uid, 2, "News Two", "News", "n2"),
                    channel(uid, 1, "News One", "News", "n1"), channel(uid, 5, "Sport", "Sports", "s1"),
                    channel(other, 1, "Other", "News", "n1")));
            db.insertEpg(Arrays.asList(programme(uid, "n1", "Ended", now - 3 * HOUR, now - HOUR),
                    programme(uid, "n1", "Now", now - HOUR, now + HOUR),
                    programme(uid, "n1", "Next", now + HOUR, now + 2 * HOUR),
                    programme(other, "n1", "Other now", now - HOUR, now + HOUR)));
            VodModel vod = new VodModel();
            vod.setConnection_id(uid);
            vod.setName("Sport Movie");
            vod.setStream_id("77");
            db.insertVod(Arrays.asList(vod));
            return null;
        });
    }

    private static String titles(LiveChannelWithEpgModel m) {
        StringBuilder sb = new StringBuilder();
        for (EPGModel e : m.getEpg_list()) sb.append(e.getProgramme_title()).append(';');
        return sb.toString();
    }

    @Test
    public void groupQueries_liveHasAllChannelsByNumberWithComingProgrammes_epgOnlyChannelsWithGuide() throws Exception {
        List<LiveChannelWithEpgModel> live = bg(() -> db.getLiveTVChannelListWithEpgByGroupName(uid, "News"));
        assertEquals(2, live.size());
        assertEquals("News One", live.get(0).getLiveTVModel().getName());
        assertEquals("Now;Next;", titles(live.get(0)));
        assertEquals("News Two", live.get(1).getLiveTVModel().getName());
        assertTrue(live.get(1).getEpg_list().isEmpty());

        List<LiveChannelWithEpgModel> epg = bg(() -> db.getEPGTVChannelListWithEpgByGroupName(uid, "News"));
        assertEquals(1, epg.size());
        assertEquals("Ended;Now;Next;", titles(epg.get(0)));
    }

    @Test
    public void channelByNumber_foundWithItsGuideOrNull() throws Exception {
        LiveChannelWithEpgModel one = bg(() -> db.getLiveTVChannelByChannelNo(uid, 1));
        assertEquals("News One", one.getLiveTVModel().getName());
        assertEquals("Now;Next;", titles(one));
        assertEquals("Other", bg(() -> db.getLiveTVChannelByChannelNo(other, 1)).getLiveTVModel().getName());
        assertNull(bg(() -> db.getLiveTVChannelByChannelNo(uid, 3)));
    }

    @Test
    public void totalsCountOnlyTheConnectionsRows() throws Exception {
        assertEquals(3L, (long) bg(() -> db.getTotalLiveChannels(uid)));
        assertEquals(1L, (long) bg(() -> db.getTotalVod(uid)));
        assertEquals(0L, (long) bg(() -> db.getTotalVod(other)));
        assertEquals(0L, (long) bg(() -> db.getTotalSeries(uid)));
    }

    @Test
    public void lastLogin_setResetAndDeleteAll() throws Exception {
        bg(() -> { db.setLastLogin(other); return null; });
        assertEquals("B", bg(() -> db.getLastLoginConnection()).getFriendly_name());
        bg(() -> { db.setLastLogin(uid); return null; });
        assertEquals("A", bg(() -> db.getLastLoginConnection()).getFriendly_name());
        bg(() -> { db.resetLastLoginPlayList(); return null; });
        assertNull(bg(() -> db.getLastLoginConnection()));
        assertEquals(2, bg(() -> db.getAllConnections()).size());
        bg(() -> { db.deleteAllConnection(); return null; });
        assertTrue(bg(() -> db.getAllConnections()).isEmpty());
        assertEquals(0L, (long) bg(() -> db.getTotalLiveChannels(uid)));
    }

    @Test
    public void favouritesHistoryAndSearch_giveChannelsAndMoviesOfTheConnection() throws Exception {
        bg(() -> {
            db.addFavourite(uid, "live", "5");
            db.addFavourite(uid, "movie", "77");
            db.addHistory(uid, "live", "1");
            return null;
        });
        List<BaseModel> favourites = bg(() -> db.getAllFavourites(uid));
        assertEquals(2, favourites.size());
        assertEquals("Sport", ((LiveChannelWithEpgModel) favourites.get(0)).getLiveTVModel().getName());
        assertEquals("Sport Movie", ((VodModel) favourites.get(1)).getName());
        assertTrue(bg(() -> db.getAllFavourites(other)).isEmpty());
        bg(() -> { db.removeFavourite(uid, "movie", "77"); return null; });
        assertEquals(1, bg(() -> db.getAllFavourites(uid)).size());

        List<BaseModel> history = bg(() -> db.getAllHistoryData(uid));
        assertEquals(1, history.size());
        assertEquals("Now;Next;", titles((LiveChannelWithEpgModel) history.get(0)));

        List<BaseModel> found = bg(() -> db.getAllSearchData(uid, "sport"));
        assertEquals(2, found.size());
        assertTrue(found.get(0) instanceof LiveChannelWithEpgModel);
        assertTrue(found.get(1) instanceof VodModel);
    }
}
