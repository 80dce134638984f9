/*
 * Robolectric tests of the device command screens: each test logs in as one of the test accounts,
 * reaches Setting, Setting2 or SettingLog from Home or More, taps list rows, fills the
 * AlertDialogs they open, then checks the request the server recorded and the toast shown. Control
 * runs through tap (row to latest dialog), field (its first visible EditText) and ok (positive
 * button, then an idle main looper). waiting() reports whether a progress dialog is still up, and
 * tests wait on it before reading values a dialog is prefilled with. The account decides the
 * screen and its rows: demo's device opens Setting, shop's opens Setting2, and branch's gets its
 * own command list. fromHome and panelFromMore first drain intents left by earlier log-ins, so the
 * next started intent is the one their own tap produced.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.More;
import com.fw.xc.xkhl.activity.Setting;
import com.fw.xc.xkhl.activity.Setting2;
import com.fw.xc.xkhl.activity.SettingLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

    @Test
    public void commandFromTheDeviceSettingsGoesOutAndTheReplyIsShown() {
        // demo's device opens Setting, and its rows must appear in exactly this order.
        Activity setting = open(fromHome("demo", "123456", R.string.menu_setting));
        assertEquals(Setting.class, setting.getClass());
        assertEquals(labels(R.string.oiloff, R.string.oilon, R.string.setfence, R.string.removefence,
                R.string.Set_Master_number, R.string.upload_frequency, R.string.Listen_and_talk,
                R.string.vibration_sensitivity, R.string.Remote_restart, R.string.Restore_factory_settings,
                R.string.Tracking_mode, R.string.Anti_detection_mode), rows(setting));

        // OK on the dialog with an empty field must refuse the value: a new dialog replaces the
        // old one, and no command is sent.
        AlertDialog empty = tap(setting, R.string.upload_frequency);
        ok(empty);
        assertNotSame(empty, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.lastParams("SendCommandByAPP"));
        // The field is refilled in the replacement dialog, because the first one is gone.
        field(ShadowAlertDialog.getLatestAlertDialog()).setText("60");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> text(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.lastParams("SendCommandByAPP");
        // The command carries its type, the typed value, the device id and the SN; Paramter is the
        // server's own key name.
        assertEquals(Arrays.asList("S7122", "60", "101", "358899051234561"), Arrays.asList(sent.get("CommandType"),
                sent.get("Paramter"), sent.get("DeviceID"), sent.get("SN")));
        // After a successful send the screen fetches the device's settings again; the test ends
        // only once that request is made and no progress dialog is left open.
        waitFor(() -> server.lastParams("GetDeviceSetInfo") != null && !waiting());
    }

    @Test
    public void otherModelsSetTheirWorkModeAndSosNumber() {
        Activity setting = open(fromHome("shop", "shop88", R.string.menu_setting));
        assertEquals(Setting2.class, setting.getClass());
        assertEquals(labels(R.string.work_model, R.string.sound_alarm_setting, R.string.voice_alarm_sun_set,
                R.string.click_monitoring, R.string.remote_switch), rows(setting));
        // The stored settings load first, so the dialogs below open prefilled with them, such as
        // 60.
        waitFor(() -> !waiting());

        EditText seconds = field(tap(setting, R.string.work_model));
        assertEquals("60", seconds.getText().toString());
        seconds.setText("5");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // 5 is refused with the power-saving hint toast, and nothing reaches the server.
        assertEquals(text(R.string.vehicle_consume_power_static_power_saving_mode_hint), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("SendCommandByAPP"));
        field(ShadowAlertDialog.getLatestAlertDialog()).setText("120");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> text(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()) && !waiting());
        // The parameter joins a leading field and the typed seconds with a comma.
        assertEquals("1,120", server.lastParams("SendCommandByAPP").get("Paramter"));
        // Reopening shows 120, so the screen keeps the value it sent successfully.
        assertEquals("120", field(tap(setting, R.string.work_model)).getText().toString());

        EditText sos = field(tap(setting, R.string.voice_alarm_sun_set));
        assertEquals("13800000003", sos.getText().toString());
        sos.setText("13800000099");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> text(R.string.saveSucess).equals(ShadowToast.getTextOfLatestToast()));
        // UpdateDevice3 sends the whole device record: only the SOS number changes, while the name
        // and phone number (key PhoneNumbe) go out as stored.
        assertEquals("13800000099", server.lastParams("UpdateDevice3").get("PhoneSOS"));
        assertEquals("Scooter N1", server.lastParams("UpdateDevice3").get("DeviceName"));
        assertEquals("13912340004", server.lastParams("UpdateDevice3").get("PhoneNumbe"));
    }

    @Test
    public void eachModelGetsItsOwnCommandsAndDialogsOpenWithTheStoredValues() {
        // branch's device gets its own command rows, and its dialogs open with its stored interval
        // and SMS number.
        Activity bsj = open(fromHome("branch", "branch1", R.string.menu_setting));
        assertEquals(labels(R.string.work_model, R.string.SMS_alter_number, R.string.monitor,
                R.string.super_power_saving_mode, R.string.close_super_power_saving_mode, R.string.back_interval,
                R.string.set_speed_alarm, R.string.Disable_OverSpeed_alarm, R.string.Remote_restart), rows(bsj));
        waitFor(() -> !waiting());
        assertEquals("60", field(tap(bsj, R.string.back_interval)).getText().toString());
        assertEquals("13800000000", field(tap(bsj, R.string.SMS_alter_number)).getText().toString());

        // shop's scooter reached from More opens a panel with only the two fence rows.
        Activity armPanel = open(panelFromMore());
        assertEquals(labels(R.string.setfence, R.string.removefence), rows(armPanel));
    }

    @Test
    public void unansweredCommandIsAskedAgainEveryFiveSecondsThenTimesOut() {
        Activity setting = open(panelFromMore());
        assertEquals(Setting.class, setting.getClass());
        // The fence command needs no input, so OK on its dialog sends it at once.
        ok(tap(setting, R.string.setfence));
        waitFor(() -> server.lastParams("GetResponse") != null);
        // Each poll records a new map, so the identity check below waits for a second poll, which
        // must ask about the same CommandID.
        Map<String, String> first = server.lastParams("GetResponse");
        waitFor(() -> server.lastParams("GetResponse") != first);
        assertEquals(first.get("CommandID"), server.lastParams("GetResponse").get("CommandID"));
        assertEquals("SF", server.lastParams("SendCommandByAPP").get("CommandType"));
        // With no reply from the device the poll gives up with this toast, closes the wait and
        // skips the settings re-fetch.
        waitFor(() -> text(R.string.no_auth_update).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waiting());
        assertNull(server.lastParams("GetDeviceSetInfo"));
    }

    @Test
    public void pollErrorsCloseTheWaitAndTellTheUser() {
        // The same bad replies go to both screens; row s of texts holds that screen's two toasts.
        Activity[] screens = {open(fromHome("demo", "123456", R.string.menu_setting)),
                open(fromHome("shop", "shop88", R.string.menu_setting))};
        int[][] texts = {{R.string.request_internet_error, R.string.sendFail}, {R.string.no_result, R.string.getdataerror}};
        for (int s = 0; s < 2; s++) {
            ApiRequest.ResponseListener screen = (ApiRequest.ResponseListener) screens[s];
            Map<String, String> before = server.lastParams("GetResponse");
            // Replies are fed straight into the screens' listener; even this one starts a poll and
            // ends the wait.
            screen.onResponse("SendCommandByAPP", 1, "999999");
            waitFor(() -> server.lastParams("GetResponse") != before && !waiting());
            assertEquals(text(texts[s][0]), ShadowToast.getTextOfLatestToast());
            // A GetResponse reply with this state shows the screen's second error toast at once,
            // with no wait.
            screen.onResponse("GetResponse", 2, "{\"state\":2003}");
            assertEquals(text(texts[s][1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void numbersTypedWithOtherPhoneKeysAreOutOfRange() {
        Main main = open(logInAsUser(2, "demo", "123456"));
        // A tracker is built in memory and passed as an extra, so Setting opens for it without
        // going through Home.
        Device tracker = new Device("Truck 01", "358899051234561", "13912340001", 4);
        tracker.deviceId = 101;
        tracker.sendtype = 1;
        Activity setting = open(new Intent(main, Setting.class).putExtra("device", tracker).putExtra("type", 0));
        for (int row : new int[] {R.string.GPS_work_hours, R.string.upload_interval, R.string.timing_upload}) {
            // "6-" passes as phone-keypad input but is not a number in range, so each of the three
            // rows shows exceed_limit.
            field(tap(setting, row)).setText("6-");
            ok(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(text(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());
        }

        // Setting2 reads the selected device from AppSettings, so 102 is stored before it opens.
        AppSettings.getInstance(main).setSelectedDevice(102);
        Activity k5 = open(new Intent(main, Setting2.class));
        waitFor(() -> !waiting());
        AlertDialog work = tap(k5, R.string.work_model);
        ((RadioGroup) find(work.getWindow().getDecorView(), v -> v instanceof RadioGroup)).check(2);
        EditText start = field(work);
        start.setText("08:00");
        ((EditText) find(work.getWindow().getDecorView(), v -> v instanceof EditText
                && v.getVisibility() == View.VISIBLE && v != start)).setText("6-");
        ok(work);
        // The mixed input is refused with correct_input, and nothing reaches the server.
        assertEquals(text(R.string.correct_input), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("SendCommandByAPP"));
    }

    @Test
    public void commandLogRefreshClearsTheRowsAndErrorsShowLong() {
        Activity setting = open(fromHome("demo", "123456", R.string.menu_setting));
        setting.findViewById(R.id.setting_log).performClick();
        SettingLog log = open(nextStarted());
        ListView list = log.findViewById(R.id.commandList);
        waitFor(() -> list.getCount() == 1);
        log.findViewById(R.id.refreshBtn).performClick();
        // Until the reply the list has no rows to lay out or scroll to.
        assertEquals(0, list.getCount());
        waitFor(() -> list.getCount() == 1);

        // A reply with this state shows not_login as a long toast.
        log.onResponse("GetCommandList", 0, "{\"state\":2002}");
        assertEquals(text(R.string.not_login), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    /** Logs in as shop and taps More's setting row for its model 76 scooter, which Home gives Setting2 alone. */
    private Intent panelFromMore() {
        // The empty loop drains every queued started intent, so waitForStarted below sees only the
        // tap's own.
        while (nextStarted() != null) {
            // Main's permission request of an earlier log-in
        }
        Activity home = open(tab(open(logInAsUser(2, "shop", "shop88")), "tab_device_home"));
        // HomeAndMoreTest's helpers tap Home's More entry, and the screen it starts is opened.
        More more = open(HomeAndMoreTest.whenDeviceLoaded(() -> HomeAndMoreTest.tap(home, R.string.more)));
        HomeAndMoreTest.clickRow(more.findViewById(R.id.more_listview), more.getString(R.string.device_menu_device_setting));
        return waitForStarted();
    }

    /** Logs in, opens Home for the device login selects and taps its entry until a screen starts. */
    private Intent fromHome(String user, String password, int entry) {
        while (nextStarted() != null) {
            // Main's permission request of an earlier log-in
        }
        Main main = open(logInAsUser(2, user, password));
        Activity home = open(tab(main, "tab_device_home"));
        // The lambda cannot assign a local, so the one-element array carries the intent out.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The entry is tapped again on every poll, because taps before the device detail
            // arrives start nothing.
            find(home.getWindow().getDecorView(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().equals(text(entry))).performClick();
            // Until GetDeviceDetail's reply the tap starts nothing, and Main's permission request shows.
            return (started[0] = nextStarted()) != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listing);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView, and its label is read from
            // R.id.setting_item_text in adapter order.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.setting_item_text)).getText().toString());
        }
        return rows;
    }

    /** Taps the row with this label and returns the dialog it opens. */
    private static AlertDialog tap(Activity screen, int label) {
        ListView list = screen.findViewById(R.id.listing);
        list.performItemClick(null, rows(screen).indexOf(text(label)), 0);
        // The latest AlertDialog is the one this tap opened only if the tap opened one; otherwise
        // it is an older dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click handler's posted work run, such as a reopened dialog, a toast or a
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(Dialog dialog) {
        // Hidden fields are skipped, so the result is the first field the user can see, in
        // breadth-first order.
        return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText && v.getVisibility() == View.VISIBLE);
    }

    private static View find(View root, Predicate<View> wanted) {
        List<View> views = new ArrayList<>(Arrays.asList(root));
        // The list grows while it is scanned, which makes this a breadth-first search from root;
        // the error means no view matched.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (wanted.test(view)) {
                return view;
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        throw new AssertionError("not on screen");
    }

    /** Whether a progress dialog (loading, sending, waiting for the device) is still open. */
    private static boolean waiting() {
        // getShownDialogs also keeps dialogs that were closed, so isShowing decides.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<String> labels(int... ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(text(id));
        }
        return labels;
    }

    private static String text(int id) {
        // Strings come from the application's resources, so they follow the test's locale
        // qualifier.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
