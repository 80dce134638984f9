/*
 * Tests the track playback screens for all three maps, the stop report, and how playback derives
 * stops and mileage from the fixes. Each pass logs in or sets the selected device, opens a screen
 * and wraps it in Track. Track finds the seek bar, speed bar, play box, satellite box and share
 * button by that map's ids. It reads the map through call's reflection, because the Baidu, Google
 * and AMap objects share method names but no common type. Polls wait for server replies and
 * playback ticks to reach the map, and tap, ok and seek run the main looper after each action so
 * the screen has handled it.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.DeviceHistory;
import com.fw.xc.xkhl.activity.Parking;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Track history in the three map variants, the stop report, and the playback's stop and mileage rules. */
public class HistoryTest extends AppTestBase {

    private static final int[] MAP_TYPES = {2, 1, 3};

    @Test
    public void playsYesterdaysTrackBackInEachMapVariant() {
        // The day is formatted the same way as the request's StartTime and EndTime.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday().getTime());
        for (int mapType : MAP_TYPES) {
            logInAsUser(mapType, "demo", "123456");
            // Home's history item starts the chooser with no extras.
            DeviceHistory chooser = open(DeviceHistory.class);
            // The refusal is checked only on the Baidu pass, which comes first.
            if (mapType == 2) {
                // A start after the end is refused; the time picker follows the date picker.
                tap(chooser, R.id.customRadio);
                // The start date is moved to tomorrow while the end keeps its default, and OK
                // confirms the time picker that follows.
                pickTomorrow(chooser, R.id.startTimeEdit);
                ok(ShadowDialog.getLatestDialog());
                tap(chooser, R.id.searchButton);
                assertEquals(chooser.getString(R.string.waring_start_time_is_after_end), ShadowToast.getTextOfLatestToast());
                // A refused search starts no screen.
                assertNull(nextStarted());
            }
            tap(chooser, R.id.yesterdayRadio);
            tap(chooser, R.id.searchButton);
            // Track opens the playback screen that the search started.
            Track track = new Track(mapType, nextStarted());
            // Ten fixes but the base-station one of 10:45.
            waitFor(() -> track.route() == 9);
            // Nine fixes give seek positions 0 to 8.
            assertEquals(8, track.seek.getMax());
            assertEquals(day + " 00:00:00", server.lastParams("GetDevicesHistory2018").get("StartTime"));
            assertEquals(day + " 23:59:59", server.lastParams("GetDevicesHistory2018").get("EndTime"));

            // The stop at 08:45 gets its marker, with the stay until 10:15 in its bubble.
            track.seek(5);
            // At position 5, the car sits exactly on that fix's latitude, and 3.73km is the
            // mileage shown up to it.
            assertEquals(39.9332, track.carLatitude(), 1e-9);
            assertTrue(track.info().contains("3.73km"));
            String stop = track.click(track.marker("Midd5"));
            assertTrue(stop.contains("08:45:00") && stop.contains("10:15:00") && stop.contains("1h30min"));
            // The track's start marker is titled 0 on Baidu, while on the other maps its title
            // starts with ##.
            assertTrue(track.click(track.marker(mapType == 2 ? "0" : "##")).contains(day + " 07:00:00"));
            assertTrue(track.click(track.car()).contains(day + " 08:45:00"));
            // The car moves: the map gets no second car.
            long cars = track.cars();
            track.seek(6);
            track.seek(7);
            assertEquals(cars, track.cars());

            // Fast play runs to the end and stops; play again starts over.
            track.speed.setProgress(track.speed.getMax());
            // ids[2] is the play box.
            tap(track.screen, track.ids[2]);
            waitFor(() -> !track.play.isChecked());
            // Playback ends on the last position and unchecks play.
            assertEquals(track.seek.getMax(), track.seek.getProgress());
            // Checking play again restarts at position 0, the first fix's latitude; the click
            // after that stops playback before the slow run.
            track.play.performClick();
            assertEquals(0, track.seek.getProgress());
            assertEquals(39.9087, track.carLatitude(), 1e-9);
            track.play.performClick();

            // Slow play: Baidu and AMap move a quarter of the way per tick, Google waits longer per fix.
            track.speed.setProgress(0);
            // The slow run starts from position 2.
            track.seek(2);
            tap(track.screen, track.ids[2]);
            if (mapType == 1) {
                // On Google, the step from position 3 to 4 must take more than a second.
                waitFor(() -> track.seek.getProgress() == 3);
                long start = System.currentTimeMillis();
                waitFor(() -> track.seek.getProgress() == 4);
                assertTrue(System.currentTimeMillis() - start > 1000);
            } else {
                // On the other maps, the car must sit strictly between these latitudes while the
                // seek bar still reads 2, which shows it moved part of the way to the next fix.
                waitFor(() -> track.carLatitude() > 39.9120 && track.carLatitude() < 39.9185);
                assertEquals(2, track.seek.getProgress());
            }
            // A second tap on the play box stops the slow run.
            tap(track.screen, track.ids[2]);

            // ids[3] is the satellite box; after it is tapped, the map reports type 2.
            tap(track.screen, track.ids[3]);
            assertEquals(2, (int) (Integer) call(track.map(), "getMapType"));

            // Share for 1 hour: the link comes back in a share sheet; then (Baidu, AMap) every link is cleared.
            tap(track.screen, track.ids[4]);
            // Google offers a list whose first item is chosen; the others show a dialog with a
            // radio button and an OK button, each with map-specific ids.
            if (mapType == 1) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(mapType == 2 ? R.id.filter_genre1 : R.id.rb1).performClick();
                dialog.findViewById(mapType == 2 ? R.id.filter_ok : R.id.ok).performClick();
            }
            Intent[] sheet = new Intent[1];
            // The share sheet is a chooser that wraps the actual share intent in EXTRA_INTENT.
            waitFor(() -> (sheet[0] = nextStarted()) != null);
            Intent share = sheet[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Truck 01") && share.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));
            // Term 1 records the one-hour share.
            assertEquals("1", server.lastParams("SaveShareURL").get("Term"));
            if (mapType != 1) {
                tap(track.screen, track.ids[4]);
                // Cancel-sharing in the same dialog, confirmed by the alert's positive button,
                // clears every link and shows a map-specific toast.
                ShadowDialog.getLatestDialog().findViewById(mapType == 2 ? R.id.filter_cancel_sharing : R.id.clearS).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                String cleared = track.screen.getString(mapType == 2 ? R.string.cancel_sharing_success : R.string.rs);
                waitFor(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void listsYesterdaysStops() {
        logInAsUser(2, "demo", "123456");
        // Home's stops item starts Parking with no extras.
        Parking parking = open(Parking.class);
        // Choosing the custom range lets the start date be set to tomorrow.
        tap(parking, R.id.customRadio);
        pickTomorrow(parking, R.id.startDateEdit);
        tap(parking, R.id.searchButton);
        assertEquals(parking.getString(R.string.startDateAfterEndDate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused search sends no report request, so no GetStopReport call is recorded.
        assertNull(server.lastParams("GetStopReport"));

        tap(parking, R.id.yesterdayRadio);
        tap(parking, R.id.searchButton);
        // The report opens only after the server replies, so the test waits for it to start.
        Activity report = open(waitForStarted());
        // The stop report takes dates with slashes, unlike the dashes in the history request.
        String day = new SimpleDateFormat("yyyy/MM/dd").format(yesterday().getTime());
        assertEquals(day, server.lastParams("GetStopReport").get("StartDates"));
        ListView list = report.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        String first = MonitoringTest.text(list.getAdapter().getView(0, null, list));
        // The first stop runs from 07:00 to 08:00, shown as 1h0min.
        assertTrue(first.contains("07:00:00") && first.contains("08:00:00") && first.contains("1h0min") && first.contains("Tiananmen"));
        String second = MonitoringTest.text(list.getAdapter().getView(1, null, list));
        assertTrue(second.contains("08:45:00") && second.contains("10:30:00") && second.contains("1h45min") && second.contains("Dongzhimen"));
    }

    /**
     * A fix followed by more than 10 minutes without one is a stop: its marker's bubble gives the stay
     * until the next fix in days, hours and minutes; the mileage adds up the distances between fixes.
     */
    @Test
    public void stopsAndMileageFollowTheFixes() throws Exception {
        // Template for one fix with latitude, speed and time; the longitude is fixed at 116.4, so
        // every distance comes from latitude alone.
        String fix = "{\"lat\": %s, \"lng\": 116.4, \"speed\": %s, \"time\": \"%s\"}";
        // The five fixes are at 10:00, 10:10 at the same place, 10:21, the next day's 11:26 and
        // 12:30.
        restartServer("{\"day\": \"2024-05-01\", \"devices\": [{\"id\": 101, \"positions\": ["
                + String.join(",", String.format(fix, "39.9", 0, "10:00:00"), String.format(fix, "39.9", 0, "10:10:00"),
                String.format(fix, "39.905", 30, "10:21:00"), String.format(fix, "39.915", 0, "2024-05-02 11:26:00"),
                String.format(fix, "39.915", 20, "2024-05-02 12:30:00")) + "]}]}");
        // The playback screens are opened directly, so the device comes from the selected-device
        // settings.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(101);
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSelectedDeviceName("Truck 01");
        for (int mapType : MAP_TYPES) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                    mapType == 2 ? com.fw.xc.xkhl.activity.DeviceHistoryView.class
                            : mapType == 1 ? com.fw.xc.xkhl.activity.DeviceHistoryViewG.class : com.fw.xc.xkhl.activity.DeviceHistoryViewA.class);
            intent.putExtra("start", "2024-05-01 00:00:00").putExtra("end", "2024-05-02 23:59:59").putExtra("showlbs", 0);
            Track track = new Track(mapType, intent);
            // All five fixes must be on the route line.
            waitFor(() -> track.route() == 5);
            track.seek(0);
            // At the first fix the mileage is 0.00m; 21min equals the span from 10:00 to 10:21,
            // the first fix at a new place.
            assertTrue(track.info().contains("0.00m") && track.info().contains("21min"));
            track.seek(1);
            track.seek(2);
            // Moving 0.005 degree of latitude, from 39.9 to 39.905, covers about 556.6 m.
            assertTrue(track.info().contains("556.60m"));
            track.seek(3);
            // Adding the step from 39.905 to 39.915, about 1113 m, gives roughly 1670 m, shown as
            // 1.67km; 1h4min is the span from 11:26 to 12:30.
            assertTrue(track.info().contains("1.67km") && track.info().contains("1h4min"));
            track.seek(4);
            // Ten minutes exactly is no stop.
            assertNull(track.marker("Midd0"));
            // The gap from 10:10 to 10:21 is 11 minutes, over the 10-minute limit, so fix 1 is a
            // stop.
            String stop = track.click(track.marker("Midd1"));
            assertTrue(stop.contains("10:10:00") && stop.contains("10:21:00") && stop.contains("11min"));
            stop = track.click(track.marker("Midd2"));
            // The gap from 10:21 to the next day's 11:26 is 25 h 5 min, shown as 1d1h5min.
            assertTrue(stop.contains("10:21:00") && stop.contains("11:26:00") && stop.contains("1d1h5min"));
            // The last stop lasts from 11:26 to 12:30.
            assertTrue(track.click(track.marker("Midd3")).contains("1h4min"));
        }
    }

    /** Before a track has come (here the platform is out of reach), dragging the seek bar shows nothing. */
    @Test
    public void seekingBeforeTheTrackComes() {
        // With the server stopped, the track never arrives.
        server.stop();
        for (int mapType : MAP_TYPES) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                    mapType == 2 ? com.fw.xc.xkhl.activity.DeviceHistoryView.class
                            : mapType == 1 ? com.fw.xc.xkhl.activity.DeviceHistoryViewG.class : com.fw.xc.xkhl.activity.DeviceHistoryViewA.class);
            Track track = new Track(mapType, intent);
            // Seeking with no fixes loaded must leave the map without a car.
            track.seek(3);
            assertNull(track.car());
        }
    }

    private static Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the first day of a month gives the
        // previous month's last day.
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    /** Taps a date field and picks tomorrow in the date picker it opens. */
    private static void pickTomorrow(Activity screen, int field) {
        tap(screen, field);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in both Calendar and DatePickerDialog, so the value passes through
        // unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        // Running the main looper lets the screen finish handling the click before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a public method by name on a map stand-in or its marker; the three map SDKs share these names. */
    static Object call(Object target, String name, Object... args) {
        try {
            // getMethods includes inherited public methods; the first one whose name and argument
            // count match is invoked.
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including exceptions the invoked method throws, become
            // assertion errors.
            throw new AssertionError(e);
        }
        // When no method has that name and argument count, the test fails and names the method.
        throw new AssertionError(name);
    }

    /** One playback screen, whichever map it uses. */
    private class Track {
        final int mapType;
        final Activity screen;
        // Seek bar, speed bar, play box, satellite box, share button.
        final int[] ids;
        final SeekBar seek, speed;
        final CheckBox play;

        Track(int mapType, Intent intent) {
            this.mapType = mapType;
            screen = open(intent);
            // Each map's layout has its own ids, listed in the same order for seek, speed, play,
            // satellite and share.
            ids = mapType == 2 ? new int[] {R.id.device_route_seekbar, R.id.device_route_speed_seekbar, R.id.device_route_play_box, R.id.device_route_map_type_button, R.id.device_track_filter_button}
                    : mapType == 1 ? new int[] {R.id.avl_progress_seekbar, R.id.seek_bar_speed, R.id.cb_play, R.id.toggleSatellite, R.id.page_title_share}
                    : new int[] {R.id.sbProgress, R.id.sbSpeed, R.id.chkAuto, R.id.chkWeixing, R.id.ibtnShare};
            seek = screen.findViewById(ids[0]);
            speed = screen.findViewById(ids[1]);
            play = screen.findViewById(ids[2]);
        }

        Object map() {
            if (mapType == 2) {
                return ((com.baidu.mapapi.map.MapView) screen.findViewById(R.id.device_route_map)).getMap();
            }
            return mapType == 1 ? ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                    : ((com.amap.api.maps.MapView) screen.findViewById(R.id.devicemap)).getMap();
        }

        List<Object> markers() {
            List<Object> markers = new ArrayList<>();
            // Baidu returns every overlay mixed together, so only its Marker objects are kept; the
            // other maps return markers only.
            for (Object item : (List<?>) call(map(), mapType == 2 ? "getOverlays" : "getMarkers")) {
                if (mapType != 2 || item instanceof com.baidu.mapapi.map.Marker) {
                    markers.add(item);
                }
            }
            return markers;
        }

        /** The number of fixes the route line goes through. */
        int route() {
            // The first polyline's point count is taken, and 0 when no line is drawn yet, which
            // lets the waits poll until the route appears.
            for (Object item : (List<?>) call(map(), mapType == 2 ? "getOverlays" : "getPolylines")) {
                if (mapType != 2 || item instanceof com.baidu.mapapi.map.Polyline) {
                    return ((List<?>) call(item, "getPoints")).size();
                }
            }
            return 0;
        }

        void seek(int index) {
            seek.setProgress(index);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Object marker(String title) {
            for (Object marker : markers()) {
                String shown = (String) call(marker, "getTitle");
                // An argument of ## matches any title starting with ##; any other title must match
                // exactly, and markers without a title are skipped.
                if (shown != null && (shown.equals(title) || title.equals("##") && shown.startsWith("##"))) {
                    return marker;
                }
            }
            return null;
        }

        /** The moving car: the last visible marker that marks neither a stop nor an end of the track. */
        Object car() {
            Object car = null;
            for (Object marker : markers()) {
                String title = (String) call(marker, "getTitle");
                // Each qualifying marker replaces the one before, so the last visible match wins,
                // and the result is null when none qualifies.
                car = (Boolean) call(marker, "isVisible") && !title.startsWith("Midd") && !title.startsWith("##") ? marker : car;
            }
            return car;
        }

        /** The number of markers that mark neither a stop nor an end of the track (Baidu's ends carry numbers, so they count). */
        long cars() {
            return markers().stream().filter(marker -> !((String) call(marker, "getTitle")).matches("Midd.*|##.*")).count();
        }

        double carLatitude() {
            Object position = call(car(), "getPosition");
            try {
                // Each SDK's LatLng has a public latitude field, which is read by reflection.
                return position.getClass().getField("latitude").getDouble(position);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /** Taps the marker and returns the texts of the bubble it opens. */
        String click(Object marker) {
            // Baidu and the other maps name their marker-click method differently.
            call(map(), mapType == 2 ? "performMarkerClick" : "clickMarker", marker);
            shadowOf(Looper.getMainLooper()).idle();
            // Baidu's bubble is the view of its first info window, while the other maps hand over
            // their current info window view.
            View bubble = mapType == 2 ? (View) call(((List<?>) call(map(), "getAllInfoWindows")).get(0), "getView") : (View) call(map(), "getInfoWindowView");
            return MonitoringTest.text(bubble);
        }

        /** The text of the point shown: the bottom line (Baidu, AMap) or the car's bubble (Google). */
        String info() {
            return mapType == 1 ? (String) call(car(), "getTitle")
                    : ((TextView) screen.findViewById(mapType == 2 ? R.id.route_info_text : R.id.info_text)).getText().toString();
        }
    }
}
