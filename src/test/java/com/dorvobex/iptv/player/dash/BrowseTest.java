/*
 * UI tests for the browsing screens, run against a StubServer. Each test starts the server, gets a
 * portal connection from TestSupport, and launches an activity with that connection plus one
 * extra. waitFor polls until loading finishes, and the test then checks the views and the Intent
 * the screen starts next. The field current holds the activity opened last, and shown, started and
 * tab read it, so open must run before them. The tests cover category lists for each media type, a
 * parental lock, the movie and series detail with favourites and playback, and the search,
 * favourites and history screen with its tabs.
 */
package com.dorvobex.iptv.player.dash;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.*;
import com.dorvobex.iptv.player.models.*;
import com.dorvobex.iptv.player.views.PageHeaderView;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Category lists per media type, the movie/series detail, search, favourites and history, on the fetched demo account. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private StubServer server;
    private ConnectionInfoModel connection;
    /**
     * The activity most recently launched through open; the lookup and intent helpers below all
     * work on it.
     */
    private Activity current;

    @Before
    public void start() throws Exception {
        // Null means no edit is applied to the served data, unlike the config lambda passed in
        // DashboardTest.
        server = startServer(null);
        connection = portalConnection(server);
    }

    @After
    public void stop() {
        // Stops the stub after every test so the next test starts its own server.
        server.stop();
    }

    /** The activity started with the connection and one extra, as the app sends it. */
    private <T extends Activity> T open(Class<T> type, ConnectionInfoModel connection, String key, Object value) {
        // Saves the activity in current before returning it, so the helpers that follow act on
        // this screen.
        T activity = launch(type, connection, key, value);
        current = activity;
        return activity;
    }

    /**
     * Opens the category list for one media type and waits until its grid either fills or shows
     * the no-data text.
     */
    private VerticalGridView categories(ConnectionInfoModel connection, String media_type) throws Exception {
        open(CategoryListActivity.class, connection, "media_type", media_type);
        return shown(R.id.category_list);
    }

    /** The grid once it shows items, or the empty text. */
    private VerticalGridView shown(int id) throws Exception {
        VerticalGridView grid = current.findViewById(id);
        // Passes either when the grid is visible and has at least one child, or when the no-data
        // text is visible, so an empty connection does not leave the wait hanging.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0
                || current.findViewById(R.id.text_no_data_found).getVisibility() == View.VISIBLE);
        return grid;
    }

    private Intent started() {
        // Runs pending main-thread work first, so a click's result has been handled before the
        // next started intent is read. The call returns null when nothing was started, and the
        // lock test relies on that.
        ShadowLooper.idleMainLooper();
        return shadowOf(current).getNextStartedActivity();
    }

    /** The last played item, once the player has written it to the history. */
    private BaseModel played() throws Exception {
        // Polls the history until the player has written an entry, then returns the first row.
        waitFor(() -> !db(() -> dao().getAllHistoryData(connection.getUid())).isEmpty());
        return db(() -> dao().getAllHistoryData(connection.getUid())).get(0);
    }

    private RecyclerView tab(UniversalSearchHistoryLiveActivity screen, int position) throws Exception {
        // Selects the page and idles the main looper so the page's fragment has a view. It then
        // waits until that page's recycler list has children.
        screen.viewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = ((androidx.fragment.app.FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(position)
                .getView().findViewById(R.id.recycler_list);
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void liveEpgAndCatchUpListLiveCategoriesWithCountsAndOpenTheGroup() throws Exception {
        // Each case pairs a media type with the activity its categories should open. Live and EPG
        // both go to LiveTVActivity, and only those two carry media_type forward; catch-up goes to
        // CatchupActivity.
        String[][] cases = {{"live", LiveTVActivity.class.getName()}, {"epg", LiveTVActivity.class.getName()},
                {"catch_up", CatchupActivity.class.getName()}};
        for (String[] t : cases) {
            VerticalGridView grid = categories(connection, t[0]);
            // The demo account has two live categories: the first holds two channels and the
            // second, "Sports", holds one.
            assertEquals(2, grid.getAdapter().getItemCount());
            View sports = grid.getChildAt(1);
            assertEquals("Sports", text(sports, R.id.text_category_name));
            assertEquals("1", text(sports, R.id.text_category_count));
            assertEquals("2", text(grid.getChildAt(0), R.id.text_category_count));
            sports.performClick();
            Intent intent = started();
            assertEquals(t[1], intent.getComponent().getClassName());
            assertEquals("Sports", intent.getStringExtra("currentlySelectedGroupName"));
            if (!t[0].equals("catch_up")) assertEquals(t[0], intent.getStringExtra("media_type"));
        }
    }

    @Test
    public void movieAndSeriesCategoriesOpenTheirItemsAndAnItemOpensTheDetail() throws Exception {
        // Each case gives the media type, the name of its first category and the name of that
        // category's first item.
        String[][] cases = {{"movie", "Action", "Fast Ride"}, {"series", "Drama", "The House"}};
        for (String[] t : cases) {
            View category = categories(connection, t[0]).getChildAt(0);
            assertEquals(t[1], text(category, R.id.text_category_name));
            assertEquals("1", text(category, R.id.text_category_count));
            // Clicking a category keeps the same activity and fills its vod_list grid, which shown
            // then waits for.
            category.performClick();
            View item = shown(R.id.vod_list).getChildAt(0);
            assertEquals(t[2], text(item, R.id.text_name));
            item.performClick();
            Intent intent = started();
            assertEquals(MovieSeriesDetailActivity.class.getName(), intent.getComponent().getClassName());
            // The detail screen receives the connection under "connectionInfoModel", and the test
            // compares it by uid.
            assertEquals(connection.getUid(), ((ConnectionInfoModel) intent.getParcelableExtra("connectionInfoModel")).getUid());
            if (t[0].equals("movie")) assertEquals("Fast Ride", ((VodModel) intent.getParcelableExtra("media_model")).getName());
            // Back from the items returns to the categories.
            assertTrue(((CategoryListActivity) current).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(View.VISIBLE, current.findViewById(R.id.category_list).getVisibility());
            // The page title returns to "Movies" or "Series" to match the media type.
            assertEquals(t[0].equals("movie") ? "Movies" : "Series", text(current, R.id.text_category_title));
        }
    }

    @Test
    public void lockedCategoryOpensOnlyWithTheSavedParentalPin() throws Exception {
        // Saves PIN 1234 and locks the second live category ("Sports") before the list opens, so
        // its row shows the lock icon.
        MyApplication.getInstance().getPrefManager().setParentalControlPassword("1234");
        CategoryModel sports = db(() -> dao().getCategories(connection.getUid(), "live")).get(1);
        db(() -> { dao().setCategoryLock(sports.getUid(), true); return null; });
        View row = categories(connection, "live").getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock).getVisibility());
        row.performClick();
        // Cancel closes the PIN dialog without starting anything, so started() returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_parental_cancel).performClick();
        assertNull(started());
        row.performClick();
        // A wrong PIN leaves the same dialog open with its error text visible and starts nothing.
        // Entering 1234 in that dialog closes it and opens the Sports group.
        Dialog dialog = enterPin("9999");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_parental_error).getVisibility());
        assertNull(started());
        enterPin("1234");
        assertFalse(dialog.isShowing());
        assertEquals("Sports", started().getStringExtra("currentlySelectedGroupName"));
    }

    @Test
    public void connectionWithoutCategoriesSaysSo() throws Exception {
        ConnectionInfoModel empty = new ConnectionInfoModel();
        empty.setType("playlist");
        // A playlist connection with no content rows. Its new id is set as uid so the category
        // lookup finds nothing and the no-data text appears.
        empty.setUid(db(() -> dao().insertConnection(empty)));
        categories(empty, "series");
        assertEquals(View.VISIBLE, current.findViewById(R.id.text_no_data_found).getVisibility());
    }

    @Test
    public void moviePlaysWithTheMoviePlayerAndTogglesFavourite() throws Exception {
        // "Fast Ride" has stream id 101, as the favourite check and the playback URL below show.
        VodModel movie = db(() -> dao().getVodByCategory(connection.getUid(), "Action")).get(0);
        MovieSeriesDetailActivity screen = open(MovieSeriesDetailActivity.class, connection, "media_model", movie);
        assertEquals("Fast Ride", text(screen, R.id.text_name));
        assertEquals("Cars.", text(screen, R.id.text_plot));
        assertEquals("Rating: 7.1", text(screen, R.id.text_rating));
        String add = screen.getString(R.string.str_add_to_favourite), remove = screen.getString(R.string.str_remove_from_favourite);
        // After each toggle the test waits for the button label, which settles after the click's
        // work, and only then checks isFavourite in the database.
        waitFor(() -> text(screen, R.id.btn_favourite).equals(add));
        screen.findViewById(R.id.btn_favourite).performClick();
        waitFor(() -> text(screen, R.id.btn_favourite).equals(remove));
        assertTrue(db(() -> dao().isFavourite(connection.getUid(), "movie", "101")));
        screen.findViewById(R.id.btn_favourite).performClick();
        waitFor(() -> text(screen, R.id.btn_favourite).equals(add));
        assertFalse(db(() -> dao().isFavourite(connection.getUid(), "movie", "101")));

        screen.findViewById(R.id.btn_play).performClick();
        // The movie URL follows the same type/user/password/id.extension pattern that
        // CoreRulesTest checks, here with the demo credentials and the mp4 extension.
        assertEquals(server.getBaseUrl() + "/movie/demo/demo/101.mp4", playerUrl());
        assertEquals("Fast Ride", ((VodModel) played()).getName());
    }

    @Test
    public void seriesLoadsItsEpisodesAndAnEpisodePlays() throws Exception {
        SeriesModel series = db(() -> dao().getSeriesByCategory(connection.getUid(), "Drama")).get(0);
        MovieSeriesDetailActivity screen = open(MovieSeriesDetailActivity.class, connection, "media_model", series);
        // A series has no play button; instead, three episode rows load, and the third is the S2E1
        // episode.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_play).getVisibility());
        RecyclerView episodes = screen.findViewById(R.id.recycler_episodes);
        waitFor(() -> episodes.getChildCount() == 3);
        assertEquals("The House S2E1", text(episodes.getChildAt(2), R.id.text_name));
        episodes.getChildAt(2).performClick();
        assertEquals(server.getBaseUrl() + "/series/demo/demo/201201.mp4", playerUrl());
        // Playing an episode writes the series itself, not the episode, to the history.
        assertEquals("The House", ((SeriesModel) played()).getName());
    }

    @Test
    public void searchMatchesNamesAcrossChannelsMoviesAndSeries() throws Exception {
        UniversalSearchHistoryLiveActivity screen = open(UniversalSearchHistoryLiveActivity.class, connection, "media_type", "universal_search");
        PageHeaderView header = screen.findViewById(R.id.header_view);
        assertEquals(View.VISIBLE, header.header_rl_search_header.getVisibility());
        // The search runs through the keyboard's search action. "E" matches two live channels plus
        // items in Movies and Series, giving three tabs, with Movies second and Series third.
        header.et_search.setText("E");
        header.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.tabLayout.getTabCount() == 3);
        assertEquals(2, screen.liveChannelList.size());
        assertEquals("Series", text(screen.tabLayout.getTabAt(2).getCustomView(), R.id.tab_text));
        RecyclerView movies = tab(screen, 1);
        assertEquals("Fast Ride", text(movies.getChildAt(0), R.id.text_name));
        movies.getChildAt(0).performClick();
        assertEquals(MovieSeriesDetailActivity.class.getName(), started().getComponent().getClassName());

        // A search with fewer tabs starts again on the first; a key then goes to that tab.
        header.et_search.setText("Sport");
        header.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.tabLayout.getTabCount() == 1);
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // After a search returns one tab, the page resets to 0, and a DPAD_DOWN key acts on that
        // page.
        assertEquals(0, screen.currentlySelectedPage);

        header.et_search.setText("nothing like it");
        header.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing shows the no-data text instead of tabs.
        waitFor(() -> screen.findViewById(R.id.text_no_data_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesListTheChannelAndItOpensInTheLivePlayer() throws Exception {
        // Stores live stream 21 ("Sport & Co") as a favourite; the favourites screen then shows
        // one live tab.
        db(() -> { dao().addFavourite(connection.getUid(), "live", "21"); return null; });
        UniversalSearchHistoryLiveActivity screen = open(UniversalSearchHistoryLiveActivity.class, connection, "media_type", "universal_favourite");
        PageHeaderView header = screen.findViewById(R.id.header_view);
        assertEquals("Favourites", header.header_title.getText().toString());
        waitFor(() -> screen.tabLayout.getTabCount() == 1);
        RecyclerView live = tab(screen, 0);
        assertEquals("Sport & Co", text(live.getChildAt(0), R.id.text_channel_name));
        live.getChildAt(0).performClick();
        Intent intent = started();
        // Opening a favourite channel starts LiveTVActivity in "live_fullscreen" mode, with the
        // channel's group "Sports" as the selected group.
        assertEquals(LiveTVActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("live_fullscreen", intent.getStringExtra("media_type"));
        assertEquals("Sports", intent.getStringExtra("currentlySelectedGroupName"));
    }

    @Test
    public void historyListsWhatWasPlayedAndOpensItsDetail() throws Exception {
        // A history row for series 201 gives a single Series tab, and clicking it opens the detail
        // screen with that SeriesModel.
        db(() -> { dao().addHistory(connection.getUid(), "series", "201"); return null; });
        UniversalSearchHistoryLiveActivity screen = open(UniversalSearchHistoryLiveActivity.class, connection, "media_type", "universal_history");
        waitFor(() -> screen.tabLayout.getTabCount() == 1);
        assertEquals("Series", text(screen.tabLayout.getTabAt(0).getCustomView(), R.id.tab_text));
        tab(screen, 0).getChildAt(0).performClick();
        Intent intent = started();
        assertEquals("The House", ((SeriesModel) intent.getParcelableExtra("media_model")).getName());
    }
}
