/*
 * Exercises the Xstream login form of CustomLoginActivity, with the stub config's app_mode set to
 * "Xstream". Before each test, MainActivity start-up runs and CustomLoginActivity is built from
 * the intent it returns. The login helper fills and submits the form for a valid login, a
 * malformed URL and a wrong password.
 */
package com.dorvobex.iptv.player.login;

import static com.dorvobex.iptv.player.TestSupport.dao;
import static com.dorvobex.iptv.player.TestSupport.db;
import static com.dorvobex.iptv.player.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.FetchDataActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** XstreamLoginFragment in CustomLoginActivity (app mode "Xstream") against player_api.php. */
@RunWith(RobolectricTestRunner.class)
public class XstreamLoginTest {
    private StubServer server;
    private CustomLoginActivity activity;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(d -> d.getJSONObject("config").put("app_mode", "Xstream"));
        activity = Robolectric.buildActivity(CustomLoginActivity.class, TestSupport.startMain()).setup().get();
        // Runs posted main-thread work before any test touches the form.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Fills all four fields and presses login; it returns the URL field so a caller can read the
     * error set on it.
     */
    private EditText login(String url, String password) {
        type(activity, R.id.et_xstream_name, "Demo");
        EditText urlField = type(activity, R.id.et_xstream_url, url);
        type(activity, R.id.et_xstream_username, "demo");
        type(activity, R.id.et_xstream_password, password);
        activity.findViewById(R.id.btn_xstream_login).performClick();
        return urlField;
    }

    @Test
    public void validLoginSavesTheConnectionAndFetches() throws Exception {
        // The URL is entered with a trailing slash, but the saved domain_url has none.
        login(server.getBaseUrl() + "/", "demo");
        Intent next = TestSupport.runUntilFinished(activity);
        assertEquals(FetchDataActivity.class.getName(), next.getComponent().getClassName());
        ConnectionInfoModel c = next.getParcelableExtra("connectionInfoModel");
        assertEquals("portal", c.getType());
        assertEquals(server.getBaseUrl(), c.getDomain_url());
        // The expiry is in seconds, and integer division floors the days; 29.9 days left reads as
        // 29, so both 29 and 30 are accepted.
        long days = (c.getExpire_date() - System.currentTimeMillis() / 1000) / 86400;
        assertTrue(String.valueOf(days), days == 29 || days == 30);
        // The DAO returns a boxed Long, so longValue makes the call compare two long values.
        assertEquals(c.getUid(), db(() -> dao().getLastLoginConnection().getUid()).longValue());
    }

    @Test
    public void invalidOrWrongInputIsSaidAndNotSaved() throws Exception {
        // Without a scheme, the input is rejected with an error on the URL field.
        EditText url = login("127.0.0.1", "demo");
        assertEquals("Please enter a valid URL", url.getError().toString());
        login(server.getBaseUrl(), "wrong");
        // A wrong password is reported by a toast some time after the click, and no connection is
        // stored.
        TestSupport.waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db(() -> dao().getAllConnections()).size());
    }
}
