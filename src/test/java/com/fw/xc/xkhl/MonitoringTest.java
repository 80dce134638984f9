/*
 * Robolectric tests, run once per map type (Baidu 2, Google 1, AMap 3) by the parameterized
 * runner, that log in, open the monitoring map from More's menu and drive it through its buttons
 * and markers. The constructor picks the row of IDS for the map type, so one test body presses the
 * matching button on every variant. The helpers markers, clickMarker, bubble, camera and
 * mapTypeShown put the three map APIs behind one shape and all read the map from the screen field.
 * openMonitoring sets that field, so it must run before any of them. serve rewrites the platform
 * data the tests are answered from, and server.lastParams shows the request that was sent.
 */
package com.fw.xc.xkhl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fw.gps.util.AppSettings;
import com.fw.xc.xkhl.activity.More;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** All devices of the account on one map, in the Baidu (2), Google (1) and AMap (3) variants. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MonitoringTest extends AppTestBase {

    /**
     * Each inner array is one constructor argument, so the runner builds the class three times,
     * Baidu first.
     */
    @Parameters(name = "map type {0}")
    public static List<Object[]> mapTypes() {
        return Arrays.asList(new Object[][] {{2}, {1}, {3}});
    }

    // Per variant: next device, fit all, my location, refresh, countdown text, satellite box.
    private static final int[][] IDS = {
            {R.id.bottom_show, R.id.btn_showall, R.id.btn_mylocation, R.id.btn_refresh, R.id.text_countdown, R.id.ck_satellite},
            {R.id.nextDevice, R.id.directions, R.id.my_location, R.id.refresh, R.id.countdown, R.id.map_type},
            {R.id.btnPreviousDevice, R.id.btnFit, R.id.btnCenter, R.id.btnRefresh, R.id.countdownText, R.id.btnChangeMapType}};

    /**
     * The variant under test, compared against 2 and 1 by every map helper below; any other value
     * is treated as AMap.
     */
    private final int mapType;
    /**
     * The IDS row of this variant, indexed as the comment above IDS lists: 0 next device, 1 fit
     * all, 2 my location, 3 refresh, 4 countdown text, 5 satellite box.
     */
    private final int[] ids;
    /**
     * Null until openMonitoring opens the map screen; every view lookup in the helpers goes
     * through it.
     */
    private Activity screen;

    public MonitoringTest(int mapType) {
        this.mapType = mapType;
        // 2 selects row 0 and 1 selects row 1, and every other value selects row 2, so mapType 3
        // gets {R.id.btnPreviousDevice, R.id.btnFit, ...}.
        this.ids = IDS[mapType == 2 ? 0 : mapType == 1 ? 1 : 2];
    }

    @Test
    public void showsEveryDeviceOfTheAccountOnOneMap() {
        // The phone fix is set before the log-in so that the map has it when it opens: my location
        // must later centre on 39.95, 116.30, and fit all must include it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.95);
        here.setLongitude(116.30);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        logInAsUser(mapType, "demo", "123456");
        openMonitoring();
        // demo's devices 101 and 102 and its sub-account's 103
        waitFor(() -> markers().size() == 3);
        // The monitor request carries the logged-in user's id, which is 1 for demo.
        assertEquals("1", server.lastParams("GetMonitorByUserID").get("UserID"));

        TextView countdown = screen.findViewById(ids[4]);
        // The first text is captured so that the wait below passes only once the countdown has
        // ticked to a different value.
        String shown = countdown.getText().toString();
        waitFor(() -> !countdown.getText().toString().equals(shown));
        assertTrue(countdown.getText().toString().matches("Refresh in \\d+ s"));
        // lastParams is compared by identity, so the wait passes once a later GetMonitorByUserID
        // request has replaced the stored map; the refresh tap has to send a fresh request.
        Map<String, String> before = server.lastParams("GetMonitorByUserID");
        tap(ids[3]);
        waitFor(() -> server.lastParams("GetMonitorByUserID") != before);

        // The second device's marker opens its bubble and selects it.
        clickMarker(markers().get(1));
        waitFor(() -> bubble().contains("Van K5"));
        AppSettings settings = AppSettings.getInstance(app);
        // Selecting a marker also stores the device id in AppSettings: 102 is the second device.
        assertEquals(102, settings.getSelectedDevice());

        // Next device wraps round to the first one and centres on it.
        tap(ids[0]);
        waitFor(() -> bubble().contains("Truck 01"));
        assertEquals(101, settings.getSelectedDevice());
        // After the wrap, the camera target must equal Truck 01's position to within 1e-6 degrees.
        assertEquals(39.9340, camera()[0], 1e-6);
        assertEquals(116.4550, camera()[1], 1e-6);

        // Fit all closes the bubble and shows every device and the phone.
        tap(ids[1]);
        // bubble() returns "" only when no info window is open, so fit all has to close the
        // bubble.
        assertEquals("", bubble());
        double[] centre = camera();
        // The centre must lie strictly inside the box spanned by the devices and the phone:
        // latitude 39.9160 to 39.9930 and longitude 116.30 to 116.4550.
        assertTrue(centre[0] > 39.9160 && centre[0] < 39.9930 && centre[1] > 116.30 && centre[1] < 116.4550);

        // My location moves the camera to the fix set at the start of the test.
        tap(ids[2]);
        assertEquals(39.95, camera()[0], 1e-6);
        assertEquals(116.30, camera()[1], 1e-6);

        tap(ids[5]);
        // 2 is the satellite type constant in all three map libraries, so the box must switch the
        // map to satellite.
        assertEquals(2, mapTypeShown());
    }

    @Test
    public void markersFollowTheDeviceListAsItChanges() throws Exception {
        // The log-in runs on unmodified data, so demo still owns its devices when it logs in.
        logInAsUser(mapType, "demo", "123456");
        // None of demo's devices reports and the phone has no fix: fit all leaves the map as it is.
        serve("\"id\": 101, \"userID\": 1", "\"id\": 101, \"userID\": 9", "\"id\": 102, \"userID\": 1",
                "\"id\": 102, \"userID\": 9", "\"id\": 103, \"userID\": 2", "\"id\": 103, \"userID\": 9");
        // The data has already been rewritten above, so the monitor reply finds no position for
        // any device.
        openMonitoring();
        reload();
        double[] centre = camera();
        tap(ids[1]);
        // Tolerance 0: when there is nothing to fit, the camera target must not move at all.
        assertArrayEquals(centre, camera(), 0);

        serve();
        reload();
        waitFor(() -> markers().size() == 3);
        // Van K5 leaves the account: Bus BSJ's marker still shows Bus BSJ.
        serve("\"id\": 102, \"userID\": 1", "\"id\": 102, \"userID\": 9");
        reload();
        // Index 2 held Bus BSJ's marker before this reload; its bubble must still name Bus BSJ now
        // that the device list is one entry shorter.
        clickMarker(markers().get(2));
        assertTrue(bubble(), bubble().contains("Bus BSJ"));
        // Van K5 comes back without a status: the reply is not read, and the list stays whole.
        serve("\"status\": \"2-ACC OFF\"", "\"status\": \"\"");
        reload();
        // Clicking marker 0 first moves the selection away, so the click on marker 2 has to
        // rebuild the bubble from the current list.
        clickMarker(markers().get(0));
        clickMarker(markers().get(2));
        assertTrue(bubble(), bubble().contains("Bus BSJ"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theAddressShownIsTheSelectedDevicesOwn() {
        // a returning user, who agreed to the privacy terms before
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setPrivacy(true);
        logInAsUser(mapType, "demo", "123456");
        openMonitoring();
        waitFor(() -> markers().size() == 3);
        // Van K5 stands nearest to Tiananmen Square.
        clickMarker(markers().get(1));
        // Under the zh-rCN qualifier the bubble carries the address the platform returns for the
        // selected device's position.
        waitFor(() -> bubble().contains("北京市东城区天安门广场"));
        // Tapped again where it stands, it keeps its address, also after the next refresh.
        clickMarker(markers().get(1));
        // The second tap on the same marker, and the refresh after it, must not drop the address
        // or replace it.
        reload();
        assertTrue(bubble(), bubble().contains("北京市东城区天安门广场"));
        // Truck 01's bubble does not show Van K5's address.
        clickMarker(markers().get(0));
        // The address is tied to Van K5, so selecting Truck 01 must not carry it over.
        assertFalse(bubble(), bubble().contains("北京市东城区天安门广场"));
    }

    /** More's real-time monitoring row opens the variant of the map type. */
    private void openMonitoring() {
        // More is opened first, and its rows are matched by their label in the current locale
        // rather than by position.
        More more = open(More.class);
        ListView rows = more.findViewById(R.id.more_listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is inflated fresh and flattened by text(); the loop does not stop at a
            // match, so every row with that label is clicked.
            if (more.getString(R.string.device_menu_real_time_monitoring).equals(text(rows.getAdapter().getView(i, null, rows)))) {
                rows.performItemClick(null, i, i);
            }
        }
        // The click only records a started intent; opening it makes the monitoring screen that the
        // helpers below read.
        screen = open(nextStarted());
    }

    /** Restarts the platform stand-in on the tests' data with each text replaced by the one after it. */
    private void serve(String... replacements) throws Exception {
        // Pairs are applied in order to the whole text: serve("a", "b", "c", "d") replaces a with
        // b, then c with d, so a later pair also sees what earlier pairs wrote.
        String data = platformData();
        for (int k = 0; k < replacements.length; k += 2) {
            data = data.replace(replacements[k], replacements[k + 1]);
        }
        restartServer(data);
    }

    /** The refresh button, then the wait until its reply is handled (its loading dialog closes with it). */
    private void reload() {
        // The loading dialog is taken right after the tap, while it is the latest one, and the
        // wait ends when it closes.
        tap(ids[3]);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // Idling the main looper runs what the reply handler posted, so the markers and bubble are
        // updated before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling runs the posted work of the click, so the camera and bubble reflect it when the
        // next line reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaiduMap baidu() {
        // The Baidu variant holds its map in the MapView R.id.map_view.
        return ((com.baidu.mapapi.map.MapView) screen.findViewById(R.id.map_view)).getMap();
    }

    private GoogleMap google() {
        // The Google variant holds its map in the support fragment R.id.map, so the screen must be
        // a FragmentActivity.
        return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private AMap amap() {
        // The AMap variant uses the same id R.id.map, but for a MapView instead of a fragment.
        return ((com.amap.api.maps.MapView) screen.findViewById(R.id.map)).getMap();
    }

    private List<Object> markers() {
        List<Object> markers = new ArrayList<>();
        // A Baidu map lists every overlay kind together, so only the Marker instances are kept, in
        // the map's overlay order, which the tests index into.
        if (mapType == 2) {
            for (Overlay overlay : baidu().getOverlays()) {
                if (overlay instanceof Marker) {
                    markers.add(overlay);
                }
            }
        } else {
            // The Google and AMap maps return their markers directly.
            markers.addAll(mapType == 1 ? google().getMarkers() : amap().getMarkers());
        }
        return markers;
    }

    /**
     * The cast fits the variant's own Marker type, so only objects from markers() of the same
     * instance can be passed.
     */
    private void clickMarker(Object marker) {
        if (mapType == 2) {
            baidu().performMarkerClick((Marker) marker);
        } else if (mapType == 1) {
            google().clickMarker((com.google.android.gms.maps.model.Marker) marker);
        } else {
            amap().clickMarker((com.amap.api.maps.model.Marker) marker);
        }
    }

    /** The texts of the open info bubble, or "" when none is open. */
    private String bubble() {
        View view;
        if (mapType == 2) {
            // On Baidu only the first open info window is read; an empty list means no bubble.
            List<InfoWindow> windows = baidu().getAllInfoWindows();
            view = windows.isEmpty() ? null : windows.get(0).getView();
        } else {
            view = mapType == 1 ? google().getInfoWindowView() : amap().getInfoWindowView();
        }
        // The bubble's text is the flattened text of all its TextViews, so a check with contains
        // matches any one label in it.
        return view == null ? "" : text(view);
    }

    /**
     * The result is {latitude, longitude} of the camera target, read the same way on each variant.
     */
    private double[] camera() {
        if (mapType == 2) {
            return new double[] {baidu().getMapStatus().target.latitude, baidu().getMapStatus().target.longitude};
        } else if (mapType == 1) {
            return new double[] {google().getCameraPosition().target.latitude, google().getCameraPosition().target.longitude};
        }
        return new double[] {amap().getCameraPosition().target.latitude, amap().getCameraPosition().target.longitude};
    }

    private int mapTypeShown() {
        // Each library's own type code is returned, so the caller compares against the shared
        // satellite value.
        return mapType == 2 ? baidu().getMapType() : mapType == 1 ? google().getMapType() : amap().getMapType();
    }

    /**
     * The view tree is walked depth first and the texts are joined with no separator: a group
     * holding "Van K5" and "ACC" gives "Van K5ACC", and a view that is neither a TextView nor a
     * group gives "".
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
