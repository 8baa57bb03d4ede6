/*
 * Drives CustomLoginActivity, opened with the intent TestSupport.startMain returns, through its
 * login and register screens against a local StubServer. Each test types into fields and clicks
 * buttons, then waits for a toast or for the activity to finish. It reads the results from the
 * shared PrefManager and the activity's remoteConfigModel. Some input is refused on the device
 * before any request, while other refusals come from the server's answer. One test points the
 * config's login and register URLs elsewhere to make requests fail.
 */
package com.dorvobex.iptv.player.login;

import static com.dorvobex.iptv.player.TestSupport.click;
import static com.dorvobex.iptv.player.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dorvobex.iptv.player.MainActivity;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.TestSupport;
import com.dorvobex.iptv.player.activities.CustomLoginActivity;
import com.dorvobex.iptv.player.activities.PlaylistLoginActivity;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.dorvobex.iptv.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** CustomLoginFragment and CustomRegisterFragment against the stand-in's /login and /register. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLoginTest {
    private StubServer server;
    private CustomLoginActivity activity;
    /**
     * The application singleton's PrefManager, read after each action to see what the activity
     * persisted.
     */
    private final PrefManager prefs = MyApplication.getInstance().getPrefManager();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null);
        // setup() takes the activity through create, start and resume, and idling runs the work it
        // posted.
        activity = Robolectric.buildActivity(CustomLoginActivity.class, TestSupport.startMain()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void waitForToast(String text) throws Exception {
        // Polls because a toast driven by a server answer appears only after the request
        // completes.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validLoginStoresTheUserAndGoesBackToTheStart() throws Exception {
        type(activity, R.id.et_login_userid, "1001");
        type(activity, R.id.et_login_passcode, "1234");
        click(activity, R.id.btn_login_login);
        // A successful login finishes the activity with an intent back to MainActivity.
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertEquals("1001", prefs.getOnlineUser().getUserId());
        assertTrue(prefs.getIsLoginShown());
        // The config stored for user 1001 turns private access on, while the newly registered 2002
        // in a later test gets it off.
        assertTrue(activity.remoteConfigModel.isIs_private_access_on());
    }

    @Test
    public void emptyAndWrongInputIsSaid() throws Exception {
        EditText user = type(activity, R.id.et_login_userid, "");
        click(activity, R.id.btn_login_login);
        // Empty fields are reported as errors on the field itself before any request is made.
        assertEquals("Please enter user ID", user.getError().toString());
        type(activity, R.id.et_login_userid, "1001");
        EditText pass = type(activity, R.id.et_login_passcode, "");
        click(activity, R.id.btn_login_login);
        assertEquals("Please enter passcode", pass.getError().toString());
        type(activity, R.id.et_login_passcode, "12a4");
        click(activity, R.id.btn_login_login);
        // A non-numeric passcode is refused locally with a toast, while 9999 is sent to the server
        // and refused there.
        assertEquals("Passcode must be numeric", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_login_passcode, "9999");
        click(activity, R.id.btn_login_login);
        waitForToast("Wrong user id or passcode");
        assertFalse(activity.isFinishing());
        // A refused login leaves the activity open and the login-shown flag unset.
        assertFalse(prefs.getIsLoginShown());
    }

    @Test
    public void registerRefusesATakenIdAndLogsInANewOne() throws Exception {
        click(activity, R.id.btn_login_register);
        type(activity, R.id.et_register_userid, "1001");
        type(activity, R.id.et_register_passcode, "5555");
        type(activity, R.id.et_register_confirm_passcode, "5556");
        click(activity, R.id.btn_register_register);
        // The mismatch is caught locally; the taken id 1001 is refused by the server.
        assertEquals("Passcode and confirmation must match", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_register_confirm_passcode, "5555");
        click(activity, R.id.btn_register_register);
        waitForToast("User id 1001 is already taken");
        type(activity, R.id.et_register_userid, "2002");
        click(activity, R.id.btn_register_register);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertEquals("2002", prefs.getOnlineUser().getUserId());
        assertFalse(activity.remoteConfigModel.isIs_private_access_on());
    }

    @Test
    public void aFailedOrUnreadableAnswerLeavesTheButtonToRetry() throws Exception {
        String broken = server.getBaseUrl() + "/privacy", missing = server.getBaseUrl() + "/missing";
        type(activity, R.id.et_login_userid, "1001");
        type(activity, R.id.et_login_passcode, "1234");
        // Setting the config's public URL fields redirects the next request, here to a path the
        // server answers with 404.
        activity.remoteConfigModel.onlineLogin = missing;
        click(activity, R.id.btn_login_login);
        waitForToast("Server error 404");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login_login).getVisibility());
        // This page answers, but not with login JSON. The button reappearing shows that this
        // failure also returns to a retryable state.
        activity.remoteConfigModel.onlineLogin = broken;
        click(activity, R.id.btn_login_login);
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_login_login).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        assertNull(prefs.getOnlineUser());

        click(activity, R.id.btn_login_register);
        type(activity, R.id.et_register_userid, "3003");
        type(activity, R.id.et_register_passcode, "5555");
        type(activity, R.id.et_register_confirm_passcode, "5555");
        activity.remoteConfigModel.onlineRegister = missing;
        click(activity, R.id.btn_register_register);
        // Registration has its own 404 path, which likewise brings its button back.
        waitForToast("Server error 404");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_register_register).getVisibility());
        // Registered, then the login that follows gets no JSON back.
        activity.remoteConfigModel.onlineRegister = server.getBaseUrl() + "/register";
        click(activity, R.id.btn_register_register);
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_register_register).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        assertNull(prefs.getOnlineUser());
    }

    @Test
    public void skipPassesTheLoginScreenForGood() throws Exception {
        click(activity, R.id.btn_login_skip);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertNull(prefs.getOnlineUser());
        // After a skip, startMain leads to the playlist login instead of this screen.
        assertEquals(PlaylistLoginActivity.class.getName(), TestSupport.startMain().getComponent().getClassName());
    }

    @Test
    public void skipOnTheRegisterScreenPassesItToo() throws Exception {
        click(activity, R.id.btn_login_register);
        // The register screen has its own skip button, which also sets the login-shown flag.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_register_skip).getVisibility());
        click(activity, R.id.btn_register_skip);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertTrue(prefs.getIsLoginShown());
    }
}
