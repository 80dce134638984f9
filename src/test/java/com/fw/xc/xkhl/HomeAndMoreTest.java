/*
 * Robolectric tests that drive Home, More, Main's tabs, Login, Loading and the three tracking
 * screens through a logged-in session against the test server. They check the exit prompts, every
 * logout path, Home's status and warning area, the swipe between grid pages, and the intents each
 * entry starts. The helpers find views by the exact text they show, click list rows built from the
 * adapter, and confirm the newest alert dialog. assertStarted takes the next started intent each
 * time it is called, so a test's checks must follow the order in which its taps started screens.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.DeviceMessage;
import com.fw.xc.xkhl.activity.DeviceTracking;
import com.fw.xc.xkhl.activity.DeviceTrackingA;
import com.fw.xc.xkhl.activity.DeviceTrackingG;
import com.fw.xc.xkhl.activity.Home;
import com.fw.xc.xkhl.activity.Loading;
import com.fw.xc.xkhl.activity.Login;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.Monitoring;
import com.fw.xc.xkhl.activity.More;
import com.fw.xc.xkhl.activity.Parking;
import com.fw.xc.xkhl.activity.Setting;
import com.fw.xc.xkhl.activity.Setting2;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeAndMoreTest extends AppTestBase {

    /**
     * The Main that hosts Home, set by every openHome call so the More logout path can check that
     * Main finishes too.
     */
    private Main main;

    @Test
    public void logOutFromHomeMoreAndTrackingDrawerBackAsksFirst() {
        Home home = openHome();
        // Each screen answers the back key with its own confirm message; assertBackAsks only reads
        // that message and leaves the dialog open.
        assertBackAsks(home, R.string.exit_app_tip);
        assertBackAsks(main, R.string.text_exit_dialog);
        Activity list = open(tab(main, "tab_list")), messages = open(tab(main, "tab_message"));
        assertBackAsks(list, R.string.msg_exit_prompt);
        assertBackAsks(messages, R.string.sure_to_exit);
        // the other keys, such as volume, go on to the system
        for (Activity screen : new Activity[] {home, main, list, messages, open(Login.class)}) {
            // onKeyDown returning false means the screen passes the key on rather than consuming
            // it.
            assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        }

        // More is opened before Home logs out so its own logout row can still be tried afterwards.
        More more = open(moreOf(home));
        tap(home, R.string.menu_logout);
        // confirm idles the main looper after the positive click, so Login is already started and
        // Home is finishing when the next lines check.
        confirm();
        assertStarted(Login.class);
        assertTrue(home.isFinishing());

        clickRow(more.findViewById(R.id.more_listview), more.getString(R.string.logout));
        confirm();
        assertTrue(main.isFinishing());
        // More's logout leaves the privacy flag false.
        assertFalse(AppSettings.getInstance(more).isPrivacy());
        open(assertStarted(Loading.class));
        // One simulated second lets Loading move on by itself to Login, whose back key then asks
        // to exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertBackAsks(open(assertStarted(Login.class)), R.string.text_exit_dialog);

        assertBackAsks(open(DeviceTracking.class), R.string.exit_confirm);
        for (Class<? extends Activity> map : Arrays.asList(DeviceTracking.class, DeviceTrackingG.class, DeviceTrackingA.class)) {
            Activity tracking = open(map);
            assertFalse(tracking.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // DeviceTrackingA keeps its logout row in list_menu; the other two keep it in a drawer
            // list.
            clickRow(tracking.findViewById(map == DeviceTrackingA.class ? R.id.list_menu : R.id.drawer_list_view),
                    tracking.getString(R.string.logout));
            confirm();
            assertStarted(Loading.class);
        }
    }

    @Test
    public void homeShowsStatusAndWarningAndPagesItsGrid() {
        Home home = openHome();
        TextView status = home.findViewById(R.id.status);
        // The status text arrives with a server reply, so waitFor polls until it starts with the
        // device name followed by the engine-on label.
        waitFor(() -> status.getText().toString().startsWith("Truck 01 " + home.getString(R.string.car_turnon)));
        assertEquals("0011", server.lastParams("GetDeviceStatus").get("FilterWarn"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.warning).getVisibility());
        // The warning banner ends with the time and text of the newest alarm.
        assertTrue(((TextView) home.findViewById(R.id.warning_text)).getText().toString().endsWith("10:50 Vibration alarm"));
        home.findViewById(R.id.warning).performClick();
        assertStarted(DeviceMessage.class);

        ViewFlipper pages = home.findViewById(R.id.viewFlipper);
        assertEquals(2, pages.getChildCount());
        // A swipe from x=400 to x=0 over 40 ms, moving left, turns the two-page flipper from page
        // 0 to page 1.
        long t = SystemClock.uptimeMillis();
        home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 0, 300, 0));
        assertEquals(1, pages.getDisplayedChild());

        tap(home, R.string.parking);
        open(assertStarted(Parking.class));
    }

    @Test
    public void moreListsTheFunctionsOfHomesDevice() {
        Intent intent = moreOf(openHome());
        // More receives Home's device, 101, in the "device" extra.
        assertEquals(101, ((Device) intent.getSerializableExtra("device")).deviceId);
        More more = open(intent);
        ListView rows = more.findViewById(R.id.more_listview);
        clickRow(rows, more.getString(R.string.device_menu_device_setting));
        Intent setting = assertStarted(Setting.class);
        // More starts Setting with type 2 and the same device.
        assertEquals(2, setting.getIntExtra("type", 0));
        assertEquals(101, ((Device) setting.getSerializableExtra("device")).deviceId);
        clickRow(rows, more.getString(R.string.device_menu_real_time_monitoring));
        assertStarted(Monitoring.class);

        more.findViewById(R.id.action_return).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void homeOffersModel76OneCommandEntry() {
        // The shop user's Home must show exactly one menu_track entry, so the tap cannot hit
        // another view with the same label.
        Home home = open(tab(open(logInAsUser(2, "shop", "shop88")), "tab_device_home"));
        assertEquals(1, count(home.getWindow().getDecorView(), home.getString(R.string.menu_track)));
        tap(home, R.string.menu_track);
        assertStarted(Setting2.class);
    }

    @Test
    public void homeAndMoreTakeADeviceWhoseModelIsNoNumber() throws Exception {
        String text = platformData();
        // Parsing starts at the first brace, which skips any text before the JSON; the first
        // device then gets a model with letters before the server restarts.
        JSONObject data = new JSONObject(text.substring(text.indexOf('{')));
        data.getJSONArray("devices").getJSONObject(0).put("model", "GT71");
        restartServer(data.toString());

        // Home's detail reply, then More's when the device changes and changes back
        ActivityController<More> more = Robolectric.buildActivity(More.class, moreOf(openHome())).setup();
        for (int device : new int[] {102, 101}) {
            AppSettings.getInstance(more.get()).setSelectedDevice(device);
            // Resuming after a new selected device makes More ask for that device's detail; the
            // wait ends once the latest dialog has closed.
            more.pause().resume();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // The last detail request is for 101, so both changes went through despite the non-numeric
        // model.
        assertEquals("101", server.lastParams("GetDeviceDetail").get("DeviceID"));
    }

    /** Logs in as demo (Baidu map) and opens Home as Main's fourth tab. */
    private Home openHome() {
        // Map type 2 is the Baidu map, the same value MessagesTest uses for MsgMap.
        main = open(logInAsUser(2, "demo", "123456"));
        return open(tab(main, "tab_device_home"));
    }

    /** Taps Home's "more" entry once Home holds its device (GetDeviceDetail's reply). */
    private static Intent moreOf(Home home) {
        return whenDeviceLoaded(() -> tap(home, R.string.more));
    }

    /** Taps an entry until the screen it starts gets the device, which comes with GetDeviceDetail's reply. */
    static Intent whenDeviceLoaded(Runnable tap) {
        // A one-slot array lets the lambda hand the intent out of waitFor.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // A tap before GetDeviceDetail's reply starts the screen with no device, so every poll
            // taps again and keeps only the newest intent.
            tap.run();
            started[0] = nextStarted();
            return started[0].getSerializableExtra("device") != null;
        });
        return started[0];
    }

    static void tap(Activity screen, int label) {
        // find looks through the whole window for a view whose text equals the label;
        // assertNotNull fails with a clear message when no such view exists.
        View view = find(screen.getWindow().getDecorView(), screen.getString(label));
        assertNotNull(view);
        view.performClick();
    }

    static void clickRow(ListView list, String text) {
        // Every row is built fresh from the adapter, so rows scrolled off screen are searched as
        // well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                // The first matching row is clicked, with its position doubling as the item id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** How many views under this one show exactly the text. */
    private static int count(View view, String text) {
        // A view counts once when find returns the view itself; the loop then adds up the counts
        // of a ViewGroup's children, and for any other view the loop condition stops it at once.
        int n = find(view, text) == view ? 1 : 0;
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            n += count(((ViewGroup) view).getChildAt(k), text);
        }
        return n;
    }

    private static void assertBackAsks(Activity screen, int message) {
        // Only a key-down is sent, which is enough to raise the prompt.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(screen.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The newest alert dialog must still be showing, or an older, closed dialog would be
        // clicked.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent assertStarted(Class<?> screen) {
        Intent intent = nextStarted();
        // The started intent's component class must be the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
