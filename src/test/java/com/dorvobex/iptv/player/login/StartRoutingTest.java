/*
 * Checks which activity MainActivity's start-up routes to, based on the config the StubServer
 * serves and on what is already stored in prefs and the database. The route helper returns the
 * class name from the intent that TestSupport.startMain returns. One test points the config URL at
 * a missing path to check the error status and the retry button. The server is stopped after each
 * test.
 */
package com.dorvobex.iptv.player.login;

import static com.dorvobex.iptv.player.TestSupport.dao;
import static com.dorvobex.iptv.player.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.dorvobex.iptv.player.MainActivity;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** MainActivity loads the config from its URL setting, stores it and routes. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    private String route(TestSupport.Edit edit) throws Exception {
        // The server starts only on the first call in a test, so an edit passed to a later call is
        // ignored and later calls reuse the first config.
        if (server == null) server = TestSupport.startServer(edit);
        return TestSupport.startMain().getComponent().getClassName();
    }

    @Test
    public void onlineLoginFirstThenPlaylistLogin() throws Exception {
        // The default config has an onlineLogin URL, so the first start goes to
        // CustomLoginActivity.
        assertEquals(CustomLoginActivity.class.getName(), route(null));
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        // Loading the config also stores its values in prefs, the private menu in the database,
        // and the logo image as bytes; the logo decodes back to a bitmap 160 pixels wide.
        assertEquals(server.getBaseUrl() + "/login", prefs.getRemoteConfig().onlineLogin);
        assertEquals("IPTV Player", prefs.getAppType());
        List<PrivateMenuModel> apps = db(() -> dao().getPrivateMenuList());
        assertEquals(server.getBaseUrl() + "/support", apps.get(0).getAddition_app_url());
        byte[] logo = db(() -> dao().getImage("app_logo"));
        assertEquals(160, BitmapFactory.decodeByteArray(logo, 0, logo.length).getWidth());
        // once the login screen was passed, no loop back to it
        prefs.setIsLoginShown(true);
        assertEquals(PlaylistLoginActivity.class.getName(), route(null));
    }

    @Test
    public void withoutOnlineLoginTheLastLoginOpensTheDashboard() throws Exception {
        // An empty onlineLogin skips the online login and opens the playlist login screen.
        assertEquals(PlaylistLoginActivity.class.getName(), route(d -> d.getJSONObject("config").put("onlineLogin", "")));
        // After portalConnection saves a connection, the next start goes straight to the dashboard
        // and carries that connection's uid in the intent.
        ConnectionInfoModel c = TestSupport.portalConnection(server);
        Intent next = TestSupport.startMain();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(c.getUid(), ((ConnectionInfoModel) next.getParcelableExtra("connectionInfoModel")).getUid());
    }

    @Test
    public void xstreamModeLogsInUntilAConnectionIsSaved() throws Exception {
        // In Xstream mode, the login screen is shown until a connection is saved, and after that
        // start-up goes to the dashboard without setIsLoginShown being called.
        assertEquals(CustomLoginActivity.class.getName(), route(d -> d.getJSONObject("config").put("app_mode", "Xstream")));
        TestSupport.portalConnection(server);
        assertEquals(DashBoardActivity.class.getName(), route(null));
    }

    @Test
    public void failureIsSaidAndRetried() throws Exception {
        // The server is started by hand here so the config URL can be set to a path the stub does
        // not serve.
        server = TestSupport.startServer(null);
        TestSupport.setConfigUrl(server.getBaseUrl() + "/missing");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = main.findViewById(R.id.btn_main_retry);
        // The failure is reported asynchronously, so the test waits for the retry button to
        // appear.
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        String status = TestSupport.text(main, R.id.text_main_status);
        // The status text includes the HTTP status code of the failed request.
        assertTrue(status, status.contains("Could not load the configuration: Server error 404"));
        TestSupport.setConfigUrl(server.getBaseUrl() + "/config");
        // Retry reads the config URL setting again, so after it is changed the same activity
        // routes on.
        retry.performClick();
        assertEquals(CustomLoginActivity.class.getName(), TestSupport.runUntilFinished(main).getComponent().getClassName());
    }
}
