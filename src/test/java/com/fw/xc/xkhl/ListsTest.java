/*
 * Robolectric tests for the device-list tab, device search and the user list, with Main and
 * DeviceList driven through ActivityControllers so they can be paused and resumed as the user
 * leaves them and comes back. openDeviceList logs in and builds both screens, then waits until the
 * app's cached device-list JSON is a new object, which shows the tab's fetch has finished. The row
 * helpers locate rows by their text through the adapter, and tap them with the position as the id.
 * The demo data gives three devices: two online, one offline, and one marked for care.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.xc.xkhl.activity.DeviceList;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.SearchDevice;
import com.fw.xc.xkhl.activity.UserListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestBase {

    /**
     * Kept as controllers so tests can pause and resume Main and DeviceList.
     */
    private ActivityController<Main> main;
    private ActivityController<DeviceList> listScreen;

    @Test
    public void deviceListFiltersPicksTogglesCareAndRefreshes() {
        DeviceList list = openDeviceList();
        // Each filter label carries its count from the fetched list: 3 in all, split into 2 online
        // and 1 offline, with 1 cared for.
        assertEquals(list.getString(R.string.top_tab_all) + "(3)", text(list, R.id.radio_all));
        assertEquals(list.getString(R.string.top_tab_online) + "(2)", text(list, R.id.radio_online));
        assertEquals(list.getString(R.string.top_tab_offline) + "(1)", text(list, R.id.radio_offline));
        assertEquals(list.getString(R.string.top_tab_care) + "(1)", text(list, R.id.radio_care));
        ((RadioButton) list.findViewById(R.id.radio_offline)).setChecked(true);
        // With the offline filter checked, only Bus BSJ remains.
        assertEquals(1, rows(list, R.id.deviceListView).getCount());
        assertEquals(0, position(rows(list, R.id.deviceListView), "Bus BSJ"));
        ((RadioButton) list.findViewById(R.id.radio_all)).setChecked(true);

        // Moving Main off tab 0 first shows that picking a device is what brings Main back to tab
        // 0.
        main.get().getTabHost().setCurrentTab(1);
        tapRow(rows(list, R.id.deviceListView), "Van K5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, AppSettings.getInstance(list).getSelectedDevice());
        assertEquals(0, main.get().getTabHost().getCurrentTab());

        ListView devices = rows(list, R.id.deviceListView);
        // Tapping Van K5's care icon sends Care=1, raises the care count from 1 to 2 and shows the
        // success toast.
        row(devices, "Van K5").findViewById(R.id.careImageView).performClick();
        waitFor(() -> text(list, R.id.radio_care).endsWith("(2)"));
        assertEquals("1", server.lastParams("UpdateDeviceCare").get("Care"));
        assertEquals(list.getString(R.string.add_care_success), ShadowToast.getTextOfLatestToast());

        JSONArray cached = Application.getDeviceListJson();
        list.findViewById(R.id.refresh).performClick();
        // Refresh counts as done once the cache holds a different object, since the test compares
        // references rather than contents.
        waitFor(() -> Application.getDeviceListJson() != cached);
    }

    @Test
    public void searchFindsCachedDevicesByNameOrImeiAndPicksOne() {
        DeviceList list = openDeviceList();
        main.get().getTabHost().setCurrentTab(1);
        list.findViewById(R.id.search).performClick();
        // Main stays paused while the search screen is on top, then resumes after search finishes,
        // which is when it shows the pick.
        main.pause();
        SearchDevice search = open(nextStarted());
        ((EditText) search.findViewById(R.id.searchInput)).setText("358899051234563");
        search.findViewById(R.id.searchBtn).performClick();
        ListView found = rows(search, R.id.deviceList);
        assertEquals(1, found.getCount());
        assertEquals(0, position(found, "Bus BSJ"));
        ((EditText) search.findViewById(R.id.searchInput)).setText("Truck");
        search.findViewById(R.id.searchBtn).performClick();
        // Picking Truck 01 closes search and stores device 101 and model 71 as the selection.
        tapRow(found, "Truck 01");
        assertTrue(search.isFinishing());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.get().getTabHost().getCurrentTab());
        assertEquals(101, AppSettings.getInstance(search).getSelectedDevice());
        assertEquals(71, AppSettings.getInstance(search).getSelectedDeviceModel());
    }

    @Test
    public void userListExpandsCollapsesAndSwitchesTheListedUser() {
        DeviceList list = openDeviceList();
        list.findViewById(R.id.user).performClick();
        UserListActivity users = open(nextStarted());
        ListView rows = rows(users, R.id.userList);
        // The user tree first shows two rows; tapping Demo Logistics collapses it to one, and
        // tapping again expands it back to two.
        waitFor(() -> rows.getCount() == 2);
        tapRow(rows, "Demo Logistics");
        assertEquals(1, rows.getCount());
        tapRow(rows, "Demo Logistics");
        waitFor(() -> rows.getCount() == 2);

        int branch = position(rows, "Demo Branch");
        // A long press on Demo Branch switches to that user and closes the list; the view argument
        // is null because the listener is called directly.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, branch, branch);
        assertTrue(users.isFinishing());
        // Resuming DeviceList reloads it for user ID 2, which owns one device.
        listScreen.pause().resume();
        waitFor(() -> rows(list, R.id.deviceListView).getCount() == 1);
        assertEquals("2", server.lastParams("GetDeviceList").get("ID"));
    }

    /** Logs in as demo, opens Main and its device-list tab, and waits for the list the tab fetches. */
    private DeviceList openDeviceList() {
        main = Robolectric.buildActivity(Main.class, logInAsUser(2, "demo", "123456")).setup();
        // The current cache is captured before DeviceList is built, so waitFor detects the new
        // list its fetch stores.
        JSONArray cached = Application.getDeviceListJson();
        listScreen = Robolectric.buildActivity(DeviceList.class, tab(main.get(), "tab_list")).setup();
        waitFor(() -> Application.getDeviceListJson() != cached);
        return listScreen.get();
    }

    static ListView rows(android.app.Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The position of the row showing the text. */
    static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches text that contains the query, ignoring case, so the first
            // row whose text merely includes the query wins, for example "Truck" finding Truck 01.
            list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static View row(ListView list, String text) {
        // Builds a fresh view for the row, not the child currently on screen.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    static void tapRow(ListView list, String text) {
        int i = position(list, text);
        list.performItemClick(row(list, text), i, i);
    }
}
