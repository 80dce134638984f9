/*
 * Exercises the geofence list and the editors for the three maps as the demo user, with the
 * platform served by the test server. openZones logs in with a map type and opens the list from
 * More. openEditor opens an editor intent and waits for the device's marker. The view helpers pick
 * either the Baidu editor's own ids or the ids that the Google and AMap editors share. platform
 * sends calls the way another client would, so the server's fences change without the screen
 * taking part. The four arrays at the top are read together by index: entry i gives a map type,
 * the editor it opens, the MapType it sends and the save error it shows.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fw.gps.model.RingView;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.activity.DeviceZone;
import com.fw.xc.xkhl.activity.DeviceZonePoint;
import com.fw.xc.xkhl.activity.DeviceZonePointA;
import com.fw.xc.xkhl.activity.DeviceZonePointG;
import com.fw.xc.xkhl.activity.More;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The geofence list and its editor on the three maps (Baidu 2, Google 1, AMap 3). */
public class GeofenceTest extends AppTestBase {

    private static final int[] MAP_TYPES = {2, 1, 3};
    private static final Class<?>[] EDITORS = {DeviceZonePoint.class, DeviceZonePointG.class, DeviceZonePointA.class};
    private static final String[] MAP_PARAM = {"Baidu", "Google", "Google"};
    private static final int[] SAVE_ERROR = {R.string.save_error, R.string.savefailed, R.string.failed_create_geofence};

    @Before
    public void phoneStandsNearTheDevice() {
        // This GPS fix is set as the phone's last known location before every test; the new-fence
        // test expects each centre to fall between this point and the device.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.925);
        fix.setLongitude(116.44);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void listShowsTheFencesAndDeletesOne() {
        DeviceZone zone = openZones(2);
        ListView list = zone.findViewById(R.id.list_view);
        // rowText joins the name, latitude, longitude and radius with single spaces.
        assertEquals("Depot 39.9087 116.3975 500", rowText(list, 0));

        // The long-click listener is called directly with row 0's view and position, as a long
        // press would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The second item of the menu that the long press opens brings up a confirmation, and its
        // positive button carries out the delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> zone.getString(R.string.delete_zone_success).equals(ShadowToast.getTextOfLatestToast()));
        // 7001 is the server's id for the Depot fence that the list showed.
        assertEquals("7001", server.lastParams("DelGeofence").get("GeofenceID"));
        // the last fence gone, the list is empty and the editor opens to add one
        Intent add = waitForStarted();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(DeviceZonePoint.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("New", false));
    }

    @Test
    public void longPressHighlightsThePressedRowOfAScrolledList() {
        // fences added from another phone, more than the screen holds
        for (int k = 1; k <= 15; k++) {
            // Fifteen new fences plus Depot make sixteen rows, at positions 0 to 15, which is more
            // than the screen holds; a GeofenceID of 0 asks for a new fence.
            platform("SaveGeofence", "GeofenceID", 0, "DeviceID", 101, "GeofenceName", "Gate " + k, "Lat", "39.92", "Lng", "116.42",
                    "Radius", "300");
        }
        DeviceZone zone = openZones(2);
        ListView list = zone.findViewById(R.id.list_view);
        // Scrolling to the last row moves the first visible position past 0, so list children no
        // longer line up with adapter positions.
        list.setSelection(15);
        settle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // ListView keeps child views only for visible rows, so position 15 is child 15 minus the
        // first visible position; with row 5 first visible, that is child 10.
        View row = list.getChildAt(15 - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 15, 15);
        // The highlight must land on the view of the row that was pressed, read back as an
        // rgb(255, 117, 0) colour drawable.
        assertEquals(Color.rgb(255, 117, 0), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void newFenceIsSavedOnEachMapAndListed() {
        // There is one pass per map, and fences saved in earlier passes stay on the server, so the
        // list grows from pass to pass.
        for (int i = 0; i < 3; i++) {
            DeviceZone zone = openZones(MAP_TYPES[i]);
            zone.findViewById(R.id.add_zone_button).performClick();
            Intent add = nextStarted();
            assertEquals(EDITORS[i].getName(), add.getComponent().getClassName());
            Activity editor = openEditor(add);

            // A save with an empty name must send nothing, so the recorded last SaveGeofence call
            // is still the same object afterwards.
            Map<String, String> before = server.lastParams("SaveGeofence");
            save(editor);
            assertEquals(zone.getString(R.string.please_input_map_name), ShadowToast.getTextOfLatestToast());
            assertSame(before, server.lastParams("SaveGeofence"));

            name(editor).setText("Gate " + i);
            // One plus step raises the default 500 m to 600 m, which the new row later shows.
            plus(editor);
            save(editor);
            waitFor(editor::isFinishing);
            // centred where the map was fitted: between the phone and the device's last fix
            Map<String, String> sent = server.lastParams("SaveGeofence");
            // A tolerance of 1e-3 degree is roughly 110 m of latitude.
            assertEquals(39.9295, Double.parseDouble(sent.get("Lat")), 1e-3);
            assertEquals(116.4475, Double.parseDouble(sent.get("Lng")), 1e-3);
            // A GeofenceID of 0 marks the fence as new.
            assertEquals("0", sent.get("GeofenceID"));

            ListView list = zone.findViewById(R.id.list_view);
            // Robolectric does not hand the editor's result back by itself, so the test delivers
            // it to the list screen and then waits for the list to reload.
            shadowOf(zone).receiveResult(add, shadowOf(editor).getResultCode(), null);
            // The list holds Depot plus one fence per pass so far: pass 0 expects 2 rows and pass
            // 2 expects 4, with the newest one last.
            int rows = i + 2;
            waitFor(() -> list.getCount() == rows);
            // The coordinates come from the map fitting, so only their leading digits are matched.
            assertTrue(rowText(list, rows - 1).matches("Gate " + i + " 39\\.9\\d* 116\\.4\\d* 600"));
        }
    }

    @Test
    public void radiusStepsBetween100And5000MetresAndSizesTheRing() {
        for (int i = 0; i < 3; i++) {
            DeviceZone zone = openZones(MAP_TYPES[i]);
            zone.findViewById(R.id.add_zone_button).performClick();
            Activity editor = openEditor(nextStarted());
            // A new fence starts at 500 m.
            assertEquals("Radius: 500 m", label(editor));
            assertRing(editor, 500);

            // Steps are 100 m, so four presses reach 100 m and the fifth press checks that 100 m
            // is the floor.
            for (int k = 0; k < 5; k++) {
                minus(editor);
            }
            assertEquals("Radius: 100 m", label(editor));
            assertRing(editor, 100);

            // Even from the seek bar's maximum, a plus press shows 5000 m, the upper bound.
            SeekBar seekBar = (SeekBar) view(editor, R.id.activity_device_zone_point_radius_seekbar, R.id.seekBar);
            seekBar.setProgress(seekBar.getMax());
            plus(editor);
            assertEquals("Radius: 5000 m", label(editor));
        }
    }

    @Test
    public void editSendsTheFenceAndStaysOpenWhenTheServerRefuses() {
        for (int i = 0; i < 3; i++) {
            DeviceZone zone = openZones(MAP_TYPES[i]);
            ListView list = zone.findViewById(R.id.list_view);
            // Tapping row 0 edits Depot; the intent's id extra is the fence's id, and it must come
            // back as GeofenceID.
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent edit = nextStarted();
            Activity editor = openEditor(edit);
            assertEquals("Depot", name(editor).getText().toString());
            assertEquals("Radius: 500 m", label(editor));
            assertRing(editor, 500);

            // The spaces around the typed name are trimmed before sending, so the server receives
            // Depot followed by the pass number.
            name(editor).setText("  Depot " + i + " ");
            plus(editor);
            save(editor);
            waitFor(editor::isFinishing);
            // The parameters are copied so that Lat and Lng can be removed and checked with a
            // tolerance, leaving the rest for an exact map compare; Radius is sent as 600.0, while
            // the list shows 600.
            Map<String, String> sent = new HashMap<>(server.lastParams("SaveGeofence"));
            assertEquals(39.9087, Double.parseDouble(sent.remove("Lat")), 1e-4);
            assertEquals(116.3975, Double.parseDouble(sent.remove("Lng")), 1e-4);
            Map<String, String> expected = new HashMap<>();
            expected.put("UserID", "1");
            expected.put("DeviceID", "101");
            expected.put("GeofenceID", String.valueOf(edit.getIntExtra("id", 0)));
            expected.put("GeofenceName", "Depot " + i);
            expected.put("Remark", "");
            expected.put("Radius", "600.0");
            expected.put("MapType", MAP_PARAM[i]);
            assertEquals(expected, sent);
            shadowOf(zone).receiveResult(edit, shadowOf(editor).getResultCode(), null);
            // The trailing space is rowText's separator before the latitude, so the old row, whose
            // name is just Depot, cannot pass the wait.
            String name = "Depot " + i + " ";
            waitFor(() -> rowText(list, 0).startsWith(name));
            assertTrue(rowText(list, 0), rowText(list, 0).matches(name + "39\\.908\\d* 116\\.397\\d* 600"));

            // the fence is deleted from another phone before the next save: the server refuses it
            list.performItemClick(list.getChildAt(0), 0, 0);
            Activity stale = openEditor(nextStarted());
            // Deleting the fence through platform leaves the open editor pointing at a fence the
            // server no longer has.
            platform("DelGeofence", "GeofenceID", edit.getIntExtra("id", 0), "DeviceID", 101);
            save(stale);
            String error = zone.getString(SAVE_ERROR[i]);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // On refusal, the editor shows its map's save-error toast and stays open.
            assertFalse(stale.isFinishing());
            // A Depot fence is put back, so the next pass finds it as row 0 again.
            platform("SaveGeofence", "GeofenceID", 0, "DeviceID", 101, "GeofenceName", "Depot", "Lat", "39.9087", "Lng", "116.3975",
                    "Radius", "500");
        }
    }

    /** Logs in as demo with the map type and opens the geofence list from More's row, its rows loaded. */
    private DeviceZone openZones(int mapType) {
        logInAsUser(mapType, "demo", "123456");
        More more = open(More.class);
        ListView menu = more.findViewById(R.id.more_listview);
        for (int k = 0; k < menu.getAdapter().getCount(); k++) {
            TextView label = menu.getAdapter().getView(k, null, menu).findViewById(R.id.device_menu_label);
            if (label != null && label.getText().toString().equals(more.getString(R.string.device_menu_geofence))) {
                // Every row carrying the geofence label is clicked, and no row view is passed.
                menu.performItemClick(null, k, k);
            }
        }
        DeviceZone zone = open(nextStarted());
        ListView list = zone.findViewById(R.id.list_view);
        // The wait is for at least one row, and settling afterwards lays out the children that
        // getChildAt reads.
        waitFor(() -> list.getCount() > 0);
        settle();
        return zone;
    }

    /** Opens the editor and waits for the device's marker. */
    private static Activity openEditor(Intent intent) {
        Activity editor = open(intent);
        // One marker means the device's position has been drawn and the map is ready to measure.
        waitFor(() -> markers(editor) == 1);
        settle();
        return editor;
    }

    /** Lets the screen lay out what changed. */
    private static void settle() {
        // Advances the main looper's clock by 50 ms and runs whatever falls due, which includes
        // posted layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of a list row as the list shows it. */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.name_text, R.id.lat_text, R.id.lng_text, R.id.radius_text}) {
            // A space goes only between texts, never before the first one.
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** The Baidu editor's view or the same view of the Google and AMap editors. */
    private static View view(Activity editor, int baiduId, int id) {
        // Only the Baidu editor, DeviceZonePoint, uses its own ids.
        return editor.findViewById(editor instanceof DeviceZonePoint ? baiduId : id);
    }

    private static EditText name(Activity editor) {
        return (EditText) view(editor, R.id.activity_device_zone_point_map_name_input, R.id.name);
    }

    private static String label(Activity editor) {
        return ((TextView) view(editor, R.id.activity_device_zone_point_radius_text, R.id.radius)).getText().toString();
    }

    private static void save(Activity editor) {
        view(editor, R.id.activity_device_zone_point_save_btn, R.id.btnCreate).performClick();
    }

    private static void plus(Activity editor) {
        view(editor, R.id.activity_device_zone_point_add_radius_btn, R.id.btnIncreaseRadius).performClick();
        // Running the main looper lets the new radius reach the label and the ring before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void minus(Activity editor) {
        view(editor, R.id.activity_device_zone_point_sub_radius_btn, R.id.btnDecreaseRadius).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ring is laid out as drawn, centred on the map, and spans the radius in the map's own scale. */
    private static void assertRing(Activity editor, int metres) {
        settle();
        ViewGroup container = (ViewGroup) view(editor, R.id.activity_device_zone_point_map_container, R.id.relativeLayout);
        // The ring is the container's last child, drawn over the map.
        RingView ring = (RingView) container.getChildAt(container.getChildCount() - 1);
        String screen = editor.getClass().getSimpleName();
        // The width is twice the radius truncated to an int, so a radius of 250.7 gives a width of
        // 500.
        assertEquals(screen, 2 * (int) ring.radius, ring.getWidth());
        // The ring's centre must sit within 1 px of the container's middle, which allows for
        // integer halving.
        assertEquals(screen, container.getWidth() / 2, ring.getLeft() + ring.getWidth() / 2, 1);
        View map = view(editor, R.id.activity_device_zone_point_map, R.id.map);
        Point centre = new Point(map.getWidth() / 2, map.getHeight() / 2);
        // The map's centre and the pixel one ring radius to its right are projected to map points;
        // the ground distance between them must match the radius within 3 percent, which is 15 m
        // at 500 m and 3 m at 100 m.
        double[] a = latLng(editor, centre), b = latLng(editor, new Point(centre.x + (int) Math.round(ring.radius), centre.y));
        float[] distance = new float[1];
        Location.distanceBetween(a[0], a[1], b[0], b[1], distance);
        assertEquals(screen, metres, distance[0], metres * 0.03);
    }

    /** The map point under a pixel of the editor's map. */
    private static double[] latLng(Activity editor, Point point) {
        // Each map SDK has its own LatLng type, so the coordinates are copied into a plain array.
        if (editor instanceof DeviceZonePointG) {
            com.google.android.gms.maps.model.LatLng p = googleMap(editor).getProjection().fromScreenLocation(point);
            return new double[] {p.latitude, p.longitude};
        } else if (editor instanceof DeviceZonePointA) {
            com.amap.api.maps.model.LatLng p = ((com.amap.api.maps.MapView) editor.findViewById(R.id.map)).getMap().getProjection()
                    .fromScreenLocation(point);
            return new double[] {p.latitude, p.longitude};
        }
        // Any editor that is neither Google nor AMap is read as Baidu.
        com.baidu.mapapi.model.LatLng p = baiduMap(editor).getProjection().fromScreenLocation(point);
        return new double[] {p.latitude, p.longitude};
    }

    private static int markers(Activity editor) {
        if (editor instanceof DeviceZonePointG) {
            return googleMap(editor).getMarkers().size();
        } else if (editor instanceof DeviceZonePointA) {
            return ((com.amap.api.maps.MapView) editor.findViewById(R.id.map)).getMap().getMarkers().size();
        }
        // Baidu counts all overlays, so openEditor's wait for exactly one assumes the device
        // marker is the only overlay drawn at that point.
        return baiduMap(editor).getOverlays().size();
    }

    private static com.google.android.gms.maps.GoogleMap googleMap(Activity editor) {
        return ((SupportMapFragment) ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static com.baidu.mapapi.map.BaiduMap baiduMap(Activity editor) {
        return ((com.baidu.mapapi.map.MapView) editor.findViewById(R.id.activity_device_zone_point_map)).getMap();
    }

    /** A call another client of the platform makes, with name/value pairs. */
    private static void platform(String method, Object... params) {
        // Names sit at even indexes, each followed by its value, so params must come in pairs.
        HashMap<String, Object> map = new HashMap<>();
        for (int k = 0; k < params.length; k += 2) {
            map.put((String) params[k], params[k + 1]);
        }
        String[] reply = new String[1];
        // The request is built and sent apart from any screen, so the server's data changes
        // without the app under test knowing.
        ApiRequest request = new ApiRequest(RuntimeEnvironment.getApplication(), 9, false, method);
        // The listener stores the reply body, and the wait ends when any reply comes, whatever it
        // says.
        request.setResponseListener((name, id, content) -> reply[0] = content);
        request.execute(map);
        waitFor(() -> reply[0] != null);
    }
}
