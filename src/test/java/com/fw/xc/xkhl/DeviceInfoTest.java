/*
 * Drives two device screens for the demo user's device 101 under Robolectric: the command log,
 * reached from Home's track entry, and the device details, reached from More, then edited and
 * reopened. Each screen is started by tapping its entry and opening the intent that the tap
 * produced. The test then waits for the server's asynchronous reply. It checks both what the
 * screen shows and the parameters the app last sent to the test server. The helpers homeEntry,
 * moreRow and openInfo each return only once the tapped entry has started something.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.More;
import com.fw.xc.xkhl.activity.SettingLog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The command log and the device information screen of demo's device 101. */
public class DeviceInfoTest extends AppTestBase {

    @Test
    public void commandLogListsTheDevicesCommands() {
        // Home's track entry opens a settings screen, and that screen carries the command log
        // button.
        Activity setting = open(homeEntry(R.string.menu_track));
        setting.findViewById(R.id.setting_log).performClick();
        Intent started = nextStarted();
        assertEquals(SettingLog.class.getName(), started.getComponent().getClassName());
        SettingLog log = open(started);
        ListView list = log.findViewById(R.id.commandList);
        // The list fills asynchronously, so the test waits for its single command before reading
        // any row.
        waitFor(() -> list.getCount() == 1);
        assertEquals("101", server.lastParams("GetCommandList").get("DeviceID"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("S7122 30", text(row, R.id.commandName));
        assertEquals(log.getString(R.string.responsed), text(row, R.id.status));
        // Only the time of day is checked, because the date part follows the day the test runs on.
        assertTrue(text(row, R.id.sendDate).endsWith(" 06:40:00"));
        assertEquals("S7122:30 OK", text(row, R.id.responseText));

        // Refreshing must ask the server again, and it asks for the first page.
        log.findViewById(R.id.refreshBtn).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("1", server.lastParams("GetCommandList").get("PageNo"));
    }

    @Test
    public void deviceInfoShowsTheDetailsAndSavesAnEdit() {
        logInAsUser(2, "demo", "123456");
        Activity info = openInfo();
        assertEquals("358899051234561", text(info, R.id.snValue));
        assertEquals("2030-06-30", text(info, R.id.hireExpireTime));
        assertEquals("京A12345", text(info, R.id.carNumValue));
        assertEquals("13912340001", text(info, R.id.phoneValue));
        assertEquals(View.GONE, info.findViewById(R.id.tableRow1).getVisibility());
        CheckBox wifi = info.findViewById(R.id.wifiCheckBox);
        assertTrue(((CheckBox) info.findViewById(R.id.lbsCheckBox)).isChecked());
        assertFalse(wifi.isChecked());

        // The edit button toggles: the first tap shows the edit fields and a second tap tries to
        // save them.
        info.findViewById(R.id.edit).performClick();
        EditText name = info.findViewById(R.id.deviceNameEdit);
        assertEquals(View.VISIBLE, name.getVisibility());
        // An empty name is refused with the bad-parameter toast, and the edit fields stay visible.
        name.setText("");
        info.findViewById(R.id.edit).performClick();
        waitFor(() -> info.getString(R.string.bad_param).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, name.getVisibility());

        name.setText("Truck 01A");
        ((EditText) info.findViewById(R.id.carNumEdit)).setText("京A54321");
        // The WiFi box starts unchecked, so one click turns it on and the save then sends IsWifi
        // as 1.
        wifi.performClick();
        info.findViewById(R.id.edit).performClick();
        waitFor(() -> info.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("Truck 01A", text(info, R.id.deviceNameValue));
        Map<String, String> sent = server.lastParams("UpdateDevice3");
        // Neither phone number is typed here, so the request carries the values the screen loaded
        // with the details.
        assertEquals("13912340001", sent.get("PhoneNumbe"));
        assertEquals("13700000001", sent.get("CellPhone"));
        assertEquals("1", sent.get("IsWifi"));

        // Reopening loads the details from the server again, so seeing the new plate and WiFi
        // setting shows the save was stored.
        Activity again = openInfo();
        assertEquals("京A54321", text(again, R.id.carNumValue));
        assertTrue(((CheckBox) again.findViewById(R.id.wifiCheckBox)).isChecked());
    }

    /** Opens the device information from More's row, its details loaded. */
    private Activity openInfo() {
        Activity info = open(moreRow(R.string.device_menu_device_detail));
        // The name appears only once the details arrive; matching on the prefix Truck also covers
        // the name after the edit to Truck 01A.
        waitFor(() -> text(info, R.id.deviceNameValue).startsWith("Truck"));
        return info;
    }

    /** Logs in, taps Home's grid entry once the device's details are in and gives the intent it starts. */
    private Intent homeEntry(int label) {
        Main main = open(logInAsUser(2, "demo", "123456"));
        Activity home = open(tab(main, "tab_device_home"));
        View entry = find(home.getWindow().getDecorView(), home.getString(label));
        // A one-element array holds the intent so that the lambda below can assign it.
        Intent[] started = new Intent[1];
        // The tap is repeated on every poll until it starts an intent that has a component,
        // because before the details arrive a tap starts nothing usable.
        waitFor(() -> entry.performClick() && (started[0] = nextStarted()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** Taps More's row with the title and gives the intent of the screen it starts. */
    private static Intent moreRow(int title) {
        More more = open(More.class);
        ListView menu = more.findViewById(R.id.more_listview);
        for (int k = 0; k < menu.getAdapter().getCount(); k++) {
            View row = menu.getAdapter().getView(k, null, menu);
            // Rows without a menu label view are skipped, so reading their text never meets a
            // missing view.
            if (row.findViewById(R.id.device_menu_label) != null && text(row, R.id.device_menu_label).equals(more.getString(title))) {
                menu.performItemClick(row, k, k);
                return nextStarted();
            }
        }
        // Reaching the end without a matching title fails the test and names the missing row.
        throw new AssertionError("no row " + more.getString(title));
    }
}
