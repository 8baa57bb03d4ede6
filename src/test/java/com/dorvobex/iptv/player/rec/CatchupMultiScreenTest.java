/*
 * Runs CatchupActivity and MultiScreenActivity against the stub server with a saved portal
 * connection. The default time zone is set to UTC for each test and restored afterwards, so days
 * computed here with Calendar line up with the days the app shows. The catch-up test goes from the
 * channel list to the day tabs, reads each page through its fragment with the showPage, showList
 * and shownOn helpers, and then plays a programme. The multi-screen test locks Sports and checks
 * the channel picker of one cell.
 */
package com.dorvobex.iptv.player.rec;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.CatchupActivity;
import com.dorvobex.iptv.player.activities.MultiScreenActivity;
import com.dorvobex.iptv.player.fragments.CatchupViewpagerFragment;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.stub.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Catch-up: channels with an archive, a tab per archive day, finished programmes, timeshift play; multi-screen. */
@RunWith(RobolectricTestRunner.class)
public class CatchupMultiScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ConnectionInfoModel connection;
    /**
     * The default zone is captured in a field initializer, which runs before setUp changes it, so
     * stop can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = startServer(null);
        connection = portalConnection(server);
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    private static RecyclerView laidOut(RecyclerView list) throws Exception {
        // A list counts as ready once it has an adapter and either no items or at least one
        // laid-out child; an empty list never gets children, so waiting on children alone would
        // not end.
        waitFor(() -> list.getAdapter() != null && (list.getAdapter().getItemCount() == 0 || list.getChildCount() > 0));
        return list;
    }

    @Test
    public void catchupChannelToShowsToTimeshiftPlay() throws Exception {
        CatchupActivity channels = launch(CatchupActivity.class, connection, "currentlySelectedGroupName", "News");
        RecyclerView channelList = laidOut(channels.findViewById(R.id.recycler_catchup_channel));
        // Only channels with an archive are listed, so one of the two News channels is left out.
        assertEquals(1, channelList.getAdapter().getItemCount()); // News Two has no archive
        assertTrue(((TextView) channelList.getChildAt(0)).getText().toString().endsWith("News One"));
        channelList.getChildAt(0).performClick();

        // Clicking a channel starts CatchupActivity again with that channel and group; the test
        // builds it itself and makes it visible so the tabs and pager lay out.
        Intent next = shadowOf(channels).getNextStartedActivity();
        assertEquals("News", next.getStringExtra("currentlySelectedGroupName"));
        assertEquals("News One", ((LiveChannelWithEpgModel) next.getParcelableExtra("liveChannelWithEpgModel")).getLiveTVModel().getName());
        CatchupActivity shows = Robolectric.buildActivity(CatchupActivity.class, next).setup().visible().get();
        TabLayout tabs = shows.findViewById(R.id.tab_catchup);
        ViewPager pager = shows.findViewById(R.id.viewpager_catchup);
        // The tabs run from the oldest archive day to today, and the pager opens on today's tab,
        // the last one.
        waitFor(() -> tabs.getTabCount() == 3); // archive of 2 days: 2 days ago, yesterday, today
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.catchup_today), tabs.getTabAt(2).getText().toString());

        // Hour-long programmes: today the ended ones; two days ago those after now - 48 h; together 23. Yesterday all 24.
        int today = shownOn(shows, pager, 2), yesterday = shownOn(shows, pager, 1), oldest = shownOn(shows, pager, 0);
        // Only ended programmes are listed for today; with hourly slots from midnight, at 14:30
        // the 14 programmes from 00:00 to 13:00 count.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), today);
        assertEquals(24, yesterday);
        // In the same example, two days ago lists only the programmes after 14:30, that is 15:00
        // to 23:00, which is 9 of them, and 14 + 9 = 23.
        assertEquals(23, today + oldest);

        // Right goes to the next day; the first programme of yesterday plays its timeshift URL.
        assertTrue(shows.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // Page 1 holds yesterday's programmes, so its first row is the programme that starts at
        // midnight.
        assertEquals(1, pager.getCurrentItem());
        showList(shows).getChildAt(0).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The date is formatted in the default zone, set to UTC in setUp, so it matches the day
        // the app treats as yesterday.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        assertEquals(server.getBaseUrl() + "/timeshift/demo/demo/60/" + date + ":00-00/11.ts", playerUrl());
    }

    private View showPage(CatchupActivity shows) throws Exception {
        // The first fragment of the activity is the view-pager fragment; after a page change, the
        // current page's fragment may not have its view yet, hence the wait.
        CatchupViewpagerFragment pages = (CatchupViewpagerFragment) shows.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> pages.getCurrentShowsFragment().getView() != null);
        return pages.getCurrentShowsFragment().getView();
    }

    private RecyclerView showList(CatchupActivity shows) throws Exception {
        return laidOut(showPage(shows).findViewById(R.id.recycler_catchup_shows));
    }

    /** The number of programmes listed on the page; the empty text shows exactly when there are none. */
    private int shownOn(CatchupActivity shows, ViewPager pager, int page) throws Exception {
        // false switches the page at once, with no smooth scroll.
        pager.setCurrentItem(page, false);
        int count = showList(shows).getAdapter().getItemCount();
        // The "no show" text must be visible exactly when the page lists no programmes.
        assertEquals(count == 0, showPage(shows).findViewById(R.id.text_catchup_no_show).getVisibility() == View.VISIBLE);
        return count;
    }

    @Test
    public void multiScreenCellPlaysAPickedChannelOfUnlockedGroups() throws Exception {
        // Sports is locked through the DAO before the activity loads its groups.
        db(() -> {
            for (CategoryModel c : dao().getCategories(connection.getUid(), "live"))
                if (c.getCategory_name().equals("Sports")) dao().setCategoryLock(c.getUid(), true);
            return null;
        });
        MultiScreenActivity screens = launch(MultiScreenActivity.class, connection);
        // Clicking cell 2 opens a picker whose channel list may still be loading; an empty dialog
        // is dismissed and the click is repeated until items appear.
        waitFor(() -> {
            screens.findViewById(R.id.fl_multi_screen2).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (shadowOf(dialog).getItems().length > 0) return true;
            dialog.dismiss();
            return false;
        });
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // Only channels of unlocked groups are offered, so the two News channels remain and the
        // second one is News Two.
        assertEquals(2, items.length); // Sports is locked
        assertTrue(items[1].toString().endsWith("News Two"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        VideoView cell = screens.findViewById(R.id.video_view2);
        // Picking a channel sets only that cell's video URI; cell 1 still has none.
        assertEquals(server.getBaseUrl() + "/live/demo/demo/12.ts", shadowOf(cell).getVideoURIString());
        assertEquals("News Two", text(screens, R.id.text_multi_screen2));
        assertNull(shadowOf((VideoView) screens.findViewById(R.id.video_view1)).getVideoURIString());
    }
}
