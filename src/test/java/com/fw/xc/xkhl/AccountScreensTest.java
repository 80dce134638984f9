/*
 * Drives the account screens through the UI against a PlatformServer loaded with the tests' data.
 * It covers the profile and the account password, reached from More after an account login, and
 * the device password after a plate login. Each test checks both what the screen shows or toasts
 * and the parameters that reached the server, read back through lastParams.
 */
package com.fw.xc.xkhl;

import static com.fw.xc.xkhl.ListsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.More;
import com.fw.xc.xkhl.activity.Password;
import com.fw.xc.xkhl.activity.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestBase {

    @Test
    public void moreOpensTheProfileOfTheUser() {
        logInAsUser(2, "demo", "123456");
        UserInfo info = open(fromMore(R.string.userinfo));
        waitFor(() -> "Demo Logistics".equals(text(info, R.id.name)));
        assertEquals("demo", text(info, R.id.userName));
        assertEquals("demo@tracker.example", text(info, R.id.email));
        // The request carries the numeric user id, 1 for demo, not the login name.
        assertEquals("1", server.lastParams("GetUserInfo").get("UserID"));
    }

    @Test
    public void accountPasswordChangesOnceTheConfirmationMatches() {
        logInAsUser(2, "demo", "123456");
        Password screen = open(fromMore(R.string.device_menu_password_setting));
        submit(screen, "123456", "654321", "654320");
        // There is no waitFor before this check: a mismatched confirmation is refused on the
        // device, the toast is already shown, and no UpdateUserPass request goes out.
        assertEquals(screen.getString(R.string.confirmPasswordWrong), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("UpdateUserPass"));

        submit(screen, "123456", "654321", "654321");
        // The screen finishes only after the server's reply, so the test waits for it.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.passwordSuccess), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.lastParams("UpdateUserPass");
        assertEquals("1", sent.get("UserID"));
        assertEquals("654321", sent.get("NewPass"));
        // AppSettings now holds the new password, so the stored credentials follow the change.
        assertEquals("654321", AppSettings.getInstance(screen).getUserPass());
    }

    @Test
    public void devicePasswordAfterAPlateLoginRefusesAWrongOldOne() {
        // Tab 0 logs in by plate, so the Password screen changes the device's password and sends a
        // DeviceID rather than a UserID.
        logIn(0, 2, "京A12345", "123456");
        waitForStarted();
        // the tracking screen's drawer opens Password with no extras
        Password screen = open(Password.class);
        submit(screen, "000000", "111111", "111111");
        // A wrong old password is known only from the server's reply, so the toast is waited for,
        // and the screen stays open for another try.
        waitFor(() -> screen.getString(R.string.oldPasswordWrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", server.lastParams("UpdateDevicePass").get("DeviceID"));
        assertFalse(screen.isFinishing());
    }

    /** Opens More as Home does and taps its row with the title; returns what the row starts. */
    private static android.content.Intent fromMore(int title) {
        More more = open(More.class);
        tapRow((ListView) more.findViewById(R.id.more_listview), more.getString(title));
        // nextStarted pops the application-wide queue, so it must run before anything else starts
        // a screen.
        return nextStarted();
    }

    private static void submit(Password screen, String old, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.oldPasswordEdit)).setText(old);
        ((EditText) screen.findViewById(R.id.newPasswordEdit)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordEdit)).setText(confirmation);
        // Fields are filled in the order old, new, confirmation before the click; whether a
        // request follows is up to Password.
        screen.findViewById(R.id.passWord).performClick();
    }
}
