/*
 * Checks two CommonMethods rules under Robolectric: how makeMediaUrl builds a playback URL from a
 * connection, a media type, a stream id and an extension, and how getEPGTimeFormat picks a 24-hour
 * or 12-hour pattern from a saved setting. Both tests change the app's shared PrefManager, so each
 * test asserts the default behaviour before it calls the setter.
 */
package com.dorvobex.iptv.player.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** URL building and the time formats the screens show. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = MyApplication.getInstance().getPrefManager();

    /**
     * The domain ends with a slash, and the expected URLs have a single slash after the port, so
     * that slash is not doubled when the path is added.
     */
    private ConnectionInfoModel connection() {
        ConnectionInfoModel c = new ConnectionInfoModel();
        c.setDomain_url("http://127.0.0.1:8080/");
        c.setUsername("user");
        c.setPassword("pass");
        return c;
    }

    @Test
    public void makeMediaUrl_liveTakesSavedStreamFormatOtherTypesKeepTheirExtension() {
        assertEquals("http://127.0.0.1:8080/live/user/pass/42.ts",
                CommonMethods.makeMediaUrl(app, connection(), "live", "42", "ts"));
        // After m3u8 is saved, the same live call that passes "ts" yields ".m3u8", so for live
        // streams the saved format replaces the given extension; the movie call below still keeps
        // its own "mkv".
        prefs.setStreamFormat("m3u8");
        assertEquals("http://127.0.0.1:8080/live/user/pass/42.m3u8",
                CommonMethods.makeMediaUrl(app, connection(), "live", "42", "ts"));
        assertEquals("http://127.0.0.1:8080/movie/user/pass/7.mkv",
                CommonMethods.makeMediaUrl(app, connection(), "movie", "7", "mkv"));
    }

    @Test
    public void epgTimeFormat_follows24And12HourSetting() {
        Calendar c = Calendar.getInstance();
        // 15:07 prints as "15:07" by default and as "03:07 PM" once the 12-hour string is saved;
        // toUpperCase evens out the casing of the AM/PM marker.
        c.set(2024, Calendar.MARCH, 5, 15, 7, 0);
        assertEquals("15:07", CommonMethods.getEPGTimeFormat(app).format(c.getTime()));
        prefs.setTimeFormat(app.getString(R.string.setting_12_hour));
        assertEquals("03:07 PM", CommonMethods.getEPGTimeFormat(app).format(c.getTime()).toUpperCase());
    }
}
