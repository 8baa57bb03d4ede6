/*
 * Drives a cold start from end to end. Each screen is built from the intent the previous screen
 * started, filled in if it is a login form, and run until it finishes, until the dashboard
 * appears; the dashboard is then drawn to a PNG. The loop relies on TestSupport.runUntilFinished
 * returning the next started intent. It also relies on TestSupport.startServer having pointed the
 * app's config URL at the stub server.
 */
package com.dorvobex.iptv.player;

import static com.dorvobex.iptv.player.TestSupport.type;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.DashBoardActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the stub server with target/stub-data.json, then the app from MainActivity through
 * each screen it reaches (online login, playlist login with the Xstream form, data fetch) to the dashboard,
 * whose screenshot is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class AppStartTest {

    @Test
    public void startTheApp() throws Exception {
        StubServer server = TestSupport.startServer(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity activity;
        for (int screens = 1; ; screens++) {
            // Seven screens at most. A route that keeps coming back to earlier screens fails here
            // instead of looping forever.
            assertTrue("the start goes round in circles", screens < 8);
            // The class is read from the previous intent's component, so the test follows whatever
            // route the app takes instead of a fixed list of screens.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            ShadowLooper.idleMainLooper();
            // The dashboard check comes before any input, so the loop ends there without waiting
            // for the dashboard to finish.
            if (activity instanceof DashBoardActivity) break;
            if (activity instanceof CustomLoginActivity) {
                type(activity, R.id.et_login_userid, "1001");
                type(activity, R.id.et_login_passcode, "1234");
                activity.findViewById(R.id.btn_login_login).performClick();
            } else if (activity instanceof PlaylistLoginActivity) {
                Activity playlist = activity;
                // The Xstream button may not exist right after setup, so the main looper idles
                // until it does.
                TestSupport.waitFor(() -> playlist.findViewById(R.id.text_btn_xstream) != null);
                activity.findViewById(R.id.text_btn_xstream).performClick();
                ShadowLooper.idleMainLooper();
                type(activity, R.id.et_xstream_name, "Demo");
                // The server's base URL sends the login and the later data fetch to the stub
                // server.
                type(activity, R.id.et_xstream_url, server.getBaseUrl());
                type(activity, R.id.et_xstream_username, "demo");
                type(activity, R.id.et_xstream_password, "demo");
                activity.findViewById(R.id.btn_xstream_login).performClick();
            }
            intent = TestSupport.runUntilFinished(activity);
        }
        // About 1.5 s of idling in 50 ms steps lets work posted after setup run before the window
        // is drawn.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Drawing the decor view captures the whole window at the configured size (w960dp-h540dp
        // at mdpi), header included.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
        assertTrue(png.length() > 0);
    }
}
