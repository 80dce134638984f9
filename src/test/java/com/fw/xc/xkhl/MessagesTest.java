/*
 * Robolectric tests for the alarm lists, the Message tab and DeviceMessage, and for the alarm map
 * screens on each of the three map types. The lists page with a fling, reload, delete a row after
 * a long press and a confirm, and open a map carrying the row's ExceptionID. seen reads back what
 * a map screen shows (its info-window text, its centre, its map type and, on Baidu, its zoom) so
 * the assertions follow what the user sees. addAlarms rewrites the fixture data and restarts the
 * server before login, which gives the lists a second page.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.fw.xc.xkhl.activity.AlarmSet;
import com.fw.xc.xkhl.activity.DeviceMessage;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.Message;
import com.fw.xc.xkhl.activity.MsgMap;
import com.fw.xc.xkhl.activity.MsgMapA;
import com.fw.xc.xkhl.activity.MsgMapG;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestBase {

    @Test
    public void messagesTabPagesReloadsDeletesByLongPressAndOpensTheAlarmMap() throws Exception {
        // Demo owns three fixture alarms, so with 30 more the first page holds 30 rows and the
        // second adds the remaining 3, making 33.
        addAlarms(30);
        Main main = open(logInAsUser(2, "demo", "123456"));
        Message messages = open(tab(main, "tab_message"));
        ListView list = messages.findViewById(R.id.per_list);
        waitFor(() -> list.getCount() == 30);
        // The newest fixture alarm comes first, ahead of the added ones.
        assertEquals("Vibration alarm", rowText(list, 0, R.id.err_list_warn));

        // Flinging to the end asks for page 2.
        list.fling(100000);
        waitFor(() -> list.getCount() == 33);
        assertEquals("2", server.lastParams("GetWarnList").get("PageNo"));
        // Reload goes back to page 1, leaving 30 rows.
        messages.findViewById(R.id.top_reload).performClick();
        waitFor(() -> list.getCount() == 30);
        assertEquals("1", server.lastParams("GetWarnList").get("PageNo"));

        deleteFirstRow(list);
        // Row 0 is alarm 5004, so deleting it makes Low battery, 5003, the first row and the alarm
        // a tap opens.
        assertEquals("5004", server.lastParams("ClearExceptionMessageByID").get("ExceptionID"));
        assertEquals("Low battery", rowText(list, 0, R.id.err_list_warn));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent map = nextStarted();
        assertEquals(MsgMap.class.getName(), map.getComponent().getClassName());
        assertEquals(5003, map.getIntExtra("ExceptionID", 0));

        // a reload that gets no reply leaves no rows of the old list to tap
        server.stop();
        messages.findViewById(R.id.top_reload).performClick();
        waitFor(() -> messages.getString(R.string.text_weak_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void deviceMessagesListTheSelectedDevicesAlarmsAndOpenTheAlarmSettings() throws Exception {
        addAlarms(30);
        logInAsUser(2, "demo", "123456");
        DeviceMessage messages = open(DeviceMessage.class);
        ListView list = messages.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 30);
        // DeviceMessage asks for the selected device, 101.
        assertEquals("101", server.lastParams("GetWarnList").get("ID"));
        list.fling(100000);
        // 32 rows are the 30 added alarms plus device 101's two fixture alarms.
        waitFor(() -> list.getCount() == 32);

        deleteFirstRow(list);
        assertEquals("5004", server.lastParams("ClearExceptionMessageByID").get("ExceptionID"));
        // After 5004 is gone, Overspeed, 5001, leads the list.
        assertEquals("Overspeed 82 km/h", rowText(list, 0, R.id.warn_text));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(5001, nextStarted().getIntExtra("ExceptionID", 0));
        messages.findViewById(R.id.warn_btn).performClick();
        assertEquals(AlarmSet.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void alarmMapShowsWhereAndWhatOnEachMapType() {
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(39.9087);
        me.setLongitude(116.3975);
        // The phone's last known GPS position is the point the show-me button centres on.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
        for (int mapType : new int[] {2, 1, 3}) {
            Main main = open(logInAsUser(mapType, "demo", "123456"));
            ListView list = ((Activity) open(tab(main, "tab_message"))).findViewById(R.id.per_list);
            waitFor(() -> list.getCount() == 3);
            // Drains earlier started intents so the next one is the map this tap opens.
            while (nextStarted() != null) {
            }
            list.performItemClick(list.getChildAt(0), 0, 0);
            Activity screen = open(nextStarted());
            // The info window appears once the alarm's position and address have arrived.
            waitFor(() -> seen(screen)[0] != null);
            assertEquals(mapType == 1 ? MsgMapG.class : mapType == 3 ? MsgMapA.class : MsgMap.class, screen.getClass());
            assertTrue(seen(screen)[0], seen(screen)[0].startsWith("Vibration alarm\n"));
            assertTrue(seen(screen)[0], seen(screen)[0].endsWith("：Sanlitun, Chaoyang District, Beijing"));
            assertEquals("39.9365,116.4545", seen(screen)[1]);
            // The centre follows the buttons: the phone, then back to the device.
            screen.findViewById(R.id.action_pos_me).performClick();
            assertEquals("39.9087,116.3975", seen(screen)[1]);
            screen.findViewById(R.id.action_pos_device).performClick();
            assertEquals("39.9365,116.4545", seen(screen)[1]);
            if (screen instanceof MsgMap) { // the other maps zoom with their own controls
                screen.findViewById(R.id.action_zoom_out).performClick();
                // On Baidu, zooming out gives zoom level 16.0.
                assertEquals("16.0", seen(screen)[3]);
            }
            screen.findViewById(R.id.action_zoom_fit).performClick();
            // Fitting the view covers both the phone and the device, so the centre latitude lies
            // strictly between 39.9087 and 39.9365.
            double lat = Double.parseDouble(seen(screen)[1].split(",")[0]);
            assertTrue(lat > 39.9087 && lat < 39.9365);
            // Baidu toggles its map type through the traffic button and the other two through the
            // satellite button; either way the type reads 2.
            screen.findViewById(mapType == 2 ? R.id.action_traffic : R.id.fw_gps_satellitel_mode).performClick();
            assertEquals("2", seen(screen)[2]);

            ListView deviceList = ((Activity) open(DeviceMessage.class)).findViewById(R.id.list_view);
            // Device 101 has two alarms, and tapping one opens the same map class as the Message
            // tab does.
            waitFor(() -> deviceList.getCount() == 2);
            deviceList.performItemClick(deviceList.getChildAt(0), 0, 0);
            assertEquals(screen.getClass().getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void alarmScreensSayWhenThereIsNothingToShow() {
        // The branch user has no alarms: the tab shows no_result and DeviceMessage shows
        // no_warnings_msg.
        Message messages = open(tab(open(logInAsUser(2, "branch", "branch1")), "tab_message"));
        waitFor(() -> messages.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
        open(DeviceMessage.class);
        waitFor(() -> messages.getString(R.string.no_warnings_msg).equals(ShadowToast.getTextOfLatestToast()));

        // an alarm deleted since the list was loaded has no position left
        for (Class<?> type : new Class<?>[] {MsgMap.class, MsgMapG.class, MsgMapA.class}) {
            // Alarm 5999 is not in the data, so no position can be fetched for it.
            Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ExceptionID", 5999));
            // MsgMap reports this with its own message; the Google and AMap screens share another.
            int message = type == MsgMap.class ? R.string.msg_map_nogps : R.string.fw_tip_text_request_warn_location_failed;
            waitFor(() -> messages.getString(message).equals(ShadowToast.getTextOfLatestToast()));
            // with neither that position nor the phone's known, the best view leaves the map where it is
            String centre = seen(screen)[1];
            screen.findViewById(R.id.action_zoom_fit).performClick();
            assertEquals(centre, seen(screen)[1]);
        }
    }

    /** What the user sees on an alarm map: the info window's text, the centre "lat,lng", the map type (Baidu: and zoom). */
    private static String[] seen(Activity screen) {
        if (screen instanceof MsgMap) {
            // On Baidu the info text is null until a window exists; this is the only map that also
            // reports its zoom, in slot 3.
            BaiduMap map = ((com.baidu.mapapi.map.MapView) screen.findViewById(R.id.map_view)).getMap();
            return new String[] {map.getAllInfoWindows().isEmpty() ? null : text(map.getAllInfoWindows().get(0).getView(), R.id.menu_item_title_view),
                    map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude, "" + map.getMapType(), "" + map.getMapStatus().zoom};
        }
        if (screen instanceof MsgMapG) {
            GoogleMap map = ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
            return new String[] {text(map.getInfoWindowView(), R.id.title), map.getCameraPosition().target.latitude + ","
                    + map.getCameraPosition().target.longitude, "" + map.getMapType()};
        }
        com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) screen.findViewById(R.id.map_view)).getMap();
        return new String[] {text(map.getInfoWindowView(), R.id.title), map.getCameraPosition().target.latitude + ","
                + map.getCameraPosition().target.longitude, "" + map.getMapType()};
    }

    private static String rowText(ListView list, int row, int id) {
        // Idling 100 ms lets the list lay out its children before a row is read by its index on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return text(list.getChildAt(row), id);
    }

    /** Holds a finger on the first row, lets go, and confirms the delete dialog; nothing else may open. */
    private static void deleteFirstRow(ListView list) {
        int count = list.getCount();
        // Drains started intents so the null check below only sees what the long press starts.
        while (nextStarted() != null) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The press lands 50 px in from the left, halfway down the first row.
        float y = list.getChildAt(0).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Holding the press for one simulated second passes the long-press timeout before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may start, so the release must not also count as a tap on the row.
        assertNull(nextStarted());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is done once the row count drops by one.
        waitFor(() -> list.getCount() == count - 1);
    }

    /** Restarts the platform on the tests' data with more alarms of device 101, older than the others. */
    private void addAlarms(int count) throws Exception {
        String text = platformData();
        JSONObject data = new JSONObject(text.substring(text.indexOf('{')));
        JSONArray alarms = data.getJSONArray("alarms");
        for (int k = 0; k < count; k++) {
            // The new alarms get ids 6000 upward and times 06:00 to 06:29, one minute apart by k.
            alarms.put(new JSONObject().put("id", 6000 + k).put("deviceID", 101).put("time", String.format("06:%02d:00", k))
                    .put("warn", "Alarm " + k).put("lat", 39.9).put("lng", 116.4));
        }
        restartServer(data.toString());
    }
}
