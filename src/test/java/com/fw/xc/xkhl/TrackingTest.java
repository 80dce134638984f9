/*
 * Robolectric tests of the live tracking screens under the zh-rCN qualifier. openTracking and
 * openByPlate bring up DeviceTracking, DeviceTrackingG or DeviceTrackingA for map type 2, 1 or 3,
 * with the phone's fix at PHONE, and the tests compare the device marker, camera target and labels
 * against DEVICE and the requests the server recorded. marker, camera and the map getters choose
 * the map API from the activity's class, so one test body runs on all three. The screens keep a
 * once-a-second refresh running, so each screen is paused before the next one opens, and tests
 * that loop call startServer at the start of each pass.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.DeviceHistory;
import com.fw.xc.xkhl.activity.DeviceMessage;
import com.fw.xc.xkhl.activity.DeviceTrackingA;
import com.fw.xc.xkhl.activity.DeviceTrackingG;
import com.fw.xc.xkhl.activity.Loading;
import com.fw.xc.xkhl.activity.Main;
import com.fw.xc.xkhl.activity.PanoView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Live tracking of the selected device on the three maps, its street view, and the command,
 * drawer and session-expiry branches. In a Chinese locale the screens ask the platform for the
 * address.
 */
@Config(qualifiers = "zh-rCN")
public class TrackingTest extends AppTestBase {

    /**
     * Strings in the "lat,lng" form that marker() and camera() build from doubles, so comparisons
     * with them are exact string matches.
     */
    private static final String DEVICE = "39.934,116.455";
    private static final String PHONE = "39.9087,116.3975";

    // Baidu and Google, then AMap: address, countdown, distance, warning, countdown button,
    // locate device, locate phone, fit both, street view, and the status label of status 1.
    private static final int[][] IDS = {
            {R.id.address, R.id.countdown, R.id.distance, R.id.warn_text, R.id.refresh_countdown,
                    R.id.locate_button, R.id.my_location_button, R.id.zoom_button, R.id.street_view_button, R.string.fencein},
            {R.id.txt_device_real_time, R.id.txt_time, R.id.txt_dist, R.id.text_warning, R.id.btn_refresh,
                    R.id.btn_track_selected, R.id.btn_track_me, R.id.btn_track_all, R.id.btn_pano, R.string.text_stoped}};

    @Test
    public void tracksTheSelectedDeviceOnEachMap() throws Exception {
        for (int mapType : new int[] {2, 1, 3}) {
            int[] ids = IDS[mapType == 3 ? 1 : 0];
            Activity screen = openTracking(mapType);
            // The address label shows "name:address" once the platform's address has come.
            waitFor(() -> text(screen, ids[0]).equals("Truck 01:北京市朝阳区三里屯"));
            assertEquals(DEVICE, marker(screen)[0]);
            String info = marker(screen)[1];
            assertTrue(info, info.contains(screen.getString(ids[9])) && info.contains("South") && info.contains("三里屯"));
            // Google and AMap both ask for positions with MapType "Google".
            assertEquals(mapType == 2 ? "Baidu" : "Google", server.lastParams("GetTracking").get("MapType"));
            assertEquals("101", server.lastParams("GetTracking").get("DeviceID"));
            assertEquals("101", server.lastParams("GetDeviceDetail").get("DeviceID"));
            assertEquals("101", server.lastParams("GetDeviceSetInfo").get("DeviceID"));
            assertEquals("0011", server.lastParams("GetDeviceStatus").get("FilterWarn"));
            waitFor(() -> text(screen, ids[3]).endsWith(" Vibration alarm"));
            waitFor(() -> text(screen, ids[2]).endsWith(" 5km"));

            // The countdown runs down once a second and fetches again at zero.
            Map<String, String> first = server.lastParams("GetTracking");
            // The countdown reaches "05" before any second fetch, which assertSame proves; at zero
            // it fetches and starts again from "10".
            waitFor(() -> text(screen, ids[1]).equals("05"));
            assertSame(first, server.lastParams("GetTracking"));
            waitFor(() -> server.lastParams("GetTracking") != first);
            waitFor(() -> text(screen, ids[1]).equals("10"));
            Map<String, String> second = server.lastParams("GetTracking");
            // The countdown button fetches at once without waiting for zero.
            screen.findViewById(ids[4]).performClick();
            waitFor(() -> server.lastParams("GetTracking") != second);

            screen.findViewById(ids[6]).performClick();
            assertEquals(PHONE, camera(screen));
            screen.findViewById(ids[5]).performClick();
            assertEquals(DEVICE, camera(screen));
            screen.findViewById(ids[7]).performClick();
            // Fit both must land between the phone's latitude 39.9087 and the device's 39.934.
            double lat = Double.parseDouble(camera(screen).split(",")[0]);
            assertTrue(camera(screen), lat > 39.9087 && lat < 39.934);
            screen.findViewById(ids[8]).performClick();
            assertEquals(PanoView.class.getName(), nextStarted().getComponent().getClassName());
            pause(screen);
        }
    }

    /** Before the phone has a fix and any position of the device has come, fitting both leaves the map where it is. */
    @Test
    public void fittingBeforeAnyPositionKeepsTheMap() throws Exception {
        for (int mapType : new int[] {1, 3}) {
            // Each pass starts its own server, because the pass stops it below.
            startServer();
            returningUser();
            // No fix for the phone, and the server stops right after the log-in, so no device
            // position ever reaches the screen.
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            Main main = open(logInAsUser(mapType, "demo", "123456"));
            server.stop();
            Activity screen = open(tab(main, "tab_home"));
            String camera = camera(screen);
            // Entry 7 of the row is fit both.
            screen.findViewById(IDS[mapType == 3 ? 1 : 0][7]).performClick();
            assertEquals(camera, camera(screen));
            pause(screen);
        }
    }

    @Test
    public void streetViewShowsTheDevicePlace() throws Exception {
        Activity tracking = openTracking(2);
        tracking.findViewById(R.id.street_view_button).performClick();
        PanoView pano = open(nextStarted());
        PanoramaView view = pano.findViewById(R.id.pcPanorama);
        // A latitude of 0 means the panorama has no position yet.
        waitFor(() -> view.getPanoramaLatitude() != 0);
        assertEquals(DEVICE, view.getPanoramaLatitude() + "," + view.getPanoramaLongitude());
        // The panorama must face heading 180.
        assertEquals(180f, view.getPanoramaHeading(), 0);
        assertEquals(DEVICE, marker(pano)[0]);
        assertEquals("Baidu", server.lastParams("GetTracking").get("MapType"));
    }

    @Test
    public void commandsDrawerPopupAndSessionExpiry() {
        // Model 700 (plate login): its protect row sends K5CONTROL 02; the messages row opens.
        Activity screen = openByPlate(2, "京B67890", "000000");
        screen.findViewById(R.id.menu_button).performClick();
        tapRow(screen, R.string.device_protect);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.lastParams("SendCommandByAPP") != null);
        Map<String, String> command = server.lastParams("SendCommandByAPP");
        // The four values are joined into one string, so a single assert checks id, type,
        // parameter and model.
        assertEquals("102 K5CONTROL 02 700", command.get("DeviceID") + " " + command.get("CommandType") + " "
                + command.get("Paramter") + " " + command.get("Model"));
        tapRow(screen, R.string.menu_message);
        assertEquals(DeviceMessage.class.getName(), nextStarted().getComponent().getClassName());
        pause(screen);

        // Google draws the popup as a picture: a tap on its history button reaches the button.
        DeviceTrackingG google = (DeviceTrackingG) openByPlate(1, "京B67890", "000000");
        GoogleMap map = googleMap(google);
        waitFor(() -> map.getInfoWindowView() != null);
        View popup = map.getInfoWindowView();
        View button = popup.findViewById(R.id.history_button);
        Point tip = map.getProjection().toScreenLocation(map.getMarkers().get(0).getPosition());
        // The popup is centred over the marker's screen point and drawn its height plus 29 dp
        // above it; the button's half size aims at its centre: with a popup 200 wide and a button
        // 40 wide, x = tip.x - 100 + 20, plus the offsets added below.
        float x = tip.x - popup.getWidth() / 2f + button.getWidth() / 2f;
        float y = tip.y - popup.getHeight() - google.dpToPx(29) + button.getHeight() / 2f;
        // Adding each view's left and top from the button up to the popup turns the button's place
        // inside the popup into screen offsets.
        for (View view = button; view != popup; view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        View wrapper = google.findViewById(R.id.map_wrapper);
        // Down and up at the same point 50 ms apart make a tap; idling for the tap timeout lets
        // the click fire.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        assertEquals(DeviceHistory.class.getName(), nextStarted().getComponent().getClassName());
        pause(google);

        // A device whose hire has ended gets state 3001: each map logs out to the splash.
        for (int mapType : new int[] {2, 1, 3}) {
            // This plate's device gets state 3001, so each screen must finish, start Loading and
            // clear the stored consent.
            Activity expired = openByPlate(mapType, "粤E11223", "555555");
            waitFor(expired::isFinishing);
            assertEquals(Loading.class.getName(), waitForStarted().getComponent().getClassName());
            assertFalse(AppSettings.getInstance(expired).isPrivacy());
            pause(expired);
        }
    }

    /** Logs in as demo on the map type with the phone at PHONE, and opens Main's tracking tab. */
    private Activity openTracking(int mapType) throws Exception {
        startServer();
        returningUser();
        // Main's tracking tab is opened on the variant chosen by the map type.
        Main main = open(logInAsUser(mapType, "demo", "123456"));
        return open(tab(main, "tab_home"));
    }

    private Activity openByPlate(int mapType, String plate, String password) {
        // The consent and the phone fix are set before logIn, and the screen opened is the first
        // one the log-in starts.
        returningUser();
        logIn(0, mapType, plate, password);
        return open(waitForStarted());
    }

    /** A returning user: privacy terms agreed and location allowed before; the phone at PHONE. */
    private static void returningUser() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setPrivacy(true);
        // The location permissions are granted, so the screens can read the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(PHONE.split(",")[0]));
        location.setLongitude(Double.parseDouble(PHONE.split(",")[1]));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Pauses a screen, as leaving it does, which stops its once-a-second refresh thread. */
    private static void pause(Activity screen) {
        // The instrumentation's onPause is called, as leaving the screen would do.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** Taps the drawer row with the label, as a user does in the open drawer. */
    private static void tapRow(Activity screen, int label) {
        ListView list = screen.findViewById(R.id.drawer_list_view);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            // Rows without R.id.item_label are skipped; a label with no matching row fails the
            // test.
            TextView text = row.findViewById(R.id.item_label);
            if (text != null && text.getText().toString().equals(screen.getString(label))) {
                list.performItemClick(row, position, position);
                return;
            }
        }
        throw new AssertionError("no row " + screen.getString(label));
    }

    /** The device marker on the screen's map: "lat,lng" and its text. */
    private static String[] marker(Activity screen) {
        if (screen instanceof DeviceTrackingG) {
            com.google.android.gms.maps.model.Marker m = googleMap(screen).getMarkers().get(0);
            return new String[] {m.getPosition().latitude + "," + m.getPosition().longitude, m.getTitle()};
        } else if (screen instanceof DeviceTrackingA) {
            com.amap.api.maps.model.Marker m = aMap(screen).getMarkers().get(0);
            return new String[] {m.getPosition().latitude + "," + m.getPosition().longitude, m.getTitle()};
        }
        // On Baidu the first Marker among the overlays counts as the device marker, and {"", ""}
        // means none has been drawn yet.
        for (Overlay overlay : baiduMap(screen).getOverlays()) {
            if (overlay instanceof Marker) {
                Marker m = (Marker) overlay;
                return new String[] {m.getPosition().latitude + "," + m.getPosition().longitude, m.getTitle()};
            }
        }
        return new String[] {"", ""};
    }

    private static String camera(Activity screen) {
        if (screen instanceof DeviceTrackingG) {
            com.google.android.gms.maps.model.LatLng target = googleMap(screen).getCameraPosition().target;
            return target.latitude + "," + target.longitude;
        } else if (screen instanceof DeviceTrackingA) {
            com.amap.api.maps.model.LatLng target = aMap(screen).getCameraPosition().target;
            return target.latitude + "," + target.longitude;
        }
        com.baidu.mapapi.model.LatLng target = baiduMap(screen).getMapStatus().target;
        return target.latitude + "," + target.longitude;
    }

    private static BaiduMap baiduMap(Activity screen) {
        View map = screen.findViewById(R.id.map);
        // The map is read from R.id.map, or from R.id.small_map when the screen has no R.id.map
        // view.
        return ((com.baidu.mapapi.map.MapView) (map != null ? map : screen.findViewById(R.id.small_map))).getMap();
    }

    private static GoogleMap googleMap(Activity screen) {
        return ((SupportMapFragment) ((DeviceTrackingG) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static com.amap.api.maps.AMap aMap(Activity screen) {
        // The AMap screen holds its MapView at R.id.txt_map.
        return ((com.amap.api.maps.MapView) screen.findViewById(R.id.txt_map)).getMap();
    }
}
