/*
 * Opens each settings page through SettingsFragmentActivity, chosen by the req_tag extra, with a
 * saved connection. Each test then drives the page's controls and checks preferences, database
 * rows, toasts, field errors and started intents. setUp inserts a fresh connection before every
 * test, so the uid in each intent matches a stored row. The test that needs server data starts the
 * stub server itself and stops it in finally. Database reads and writes go through TestSupport.db
 * to stay off the main thread.
 */
package com.dorvobex.iptv.player.activities;

import static com.dorvobex.iptv.player.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.CategoryModel;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.stub.BillingStandIn;
import com.dorvobex.iptv.stub.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** Each settings page as SettingsFragmentActivity hosts it, opened with the dashboard's intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used for string resources, the package manager shadow and the
     * latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read from the app instance in setUp, so assertions see the same preferences the pages write.
     */
    private PrefManager prefs;
    private ConnectionInfoModel conn;

    @Before
    public void setUp() throws Exception {
        prefs = MyApplication.getInstance().getPrefManager();
        conn = new ConnectionInfoModel();
        conn.setFriendly_name("Home");
        conn.setType("portal");
        conn.setDomain_url("http://panel.invalid");
        conn.setUsername("joe");
        // The account info test checks this expire value as it appears on the page.
        conn.setExpire_date(1893456000L);
        // The uid comes from the insert, so every page receives a connection that matches a
        // database row.
        conn.setUid(db(() -> dao().insertConnection(conn)));
    }

    /**
     * Builds the same intent shape the dashboard uses: the connection plus a req_tag that selects
     * the page.
     */
    private SettingsFragmentActivity open(String reqTag) {
        return launch(SettingsFragmentActivity.class, conn, "req_tag", reqTag);
    }

    /**
     * Returns the inline error set through setError, which is null when the field passed
     * validation.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Registers a fake activity in pkg with the given filter, so package manager queries that
     * match the filter return that package.
     */
    private void addActivity(String pkg, IntentFilter filter) {
        ComponentName name = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void settingListOpensThePageWithItsTagAndConnection() {
        SettingListActivity list = launch(SettingListActivity.class, conn);
        ListView listView = list.findViewById(R.id.list_settings);
        // Position 2 is the stream format entry. The click passes that position as both position
        // and id.
        assertEquals("Stream format", listView.getAdapter().getItem(2));
        listView.performItemClick(null, 2, 2);
        // The started page must carry the clicked entry's tag and the same connection, which is
        // checked by uid.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Config.SETTINGS_STREAM_FORMAT, next.getStringExtra("req_tag"));
        assertEquals(conn.getUid(), ((ConnectionInfoModel) next.getParcelableExtra("connectionInfoModel")).getUid());
    }

    @Test
    public void playerSelectionSavesTheChosenPlayerAndResets() throws Exception {
        // VLC has to be in the database before the page opens, so the popup can offer it.
        addVlc();
        SettingsFragmentActivity a = open(Config.SETTINGS_PLAYER_SELECTION);
        click(a, R.id.ps_tv_movie);
        // The test waits until a popup window is recorded before looking for an entry in it.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        // Entries are listed by package name. Picking one saves it as the movie player and updates
        // the row's label.
        clickPopup("org.videolan.vlc");
        assertEquals("org.videolan.vlc", prefs.getPlayerForMovie());
        assertEquals("org.videolan.vlc", text(a, R.id.ps_tv_movie));

        // The header's add button leads to the external players page. Reset then puts the default
        // player back.
        a.header_view.header_ll_add_view.performClick();
        assertEquals(Config.SETTINGS_EXTERNAL_PLAYERS, shadowOf(a).getNextStartedActivity().getStringExtra("req_tag"));
        click(a, R.id.tv_btn_reset);
        assertEquals(Config.SETTINGS_DEFAULT_PLAYER, prefs.getPlayerForMovie());
    }

    @Test
    public void parentalPinIsSetThenEnteredWithItsRules() {
        SettingsFragmentActivity a = open(Config.SETTINGS_PARENTAL_CONTROL);
        // With no PIN saved, the page shows the set-password frame.
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_sp).getVisibility());
        click(a, R.id.sp_btn_ok);
        // An empty field is refused with an inline error.
        assertNotNull(error(a, R.id.sp_et_password));
        type(a, R.id.sp_et_password, "12");
        click(a, R.id.sp_btn_ok);
        // Two digits fail the length rule, and the 4-digit message shows on the field.
        assertEquals(app.getString(R.string.str_error_password_4_digit), error(a, R.id.sp_et_password).toString());
        type(a, R.id.sp_et_password, "12a4");
        click(a, R.id.sp_btn_ok);
        // Four characters that include a letter pass the length check but are refused by a toast
        // with the same message instead of a field error.
        assertEquals(app.getString(R.string.str_error_password_4_digit), ShadowToast.getTextOfLatestToast());
        type(a, R.id.sp_et_password, "1234");
        click(a, R.id.sp_btn_ok);
        // A valid PIN still needs the confirm field filled.
        assertNotNull(error(a, R.id.sp_et_confirm_password));
        type(a, R.id.sp_et_confirm_password, "1235");
        click(a, R.id.sp_btn_ok);
        assertEquals(app.getString(R.string.login_confirm_password_same), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation saves nothing.
        assertNull(prefs.getParentalControlPassword());
        type(a, R.id.sp_et_confirm_password, "1234");
        click(a, R.id.sp_btn_ok);
        assertEquals("1234", prefs.getParentalControlPassword());
        // After saving, the list frame opens with four tabs.
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_list).getVisibility());
        assertEquals(4, ((TabLayout) a.findViewById(R.id.pc_tabLayout)).getTabCount());

        // A second page finds the saved PIN and shows the enter-password frame, which has the same
        // empty, length and digit rules.
        SettingsFragmentActivity b = open(Config.SETTINGS_PARENTAL_CONTROL);
        assertEquals(View.VISIBLE, b.findViewById(R.id.frame_ep).getVisibility());
        click(b, R.id.ep_btn_ok);
        assertNotNull(error(b, R.id.ep_et_password));
        type(b, R.id.ep_et_password, "123");
        click(b, R.id.ep_btn_ok);
        assertEquals(app.getString(R.string.str_error_password_4_digit), error(b, R.id.ep_et_password).toString());
        type(b, R.id.ep_et_password, "12a4");
        click(b, R.id.ep_btn_ok);
        assertEquals(app.getString(R.string.str_error_password_4_digit), ShadowToast.getTextOfLatestToast());
        type(b, R.id.ep_et_password, "4321");
        click(b, R.id.ep_btn_ok);
        // A wrong four-digit PIN is refused by toast, and the correct one opens the list.
        assertEquals(app.getString(R.string.parental_incorrect_password), ShadowToast.getTextOfLatestToast());
        type(b, R.id.ep_et_password, "1234");
        click(b, R.id.ep_btn_ok);
        assertEquals(View.VISIBLE, b.findViewById(R.id.frame_list).getVisibility());
    }

    @Test
    public void parentalChangePasswordRulesAndCategoryLock() throws Exception {
        CategoryModel news = new CategoryModel();
        news.setConnection_id(conn.getUid());
        news.setMedia_type("live");
        news.setCategory_name("News");
        // A live category for this connection, so the locks tab has a row to toggle.
        db(() -> { dao().insertCategories(Collections.singletonList(news)); return null; });
        prefs.setParentalControlPassword("1234");
        SettingsFragmentActivity a = open(Config.SETTINGS_PARENTAL_CONTROL);
        type(a, R.id.ep_et_password, "1234");
        // The stored PIN has to be entered before the tabs appear.
        click(a, R.id.ep_btn_ok);

        ListView categories = a.findViewById(R.id.list_category);
        waitFor(() -> categories.getAdapter() != null);
        assertEquals("News", categories.getAdapter().getItem(0));
        categories.performItemClick(null, 0, 0);
        // The click sets parental_control on the stored category. The row is read back through the
        // DAO until the change lands.
        waitFor(() -> db(() -> dao().getCategories(conn.getUid(), "live").get(0).isParental_control()));

        ((TabLayout) a.findViewById(R.id.pc_tabLayout)).getTabAt(3).select();
        // The test waits for the change-password view to exist after tab 3 is selected.
        waitFor(() -> a.findViewById(R.id.cp_btn_ok) != null);
        click(a, R.id.cp_btn_ok);
        // Fields are checked in order (old, new, confirm), and each empty field stops the save
        // with an error on that field.
        assertNotNull(error(a, R.id.cp_et_old_password));
        type(a, R.id.cp_et_old_password, "0000");
        click(a, R.id.cp_btn_ok);
        assertNotNull(error(a, R.id.cp_et_new_password));
        type(a, R.id.cp_et_new_password, "5678");
        click(a, R.id.cp_btn_ok);
        assertNotNull(error(a, R.id.cp_et_confirm_new_password));
        type(a, R.id.cp_et_confirm_new_password, "5678");
        click(a, R.id.cp_btn_ok);
        // With every field filled, a wrong old PIN is refused by toast.
        assertEquals(app.getString(R.string.parental_invalid_old_password), ShadowToast.getTextOfLatestToast());
        type(a, R.id.cp_et_old_password, "1234");
        type(a, R.id.cp_et_confirm_new_password, "5679");
        click(a, R.id.cp_btn_ok);
        // The right old PIN with a mismatched confirmation gives the same-password toast and keeps
        // the old PIN.
        assertEquals(app.getString(R.string.login_confirm_password_same), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getParentalControlPassword());
        // The enter-password screen takes only 4 or more digits, so nothing else is saved.
        type(a, R.id.cp_et_new_password, "56");
        click(a, R.id.cp_btn_ok);
        // A new PIN follows the same 4-digit rules as setting one: too short gives a field error,
        // and a letter gives a toast.
        assertEquals(app.getString(R.string.str_error_password_4_digit), error(a, R.id.cp_et_new_password).toString());
        type(a, R.id.cp_et_new_password, "56a8");
        type(a, R.id.cp_et_confirm_new_password, "56a8");
        click(a, R.id.cp_btn_ok);
        assertEquals(app.getString(R.string.str_error_password_4_digit), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getParentalControlPassword());
        type(a, R.id.cp_et_new_password, "5678");
        type(a, R.id.cp_et_confirm_new_password, "5678");
        click(a, R.id.cp_btn_ok);
        // Only a valid, confirmed new PIN replaces the stored one.
        assertEquals("5678", prefs.getParentalControlPassword());
    }

    @Test
    public void streamFormatMarksAndSavesTheChoice() throws Exception {
        SettingsFragmentActivity a = open(Config.SETTINGS_STREAM_FORMAT);
        RecyclerView list = a.findViewById(R.id.recycler_sf);
        // Row 2 is the ts format. Clicking it saves the format and marks the row selected.
        row(list, 2).performClick();
        assertEquals("ts", prefs.getStreamFormat());
        assertTrue(row(list, 2).isSelected());
        // Reset restores the default stream type, which is row 0.
        click(a, R.id.tv_btn_reset);
        assertEquals(Config.SETTINGS_DEFAULT_STREAM_TYPE, prefs.getStreamFormat());
        assertTrue(row(list, 0).isSelected());
    }

    @Test
    public void timeFormatSavesTheChoice() throws Exception {
        SettingsFragmentActivity a = open(Config.SETTINGS_TIME_FORMAT);
        // Row 1 is the 12-hour entry, and the preference stores that displayed string rather than
        // a code.
        row(a.findViewById(R.id.recycler_sf), 1).performClick();
        assertEquals(app.getString(R.string.setting_12_hour), prefs.getTimeFormat());
    }

    @Test
    public void refreshDataOpensTheFetchWithTheConnection() {
        SettingsFragmentActivity a = open(Config.SETTINGS_REFRESH_DATA);
        // Refresh starts FetchDataActivity with the same connection, checked by uid.
        click(a, R.id.btn_refresh_all);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FetchDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(conn.getUid(), ((ConnectionInfoModel) next.getParcelableExtra("connectionInfoModel")).getUid());
    }

    @Test
    public void updateDownloadsTheApkFromTheServerAndOpensTheInstaller() throws Exception {
        // The server's config advertises version 17, and the update page is expected to report
        // that a newer version is available.
        StubServer server = startServer(d -> d.getJSONObject("config").put("version_code", 17));
        try {
            // startMain stores the server's config, which the update page then reads.
            startMain();
            SettingsFragmentActivity a = open(Config.SETTINGS_UPDATE);
            assertEquals(app.getString(R.string.update_latest_version_available), text(a, R.id.text_msg));
            click(a, R.id.tv_btn_update);
            // The dialog's neutral button goes ahead with the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            // The installer intent is started later, so the test waits for it.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent installer = shadowOf(a).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // 4096 bytes matches update.apk_bytes in the default data, and the file lands in the
            // app's external downloads directory.
            assertEquals(4096, new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void privacyPolicyAndWebsiteLoadTheirConfigUrls() throws Exception {
        // Both pages read their URLs from the saved remote config, which is set directly here
        // without a server.
        prefs.setRemoteConfig("{\"web_privacy_policy\":\"https://example.invalid/privacy\",\"support_web\":\"https://example.invalid/web\"}");
        assertEquals("https://example.invalid/privacy", shadowOf((WebView) open(Config.SETTINGS_PRIVACY_POLICY).findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://example.invalid/web", shadowOf((WebView) open(Config.SETTINGS_WEBSITE).findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void supportMailsTheConfigAddressOrSaysItIsMissing() throws Exception {
        // Only an email is configured, so the Telegram row has no contact detail.
        prefs.setRemoteConfig("{\"support_email\":\"help@example.invalid\"}");
        SettingsFragmentActivity a = open(Config.SETTINGS_SUPPORT);
        click(a, R.id.ll_mail);
        // Mail goes out through a chooser, so the mailto intent is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.invalid", mail.getDataString());
        click(a, R.id.ll_telegram);
        assertEquals(app.getString(R.string.str_error_contact_detail_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenAsksCaptureAndSaysTheStandInCannotShare() {
        SettingsFragmentActivity a = open(Config.SETTINGS_SHARE_SCREEN);
        assertTrue(text(a, R.id.text_current_version).startsWith("Client Tag : "));
        click(a, R.id.tv_btn_share_screen);
        // Sharing first asks for screen capture through an activity result. Replying OK ends in
        // the unknown-error toast.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1103, request.requestCode);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.str_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateMenuOpensTheAppUrlWhenItIsNotInstalled() throws Exception {
        PrivateMenuModel menu = new PrivateMenuModel();
        menu.setAddition_app_name("Other");
        menu.setAddition_app_pkg("com.other.app");
        menu.setAddition_app_url("https://example.invalid/other.apk");
        // One private menu entry whose package is not installed.
        db(() -> { dao().replacePrivateMenuList(Collections.singletonList(menu)); return null; });
        SettingsFragmentActivity a = open(Config.SETTINGS_APP_PRIVATE_MENU);
        row(a.findViewById(R.id.recycler_app_list), 0).performClick();
        // Clicking the entry opens its URL instead of launching an app.
        assertEquals("https://example.invalid/other.apk", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void externalPlayersAddAndRemoveAVideoApp() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        // An activity in this package that views http video makes it appear as row 0.
        addActivity("org.videolan.vlc", filter);
        SettingsFragmentActivity a = open(Config.SETTINGS_EXTERNAL_PLAYERS);
        View vlc = row(a.findViewById(R.id.recycler_list), 0);
        vlc.performClick();
        // The same row toggles: the first click adds the player and the second removes it. The
        // test waits for each toast before reading the table.
        waitFor(() -> app.getString(R.string.stg_player_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("org.videolan.vlc", db(() -> dao().getAllExternalPlayer()).get(0).getPlayer_package_name());
        vlc.performClick();
        waitFor(() -> app.getString(R.string.stg_player_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db(() -> dao().getAllExternalPlayer()).isEmpty());
    }

    @Test
    public void languageSavesTheCodeAndTheNextScreenShowsIt() throws Exception {
        SettingsFragmentActivity a = open(Config.SETTINGS_LANGUAGE);
        // Row 1 saves the fr code, and a screen opened afterwards shows its list labels in that
        // language.
        row(a.findViewById(R.id.recycler_list), 1).performClick();
        assertEquals("fr", prefs.getLanguageCode());
        SettingListActivity list = launch(SettingListActivity.class, conn);
        assertEquals("Langue", ((ListView) list.findViewById(R.id.list_settings)).getAdapter().getItem(4));
    }

    @Test
    public void accountInfoShowsTheConnection() {
        String info = text(open(Config.SETTINGS_ACCOUNT_INFO), R.id.text_info);
        // The info text must hold the name, type, URL, user and the expiry year.
        assertTrue(info, info.contains("Home") && info.contains("portal") && info.contains("http://panel.invalid") && info.contains("joe") && info.contains("2030"));
    }

    @Test
    public void appListStartsTheClickedApp() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity puts this package first in the app list.
        addActivity("com.other.app", filter);
        SettingsFragmentActivity a = open(Config.SETTINGS_APP_LIST);
        row(a.findViewById(R.id.recycler_list), 0).performClick();
        assertEquals("com.other.app", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void vpnHandsOverToTheSystemSettings() {
        Intent intent = new Intent(app, SettingsFragmentActivity.class).putExtra("connectionInfoModel", conn).putExtra("req_tag", Config.SETTINGS_VPN);
        // Only create is run, because this tag starts the system VPN settings and finishes the
        // page at once.
        SettingsFragmentActivity a = Robolectric.buildActivity(SettingsFragmentActivity.class, intent).create().get();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeAdsPurchaseDoesNotGoThroughUnlessPaid() throws Exception {
        prefs.setRemoteConfig("{\"showAds\":true}");
        SettingsFragmentActivity a = open(Config.SETTINGS_REMOVE_ADS);
        // With ads on, a purchase that is not paid reports failure and leaves ads on.
        click(a, R.id.tv_btn_buy);
        assertEquals(app.getString(R.string.stg_purchase_failed), text(a, R.id.text_info));
        assertTrue(prefs.getRemoteConfig().isShowAds());
        // With the paid flag set, buying succeeds and turns showAds off in the saved config. The
        // flag is cleared in finally so other tests see purchases as unpaid.
        BillingStandIn.setPaidForTest(true);
        try {
            click(a, R.id.tv_btn_buy);
            assertEquals(app.getString(R.string.stg_purchase_done), text(a, R.id.text_info));
            assertFalse(prefs.getRemoteConfig().isShowAds());
        } finally {
            BillingStandIn.setPaidForTest(false);
        }
    }
}
