/*
 * Drives DashBoardActivity the way MainActivity routes to it. Each test starts a StubServer whose
 * config can set the layout and app mode, stores a connection, and opens the dashboard with the
 * intent startMain returns. click performs a view click and waits for the next started Intent;
 * assertOpens then checks that intent's target class and, optionally, one string extra. The tests
 * cover the layout served by default with every tile's target, the back-press dialog and switch
 * account; a dashboard built without an intent; and the L2 layout with unlimited expiry, hidden
 * Wi-Fi and logout.
 */
package com.dorvobex.iptv.player.dash;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.*;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.views.MastermindDashboardTextView;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Both dashboard layouts as MainActivity opens them, and where each tile and icon leads. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Set at the start of every test and stopped in stop().
     */
    private StubServer server;
    private Activity dash;

    @After
    public void stop() {
        server.stop();
    }

    private void openDashboard() throws Exception {
        // The login flag is set before startMain, so MainActivity routes to the dashboard. The
        // returned intent is then used to build the activity, so the dashboard gets the same
        // extras.
        MyApplication.getInstance().getPrefManager().setIsLoginShown(true);
        Intent route = startMain();
        assertEquals(DashBoardActivity.class.getName(), route.getComponent().getClassName());
        dash = Robolectric.buildActivity(DashBoardActivity.class, route).setup().visible().get();
    }

    private Intent click(int id) throws Exception {
        dash.findViewById(id).performClick();
        // A one-element array lets the lambda keep the intent it polls for. getNextStartedActivity
        // removes each intent it returns, so every click sees only the activity that click
        // started.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(dash).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertOpens(int id, Class<?> target, String key, String value) throws Exception {
        Intent intent = click(id);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        if (key != null) assertEquals(value, intent.getStringExtra(key));
    }

    @Test
    public void purpleLayoutShowsTheAccountAndEveryTileOpensItsScreen() throws Exception {
        server = startServer(null);
        ConnectionInfoModel c = portalConnection(server);
        c.setExpire_date(1893499200L); // seconds: 2030-01-01 12:00 UTC
        db(() -> dao().insertConnection(c));
        openDashboard();
        assertEquals("Demo", text(dash, R.id.tv_account_name));
        // The expiry is shown as day, short month name and year.
        assertEquals("01 Jan 2030", text(dash, R.id.tv_expire_date));
        ImageView logo = dash.findViewById(R.id.app_logo);
        // Waits until the logo holds a decoded bitmap 160 pixels wide.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160);
        // In this default mode, the premium banner and the logout icon are hidden.
        assertEquals(View.GONE, dash.findViewById(R.id.ll_upgrade_to_premium).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.iv_logout).getVisibility());

        assertOpens(R.id.ll_livetv, CategoryListActivity.class, "media_type", "live");
        assertOpens(R.id.ll_movies, CategoryListActivity.class, "media_type", "movie");
        assertOpens(R.id.ll_series, CategoryListActivity.class, "media_type", "series");
        assertOpens(R.id.ll_epg, CategoryListActivity.class, "media_type", "epg");
        assertOpens(R.id.ll_catch_up, CategoryListActivity.class, "media_type", "catch_up");
        assertOpens(R.id.ll_search, UniversalSearchHistoryLiveActivity.class, "media_type", "universal_search");
        assertOpens(R.id.ll_favourite, UniversalSearchHistoryLiveActivity.class, "media_type", "universal_favourite");
        assertOpens(R.id.ll_recent, UniversalSearchHistoryLiveActivity.class, "media_type", "universal_history");
        assertOpens(R.id.ll_recording, RecordingActivity.class, null, null);
        assertOpens(R.id.ll_multi_screen, MultiScreenActivity.class, null, null);
        assertOpens(R.id.ll_settings, SettingListActivity.class, null, null);
        assertOpens(R.id.ll_vpn, SettingsFragmentActivity.class, "req_tag", Config.SETTINGS_VPN);
        assertOpens(R.id.iv_app_list, SettingsFragmentActivity.class, "req_tag", Config.SETTINGS_APP_LIST);
        assertOpens(R.id.iv_lock_app_list, SettingsFragmentActivity.class, "req_tag", Config.SETTINGS_APP_PRIVATE_MENU);
        // The Wi-Fi and settings icons start system Settings screens, so these intents are checked
        // by action, not by component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(R.id.iv_wifi).getAction());
        assertEquals(Settings.ACTION_SETTINGS, click(R.id.iv_setting).getAction());

        // Back on the dashboard shows a dialog instead of leaving.
        dash.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // "Playlist" mode: switch account keeps the connection, clears the last login.
        assertOpens(R.id.iv_switch_account, PlaylistLoginActivity.class, null, null);
        assertTrue(dash.isFinishing());
        // After switching account the dashboard is finishing, no connection is marked as last
        // login, and the one stored connection remains.
        assertNull(db(() -> dao().getLastLoginConnection()));
        assertEquals(1, (int) db(() -> dao().getAllConnections().size()));
    }

    @Test
    public void withoutAStoredConfigTheDashboardOpensEmpty() throws Exception {
        server = startServer(null);
        // Built without MainActivity's intent, the dashboard adds nothing to its fragment
        // container.
        dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertEquals(0, ((android.view.ViewGroup) dash.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void mastermindLayoutWithUnlimitedPlaylistAndXstreamLogout() throws Exception {
        // Edits the served config: layout "L2", app mode "Xstream", and the Wi-Fi icon turned off.
        server = startServer(d -> d.getJSONObject("config").put("theme_default_layout", "L2")
                .put("app_mode", "Xstream").put("showWIFI", false));
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.setType("playlist");
        c.setFriendly_name("My List");
        // An expiry of -1 is shown as the "unlimited" string. Setting last_login on insert lets
        // the dashboard pick this connection without a call to setLastLogin.
        c.setExpire_date(-1);
        c.setLast_login(true);
        db(() -> dao().insertConnection(c));
        openDashboard();
        assertEquals("My List", text(dash, R.id.tv_account_name));
        assertEquals(dash.getString(R.string.str_unlimited), text(dash, R.id.tv_expire_date));
        assertEquals(View.GONE, dash.findViewById(R.id.iv_wifi).getVisibility());
        // L2 tiles are MastermindDashboardTextView, so the label is read from that view's inner
        // text field.
        assertEquals("Live TV", ((MastermindDashboardTextView) dash.findViewById(R.id.ll_livetv)).text_dashboard_mastermind.getText().toString());

        assertOpens(R.id.ll_movies, CategoryListActivity.class, "media_type", "movie");
        assertOpens(R.id.ll_account, SettingsFragmentActivity.class, "req_tag", Config.SETTINGS_ACCOUNT_INFO);
        assertOpens(R.id.ll_app_list, SettingsFragmentActivity.class, "req_tag", Config.SETTINGS_APP_LIST);

        // "Xstream" mode: logout deletes the saved connections.
        assertEquals(View.GONE, dash.findViewById(R.id.iv_switch_account).getVisibility());
        assertOpens(R.id.iv_logout, CustomLoginActivity.class, null, null);
        // The logout leads to CustomLoginActivity, and afterwards no connections remain stored.
        assertTrue(db(() -> dao().getAllConnections().isEmpty()));
    }
}
