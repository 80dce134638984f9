/*
 * Robolectric tests of the app's start: the Loading splash's timed hand-over to Login, account and
 * plate log-ins through the inherited logInAsUser and logIn helpers, and the checks Login makes
 * before and after asking the server. Each test reads what the app stored in AppSettings and what
 * the server recorded, and follows screen changes through the intents the shadow application
 * records.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.DeviceTracking;
import com.fw.xc.xkhl.activity.DeviceTrackingA;
import com.fw.xc.xkhl.activity.DeviceTrackingG;
import com.fw.xc.xkhl.activity.Loading;
import com.fw.xc.xkhl.activity.Login;
import com.fw.xc.xkhl.activity.Main;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndAccountTest extends AppTestBase {

    @Test
    public void splashHandsOverToLoginAfterOneSecond() {
        open(Loading.class);
        // At 900 ms nothing has started; another 200 ms, 1100 ms in all, must start Login, so the
        // delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

        // left within the second, or turned and so made anew: Login opens never, then once
        ActivityController<Loading> left = Robolectric.buildActivity(Loading.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // A splash recreated at 500 ms and then run for 2000 ms must start Login exactly once, as
        // the null check after it proves.
        ActivityController<Loading> turned = Robolectric.buildActivity(Loading.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void accountLoginLoadsTheDeviceListAndOpensMain() {
        Intent main = logInAsUser(2, "demo", "123456");
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // An account log-in sends LoginType "0"; the plate log-in below sends "1".
        assertEquals("0", server.lastParams("Login").get("LoginType"));
        assertEquals("1", server.lastParams("GetDeviceList").get("ID"));
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, settings.getUserId());
        // The first device of the list, 101, becomes the selected one.
        assertEquals(101, settings.getSelectedDevice());
        assertEquals(2, settings.getMapType());
    }

    @Test
    public void loginRefusesMistakesBeforeAndAfterAsking() {
        // A first argument of 1 is used for account log-ins here, 0 for plate log-ins below; an
        // empty user name shows exactly one toast.
        Login login = logIn(1, 2, "", "123456");
        assertTrue(ShadowToast.shownToastCount() == 1);
        assertEquals(login.getString(R.string.text_username_error), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.text_username_hint), ((EditText) login.findViewById(R.id.login_username)).getHint().toString());
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(false);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.text_privacy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        logIn(1, 2, "demo", "");
        assertEquals(login.getString(R.string.text_password_error), ShadowToast.getTextOfLatestToast());
        // None of the refused inputs reaches the server.
        assertNull(server.lastParams("Login"));

        // A wrong password reaches the server, is refused with a toast, and starts no screen.
        logIn(1, 2, "demo", "wrong");
        waitFor(() -> login.getString(R.string.text_user_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void plateLoginOpensTheTrackingScreenOfThatDevice() {
        // Indexed by mapType - 1: 1 opens DeviceTrackingG, 2 DeviceTracking and 3 DeviceTrackingA.
        String[] screens = {DeviceTrackingG.class.getName(), DeviceTracking.class.getName(), DeviceTrackingA.class.getName()};
        Intent tracking = null;
        for (int mapType = 1; mapType <= 3; mapType++) {
            logIn(0, mapType, "京A12345", "123456");
            tracking = waitForStarted();
            assertEquals(screens[mapType - 1], tracking.getComponent().getClassName());
        }
        assertEquals("1", server.lastParams("Login").get("LoginType"));
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(101, settings.getSelectedDevice());
        // The plate's device and its model 71 are stored as the selection.
        assertEquals(71, settings.getSelectedDeviceModel());

        // AMap's locate buttons sit at the map's foot when the locale hides the line below them,
        // clear of the menu button that leads to log out.
        Activity amap = open(tracking);
        // The button's window position must lie below the top bar's bottom edge.
        int[] at = new int[2];
        amap.findViewById(R.id.btn_track_all).getLocationInWindow(at);
        assertTrue(at[1] > amap.findViewById(R.id.top_bar).getBottom());
    }
}
