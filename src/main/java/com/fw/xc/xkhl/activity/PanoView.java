/*
 * Shows a street-level panorama and a small map for the selected device's last reported position,
 * and keeps both current while the screen is visible. requestTracking sends a GetTracking request.
 * onResponse parses the reply into the shared position, course and status fields, and posts to
 * panoramaHandler only when one of them differs from what was last shown. panoramaHandler then
 * moves the panorama, turns it to a snapped heading and places or moves the map marker. While the
 * screen is resumed, a background thread ticks refreshHandler once a second, and every
 * refreshInterval ticks it asks for tracking again; onPause interrupts that thread.
 */
package com.fw.xc.xkhl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streetscape view of the device's current position, with a small map
 *
 */
public class PanoView extends BaseActivity implements View.OnClickListener, ApiRequest.ResponseListener {
    private Activity activity;
    private TextView timeText;
    private PanoramaView panoramaView;
    private MapView mapView;
    private BaiduMap baiduMap;
    private Marker marker;
    private Thread refreshThread = null;
    /**
     * This handler is created with the activity, so handleMessage runs on the activity's thread
     * and can touch timeText from whichever thread the panorama error callback uses. Any exception
     * is only printed.
     */
    private Handler noPanoramaHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
			try {
                super.handleMessage(msg);
				timeText.setVisibility(View.VISIBLE);
			} catch (Exception t) {
                t.printStackTrace();
            }
		}
    };

    /**
     * Control clicks on controls
     */
    public void onClick(View v) {

        // Only the back button is handled; clicks on any other id do nothing.
        switch (v.getId()) {

            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panoview);

        activity = this;

        findViewById(R.id.backButton).setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.timeInfo_text);

        // Get the PanoramaView instance

        panoramaView = (PanoramaView) findViewById(R.id.pcPanorama);

        // Show topology links between panoramas

        panoramaView.setShowTopoLink(true);

        // Set panoramic definition
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);

        // Set panoramaViewListener, control panoramaview change events
        panoramaView.setPanoramaViewListener(new PanoramaViewListener() {

            @Override
            public void onDescriptionLoadEnd(String arg0) {
            }

            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String arg0) {

            }

            @Override
            public void onLoadPanoramaError(String arg0) {
                // The message carries no data; any message makes noPanoramaHandler show timeText.
                Message message = new Message();

                noPanoramaHandler.sendMessage(message);
            }

            @Override
            public void onCustomMarkerClick(String arg0) {

            }

            @Override
            public void onMessage(String arg0, int arg1) {

            }

            @Override
            public void onMoveEnd() {

            }

            @Override
            public void onMoveStart() {

            }

        });

        mapView = (MapView) findViewById(R.id.small_map);
        baiduMap = mapView.getMap();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Fetches the position once at creation. Later fetches come from the refreshHandler
        // countdown that onResume starts.
        requestTracking();
    }

    @Override
    protected void onDestroy() {
        // Releases the panorama and map resources before the base class finishes tearing down the
        // activity.
        panoramaView.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes the activity and consumes the key, so the base class never
        // receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaView.onPause();
        // Interrupting wakes the refresh thread from sleep, and the InterruptedException ends its
        // loop. Without this the thread would keep sending ticks after the screen leaves, and each
        // resume starts a new thread.
        if (refreshThread != null)
            refreshThread.interrupt();

        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaView.onResume();
        mapView.onResume();
        // One tick is sent right away, and the new thread sends another before its first sleep, so
        // countdown drops by two at once. countdown is not reset here, so a resume continues from
        // where the pause left off. Example: from 15 it falls to 13 at once, then reaches 0 after
        // 13 more one-second ticks, which fetches tracking and resets it to 15.
        refreshHandler.sendEmptyMessage(0);
        refreshThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The loop has no exit condition. It ends only when sleep throws
                    // InterruptedException after onPause interrupts the thread.
                    while (true) {

                        refreshHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        refreshThread.start();
    }

    private void requestTracking() {
        // Request id 0 is the only id onResponse acts on. MapType is fixed to Baidu, matching the
        // map and panorama components used here, and Language comes from the device locale.
        ApiRequest api = new ApiRequest(this, 0, false, "GetTracking");
        HashMap<String, Object> request = new HashMap<>();
        request.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        request.put("Model", 0);
        request.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        request.put("MapType",
                "Baidu");
        request.put("Language", getResources().getConfiguration().locale.getLanguage());
        api.setResponseListener(this);
        api.execute(request);
    }

    /**
     * These fields are written by onResponse and read by panoramaHandler when its message is
     * handled. The last* copies hold what was last posted, so a reply that changes nothing causes
     * no redraw.
     */
    private LatLng position;
    private LatLng lastPosition;
    private String course;
    private String lastCourse;
    private int status;
    private int lastStatus;
    @Override
    public void onResponse(String method, int id, String response) {
        try {
            // Only request 0 with a state of 0 updates anything. Otherwise the
            // previous position stays on screen.
            if (id == 0) {
                JSONObject jsonObject = new JSONObject(response);
                int state = jsonObject.getInt("state");
                if (state == 0) {
                    course = jsonObject.getString("course");
                    // status may come as "status-extra"; only the first part is used
                    if (jsonObject.getString("status").indexOf("-") >= 0) {
                        String statusStr = jsonObject.getString("status");
                        String[] temp = statusStr.split("-");
                        // Example: "2-15" splits into ["2", "15"], so status becomes 2.
                        status = Integer.parseInt(temp[0]);
                    } else {
                        status = jsonObject.getInt("status");
                    }

                    position = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
                    // Coordinates are compared exactly. Any change in position, course or status
                    // causes one redraw. lastPosition is null only before the first successful
                    // reply, so that reply always draws.
                    if (lastPosition == null || lastPosition.latitude != position.latitude
                            || lastPosition.longitude != position.longitude || !course.equals(lastCourse) || status != lastStatus) {
                        panoramaHandler.sendEmptyMessage(0);
                        lastPosition = position;
                        lastCourse = course;
                        lastStatus = status;
                        System.out.println(lastPosition.latitude + "  " + lastCourse + "  " + lastStatus);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared fields when the message is handled, not when it was sent. If two replies
     * arrive before it runs, both messages draw the newer values. course must parse as an integer;
     * it is parsed here and again for the marker icon.
     */
    Handler panoramaHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {

            // setPanorama takes longitude first, then latitude.
            panoramaView.setPanorama(position.longitude, position.latitude);
            float heading = 0f;
            // Because temp is an int, the half-degree bounds fall between whole degrees: 0 to 22
            // and 338 to 359 give 0, 23 to 67 give 45, and so on. Example: course 100 lies in 68
            // to 112 and gives heading 90, while 340 gives 0.
            int temp = Integer.parseInt(course);
            // Snap the course to the nearest of eight directions
            if (temp >= 0 && temp <= 22.5 || temp > 337.5) {
                heading = 0f;
            } else if (temp > 22.5 && temp <= 67.5) {
                heading = 45f;
            } else if (temp > 67.5 && temp <= 112.5) {
                heading = 90f;
            } else if (temp > 112.5 && temp <= 157.5) {
                heading = 135f;
            } else if (temp > 157.5 && temp <= 202.5) {
                heading = 180f;
            } else if (temp > 202.5 && temp <= 247.5) {
                heading = 225f;
            } else if (temp > 247.5 && temp <= 292.5) {
                heading = 270f;
            } else {
                heading = 315f;
            }
            panoramaView.setPanoramaHeading(heading);
            // The marker is created on the first redraw and afterwards only moved and given a new
            // icon, so the map holds a single device marker. The icon depends on both course and
            // status, and the 0.5 anchor centres it on the position.
            if (marker != null) {
                marker.setPosition(position);
                BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(DirectionIcons.getDirectionIconForType(
                        Integer.parseInt(course), status));
                marker.setIcon(bd);
            } else {
                OverlayOptions options = new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.fromResource(DirectionIcons.getDirectionIconForType(
                                Integer.parseInt(course), status)))
                        .zIndex(9).anchor(0.5f, 0.5f);
                marker = (Marker) baiduMap.addOverlay(options);
            }
            // Recentres the small map on the device at zoom 18 on every redraw.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(position).zoom(18.0f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            panoramaView.setVisibility(View.VISIBLE);

        }
    };

    /**
     * refreshInterval counts refreshHandler ticks, not seconds; the refresh thread sends one tick
     * per second. countdown is kept between ticks and across pause and resume.
     */
    private int refreshInterval = 15;
    private int countdown = refreshInterval;
    private Handler refreshHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Each tick lowers countdown. At zero or below it fetches tracking and reloads the
                // count, so one fetch happens every refreshInterval ticks.
                countdown--;
                if (countdown <= 0) {
                    requestTracking();
                    countdown = refreshInterval;

                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    };

}
