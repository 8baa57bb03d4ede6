/*
 * Room data access for every table. The abstract methods are query shells that Room generates. The
 * concrete @Transaction methods combine them so that multi-step deletes and replacements commit or
 * roll back together. Channel lists come with their guide rows: one SQL query loads the programmes
 * for a whole set of channels, and withEpg attaches them in memory by epg_channel_id. Almost every
 * table is partitioned by connection_id, and deleting a connection clears each of those tables for
 * its uid.
 */
package com.dorvobex.iptv.player.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.ImageModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.models.RecordingScheduleModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.UserListModel;
import com.dorvobex.iptv.player.models.VodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every query of the app. uid parameters name the connection unless said otherwise. */
@Dao
public abstract class AppDao {

    // ---- connections ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertConnection(ConnectionInfoModel model);

    /**
     * Clears the flag on every row. setLastLogin both sets and clears it in one statement.
     */
    @Query("UPDATE connections SET last_login = 0")
    public abstract void resetLastLoginPlayList();

    /**
     * The comparison evaluates to 1 for the matching row and 0 for all others. With uid 3, row 3
     * gets 1 and every other row gets 0. An unknown uid leaves every row at 0.
     */
    @Query("UPDATE connections SET last_login = (uid = :uid)")
    public abstract void setLastLogin(long uid);

    /**
     * Returns null when no row is flagged.
     */
    @Query("SELECT * FROM connections WHERE last_login = 1 LIMIT 1")
    public abstract ConnectionInfoModel getLastLoginConnection();

    @Query("SELECT * FROM connections ORDER BY uid")
    public abstract List<ConnectionInfoModel> getAllConnections();

    @Query("DELETE FROM connections WHERE uid = :uid")
    abstract void deleteConnectionRow(long uid);

    @Query("DELETE FROM user_lists WHERE connection_id = :uid")
    abstract void deleteUserLists(long uid);

    @Query("DELETE FROM recording_schedules WHERE connection_id = :uid")
    abstract void deleteSchedules(long uid);

    /** Deletes the connection with its data, favourites, history and schedules. */
    @Transaction
    public void deleteConnection(long uid) {
        // Runs inside one transaction, so if any step fails the connection and all its rows
        // remain.
        deleteConnectionData(uid);
        deleteUserLists(uid);
        deleteSchedules(uid);
        deleteConnectionRow(uid);
    }

    @Transaction
    public void deleteAllConnection() {
        // Each nested deleteConnection joins this outer transaction, so either every connection is
        // removed or none is.
        for (ConnectionInfoModel model : getAllConnections()) deleteConnection(model.getUid());
    }

    // ---- fetched data ----
    @Insert
    public abstract void insertCategories(List<CategoryModel> list);

    @Insert
    public abstract void insertLiveChannels(List<LiveChannelModel> list);

    @Insert
    public abstract void insertEpg(List<EPGModel> list);

    @Insert
    public abstract void insertVod(List<VodModel> list);

    @Insert
    public abstract void insertSeries(List<SeriesModel> list);

    @Query("DELETE FROM categories WHERE connection_id = :uid")
    abstract void deleteCategories(long uid);

    @Query("DELETE FROM live_channels WHERE connection_id = :uid")
    abstract void deleteLiveChannels(long uid);

    @Query("DELETE FROM epg WHERE connection_id = :uid")
    abstract void deleteEpg(long uid);

    @Query("DELETE FROM vod WHERE connection_id = :uid")
    abstract void deleteVod(long uid);

    @Query("DELETE FROM series WHERE connection_id = :uid")
    abstract void deleteSeries(long uid);

    /** Deletes the categories, channels, programmes, movies and series of the connection. */
    @Transaction
    public void deleteConnectionData(long uid) {
        deleteCategories(uid);
        deleteLiveChannels(uid);
        deleteEpg(uid);
        deleteVod(uid);
        deleteSeries(uid);
    }

    /**
     * Builds keys such as "live/News". Locks are remembered by kind and name, not by row, so they
     * survive the rows being deleted and inserted again.
     */
    @Query("SELECT media_type || '/' || category_name FROM categories WHERE connection_id = :uid AND parental_control = 1")
    abstract List<String> getLockedCategories(long uid);

    /**
     * Room expands the list into IN placeholders. An empty list matches nothing.
     */
    @Query("UPDATE categories SET parental_control = 1 WHERE connection_id = :uid AND media_type || '/' || category_name IN (:locked)")
    abstract void lockCategories(long uid, List<String> locked);

    /** Replaces the connection's fetched data in one transaction (FetchDataActivity); locked categories stay locked. */
    @Transaction
    public void replaceConnectionData(long uid, List<CategoryModel> categories, List<LiveChannelModel> live,
                                      List<VodModel> vod, List<SeriesModel> series, List<EPGModel> epg) {
        // Read before the delete, because deleteConnectionData removes the flags along with the
        // rows. Locks on groups missing from the new data are dropped.
        List<String> locked = getLockedCategories(uid);
        deleteConnectionData(uid);
        insertCategories(categories);
        insertLiveChannels(live);
        insertVod(vod);
        insertSeries(series);
        insertEpg(epg);
        // Re-applies the remembered locks to the freshly inserted categories that have the same
        // kind and name.
        lockCategories(uid, locked);
    }

    @Query("SELECT COUNT(*) FROM live_channels WHERE connection_id = :uid")
    public abstract long getTotalLiveChannels(long uid);

    @Query("SELECT COUNT(*) FROM vod WHERE connection_id = :uid")
    public abstract long getTotalVod(long uid);

    @Query("SELECT COUNT(*) FROM series WHERE connection_id = :uid")
    public abstract long getTotalSeries(long uid);

    // ---- categories ----
    @Query("SELECT * FROM categories WHERE connection_id = :uid AND media_type = :media_type ORDER BY uid")
    public abstract List<CategoryModel> getCategories(long uid, String media_type);

    /** categoryUid is the CategoryModel's own uid. */
    @Query("UPDATE categories SET parental_control = :locked WHERE uid = :categoryUid")
    public abstract void setCategoryLock(long categoryUid, boolean locked);

    /** The live categories as group entries (name, parental flag). */
    public List<LiveChannelModel> getLiveGroupList(long uid) {
        List<LiveChannelModel> groups = new ArrayList<>();
        for (CategoryModel category : getCategories(uid, "live")) {
            // These entries carry only the group name and parental flag; all other channel fields
            // stay unset.
            LiveChannelModel group = new LiveChannelModel();
            group.setCategory_name(category.getCategory_name());
            group.setParental_control(category.isParental_control());
            groups.add(group);
        }
        return groups;
    }

    // ---- channels, programmes, movies, series ----
    @Query("SELECT * FROM live_channels WHERE connection_id = :uid AND category_name = :group ORDER BY num, uid")
    public abstract List<LiveChannelModel> getLiveChannelsByGroup(long uid, String group);

    /**
     * Keeps only channels with tv_archive = 1.
     */
    @Query("SELECT * FROM live_channels WHERE connection_id = :uid AND category_name = :group AND tv_archive = 1 ORDER BY num, uid")
    abstract List<LiveChannelModel> getCatchupChannelsByGroup(long uid, String group);

    /**
     * With no ORDER BY, which row is returned is not fixed when two channels share a number.
     */
    @Query("SELECT * FROM live_channels WHERE connection_id = :uid AND num = :num LIMIT 1")
    abstract LiveChannelModel getChannelByNum(long uid, long num);

    /**
     * Loads the guide for every channel of the group in one query, ordered by start. With from = 0
     * every programme with a positive end is kept.
     */
    @Query("SELECT * FROM epg WHERE connection_id = :uid AND end_time > :from AND epg_channel_id IN "
            + "(SELECT epg_channel_id FROM live_channels WHERE connection_id = :uid AND category_name = :group) ORDER BY start_time")
    abstract List<EPGModel> getEpgOfGroup(long uid, String group, long from);

    @Query("SELECT * FROM epg WHERE connection_id = :uid AND epg_channel_id = :epg_channel_id AND end_time > :from ORDER BY start_time")
    abstract List<EPGModel> getEpgOfChannelFrom(long uid, String epg_channel_id, long from);

    /** All channels of the group, by number, each with its programmes that have not ended. */
    public List<LiveChannelWithEpgModel> getLiveTVChannelListWithEpgByGroupName(long uid, String group) {
        // Using the current time as the cutoff drops programmes that have already ended.
        return withEpg(getLiveChannelsByGroup(uid, group), getEpgOfGroup(uid, group, System.currentTimeMillis()), false);
    }

    /** The channels of the group that have a guide, each with all its programmes. */
    public List<LiveChannelWithEpgModel> getEPGTVChannelListWithEpgByGroupName(long uid, String group) {
        return withEpg(getLiveChannelsByGroup(uid, group), getEpgOfGroup(uid, group, 0), true);
    }

    /** The catch-up (archive) channels of the group, each with all its programmes. */
    public List<LiveChannelWithEpgModel> getCatchupChannelListByGroupName(long uid, String group) {
        // The guide covers the whole group, but withEpg walks only the archive channels, so
        // programmes of other channels are discarded.
        return withEpg(getCatchupChannelsByGroup(uid, group), getEpgOfGroup(uid, group, 0), false);
    }

    /** The channel with that number, with its programmes that have not ended; null if none. */
    public LiveChannelWithEpgModel getLiveTVChannelByChannelNo(long uid, long num) {
        LiveChannelModel channel = getChannelByNum(uid, num);
        if (channel == null) return null;
        List<LiveChannelModel> one = new ArrayList<>();
        one.add(channel);
        // get(0) always exists: one channel with onlyWithEpg false yields exactly one entry.
        return withEpg(one, getEpgOfChannelFrom(uid, channel.getEpg_channel_id(), System.currentTimeMillis()), false).get(0);
    }

    /**
     * Buckets programmes by epg_channel_id, keeping the query's start-time order, then walks the
     * channels in their own order. With channels A (id x) and B (id y) and programmes x1, y1, x2,
     * A gets [x1, x2] and B gets [y1]. Channels that share an id share the same list object.
     */
    private static List<LiveChannelWithEpgModel> withEpg(List<LiveChannelModel> channels, List<EPGModel> epg, boolean onlyWithEpg) {
        Map<String, List<EPGModel>> byChannel = new HashMap<>();
        for (EPGModel programme : epg) {
            List<EPGModel> list = byChannel.get(programme.getEpg_channel_id());
            if (list == null) byChannel.put(programme.getEpg_channel_id(), list = new ArrayList<>());
            list.add(programme);
        }
        List<LiveChannelWithEpgModel> result = new ArrayList<>();
        for (LiveChannelModel channel : channels) {
            List<EPGModel> programmes = byChannel.get(channel.getEpg_channel_id());
            if (onlyWithEpg && programmes == null) continue;
            LiveChannelWithEpgModel model = new LiveChannelWithEpgModel();
            model.setLiveTVModel(channel);
            // Channels without programmes keep the model's default list.
            if (programmes != null) model.setEpg_list(programmes);
            result.add(model);
        }
        return result;
    }

    @Query("SELECT * FROM vod WHERE connection_id = :uid AND category_name = :category_name ORDER BY num, uid")
    public abstract List<VodModel> getVodByCategory(long uid, String category_name);

    @Query("SELECT * FROM series WHERE connection_id = :uid AND category_name = :category_name ORDER BY num, uid")
    public abstract List<SeriesModel> getSeriesByCategory(long uid, String category_name);

    /** The number of channels ("live"), movies ("movie") or series ("series") in the category. */
    @Query("SELECT (SELECT COUNT(*) FROM live_channels WHERE connection_id = :uid AND category_name = :category_name AND :media_type = 'live')"
            + " + (SELECT COUNT(*) FROM vod WHERE connection_id = :uid AND category_name = :category_name AND :media_type = 'movie')"
            + " + (SELECT COUNT(*) FROM series WHERE connection_id = :uid AND category_name = :category_name AND :media_type = 'series')")
    public abstract long getCategoryItemCount(long uid, String media_type, String category_name);

    // ---- favourites, history, search ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertUserList(UserListModel model);

    private void addToList(long uid, String list_type, String media_type, String stream_id) {
        UserListModel model = new UserListModel();
        model.connection_id = uid;
        model.list_type = list_type;
        model.media_type = media_type;
        model.stream_id = stream_id;
        // added_time is the ordering key for the list queries.
        model.added_time = System.currentTimeMillis();
        insertUserList(model);
    }

    /** media_type "live", "movie" or "series" (stream_id of a series is its series_id). */
    public void addFavourite(long uid, String media_type, String stream_id) {
        addToList(uid, "favourite", media_type, stream_id);
    }

    @Query("DELETE FROM user_lists WHERE connection_id = :uid AND list_type = 'favourite' AND media_type = :media_type AND stream_id = :stream_id")
    public abstract void removeFavourite(long uid, String media_type, String stream_id);

    /**
     * EXISTS yields 0 or 1, which Room maps to a boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM user_lists WHERE connection_id = :uid AND list_type = 'favourite' AND media_type = :media_type AND stream_id = :stream_id)")
    public abstract boolean isFavourite(long uid, String media_type, String stream_id);

    public void addHistory(long uid, String media_type, String stream_id) {
        // Inserts a new row on each call; the list queries then collapse repeats.
        addToList(uid, "history", media_type, stream_id);
    }

    /**
     * Joins on stream_id within the same connection. GROUP BY leaves one channel even when the
     * list holds several entries for it.
     */
    @Query("SELECT l.* FROM live_channels l JOIN user_lists u ON u.connection_id = l.connection_id AND u.stream_id = l.stream_id "
            + "WHERE l.connection_id = :uid AND u.list_type = :list_type AND u.media_type = 'live' GROUP BY l.stream_id ORDER BY u.added_time DESC")
    abstract List<LiveChannelModel> getLiveInList(long uid, String list_type);

    /**
     * The guide for the listed channels, restricted to programmes that end after from.
     */
    @Query("SELECT * FROM epg WHERE connection_id = :uid AND end_time > :from AND epg_channel_id IN (SELECT l.epg_channel_id FROM live_channels l "
            + "JOIN user_lists u ON u.connection_id = l.connection_id AND u.stream_id = l.stream_id WHERE l.connection_id = :uid "
            + "AND u.list_type = :list_type AND u.media_type = 'live') ORDER BY start_time")
    abstract List<EPGModel> getEpgInList(long uid, String list_type, long from);

    @Query("SELECT v.* FROM vod v JOIN user_lists u ON u.connection_id = v.connection_id AND u.stream_id = v.stream_id "
            + "WHERE v.connection_id = :uid AND u.list_type = :list_type AND u.media_type = 'movie' GROUP BY v.stream_id ORDER BY u.added_time DESC")
    abstract List<VodModel> getVodInList(long uid, String list_type);

    /**
     * Series are matched on series_id rather than stream_id.
     */
    @Query("SELECT s.* FROM series s JOIN user_lists u ON u.connection_id = s.connection_id AND u.stream_id = s.series_id "
            + "WHERE s.connection_id = :uid AND u.list_type = :list_type AND u.media_type = 'series' GROUP BY s.series_id ORDER BY u.added_time DESC")
    abstract List<SeriesModel> getSeriesInList(long uid, String list_type);

    private List<BaseModel> getList(long uid, String list_type) {
        // Puts channels first with their guide, then movies, then series, in one mixed list of
        // BaseModel.
        List<BaseModel> list = new ArrayList<>(withEpg(getLiveInList(uid, list_type),
                getEpgInList(uid, list_type, System.currentTimeMillis()), false));
        list.addAll(getVodInList(uid, list_type));
        list.addAll(getSeriesInList(uid, list_type));
        return list;
    }

    /** The favourite channels, movies and series, newest first within each kind. */
    public List<BaseModel> getAllFavourites(long uid) {
        return getList(uid, "favourite");
    }

    /** The played channels, movies and series, last played first within each kind. */
    public List<BaseModel> getAllHistoryData(long uid) {
        return getList(uid, "history");
    }

    /**
     * The query is embedded in LIKE, so % and _ in it act as wildcards. SQLite's LIKE ignores case
     * only for ASCII letters.
     */
    @Query("SELECT * FROM live_channels WHERE connection_id = :uid AND name LIKE '%' || :query || '%' ORDER BY num, uid")
    abstract List<LiveChannelModel> searchLive(long uid, String query);

    @Query("SELECT * FROM epg WHERE connection_id = :uid AND end_time > :from AND epg_channel_id IN "
            + "(SELECT epg_channel_id FROM live_channels WHERE connection_id = :uid AND name LIKE '%' || :query || '%') ORDER BY start_time")
    abstract List<EPGModel> searchEpg(long uid, String query, long from);

    @Query("SELECT * FROM vod WHERE connection_id = :uid AND name LIKE '%' || :query || '%' ORDER BY name")
    abstract List<VodModel> searchVod(long uid, String query);

    @Query("SELECT * FROM series WHERE connection_id = :uid AND name LIKE '%' || :query || '%' ORDER BY name")
    abstract List<SeriesModel> searchSeries(long uid, String query);

    /** Channels, movies and series whose name contains the query (any case). */
    public List<BaseModel> getAllSearchData(long uid, String query) {
        // Same layout as getList: channels with their running guide first, then movies, then
        // series.
        List<BaseModel> list = new ArrayList<>(withEpg(searchLive(uid, query), searchEpg(uid, query, System.currentTimeMillis()), false));
        list.addAll(searchVod(uid, query));
        list.addAll(searchSeries(uid, query));
        return list;
    }

    // ---- external players, private menu ----
    @Query("SELECT * FROM external_players ORDER BY uid")
    public abstract List<ExternalPlayerModel> getAllExternalPlayer();

    /**
     * Saving a player with an existing uid overwrites it, so the same call both adds and edits.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertExternalPlayer(ExternalPlayerModel model);

    @Query("DELETE FROM external_players WHERE uid = :playerUid")
    public abstract void deleteExternalPlayer(long playerUid);

    @Query("SELECT * FROM private_menu ORDER BY uid")
    public abstract List<PrivateMenuModel> getPrivateMenuList();

    @Query("DELETE FROM private_menu")
    abstract void deletePrivateMenu();

    @Insert
    abstract void insertPrivateMenu(List<PrivateMenuModel> list);

    @Transaction
    public void replacePrivateMenuList(List<PrivateMenuModel> list) {
        // The delete and insert commit together, so a failed insert keeps the old menu.
        deletePrivateMenu();
        insertPrivateMenu(list);
    }

    // ---- recording schedules ----
    @Insert
    public abstract long insertRecordingSchedule(RecordingScheduleModel model);

    @Query("SELECT * FROM recording_schedules WHERE connection_id = :connection_id ORDER BY startTime")
    public abstract List<RecordingScheduleModel> getRecordingSchedules(long connection_id);

    /**
     * Returns null when no schedule has that uid.
     */
    @Query("SELECT * FROM recording_schedules WHERE uid = :scheduleUid")
    public abstract RecordingScheduleModel getRecordingSchedule(long scheduleUid);

    @Query("UPDATE recording_schedules SET status = :status WHERE uid = :scheduleUid")
    public abstract void updateRecordingStatus(long scheduleUid, String status);

    // ---- images ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertImage(ImageModel model);

    public void putImage(String key, byte[] bytes) {
        ImageModel model = new ImageModel();
        model.key = key;
        model.image = bytes;
        // REPLACE on the same key overwrites the cached bytes.
        insertImage(model);
    }

    /**
     * The column name is backquoted because KEY is an SQL keyword. Returns null when nothing is
     * stored under the key.
     */
    @Query("SELECT image FROM images WHERE `key` = :key")
    public abstract byte[] getImage(String key);
}
