package com.dorvobex.iptv.player.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    private final PrefManager prefs = MyApplication.getInstance().getPrefManager();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null);
        TestSupport.startMain();
        activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        server.stop();
    }

    private EditText field(int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitForToast(String text) throws InterruptedException {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validLoginStoresTheUserAndGoesBackToTheStart() throws Exception {
        field(R.id.et_login_userid, "1001");
        field(R.id.et_login_passcode, "1234");
        click(R.id.btn_login_login);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertEquals("1001", prefs.getOnlineUser().getUserId());
        assertTrue(prefs.getIsLoginShown());
        assertTrue(activity.remoteConfigModel.isIs_private_access_on());
    }

    @Test
    public void emptyAndWrongInputIsSaid() throws Exception {
        EditText user = field(R.id.et_login_userid, "");
        click(R.id.btn_login_login);
        assertEquals("Please enter user ID", user.getError().toString());
        field(R.id.et_login_userid, "1001");
        EditText pass = field(R.id.et_login_passcode, "");
        click(R.id.btn_login_login);
        assertEquals("Please enter passcode", pass.getError().toString());
        field(R.id.et_login_passcode, "12a4");
        click(R.id.btn_login_login);
        assertEquals("Passcode must be numeric", ShadowToast.getTextOfLatestToast());
        field(R.id.et_login_passcode, "9999");
        click(R.id.btn_login_login);
        waitForToast("Wrong user id or passcode");
        assertFalse(activity.isFinishing());
        assertFalse(prefs.getIsLoginShown());
    }

    @Test
    public void registerRefusesATakenIdAndLogsInANewOne() throws Exception {
        click(R.id.btn_login_register);
        field(R.id.et_register_userid, "1001");
        field(R.id.et_register_passcode, "5555");
        field(R.id.et_register_confirm_passcode, "5556");
        click(R.id.btn_register_register);
        assertEquals("Passcode and confirmation must match", ShadowToast.getTextOfLatestToast());
        field(R.id.et_register_confirm_passcode, "5555");
        click(R.id.btn_register_register);
        waitForToast("User id 1001 is already taken");
        field(R.id.et_register_userid, "2002");
        click(R.id.btn_register_register);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertEquals("2002", prefs.getOnlineUser().getUserId());
        assertFalse(activity.remoteConfigModel.isIs_private_access_on());
    }

    @Test
    public void skipPassesTheLoginScreenForGood() throws Exception {
        click(R.id.btn_login_skip);
        assertEquals(MainActivity.class.getName(), TestSupport.runUntilFinished(activity).getComponent().getClassName());
        assertNull(prefs.getOnlineUser());
        assertEquals(PlaylistLoginActivity.class.getName(), TestSupport.startMain().getComponent().getClassName());
    }
}
