/*
 * Lets the user place or edit a circular geofence on the map and save it to the server. The
 * visible map center is the fence center, and a ring drawn over the middle of the map shows the
 * radius picked on the seek bar, where step p means (p + 1) * 100 metres. On create, the intent's
 * extras fill in an existing fence, the map is centered, and a GetTracking request fetches the
 * device's last position for a marker. Periodic phone location fixes feed a my-location layer.
 * Both network replies come back through onResponse, told apart by the request type: 0 for the
 * save, 1 for tracking.
 */
package com.fw.xc.xkhl.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.model.RingView;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own ApiRequest replies; both the save and the tracking requests register this
 * activity as their listener.
 */
public class DeviceZonePoint extends BaseActivity implements ApiRequest.ResponseListener {
    private ImageButton backButton;
    private Button saveButton;
    private MapView mapView = null;
    private BaiduMap baiduMap;

    /**
     * 本机当前位置
     */
    private LatLng myLatLng;
    /**
     * Set only by deviceHandler from the tracking reply, so it stays null until that reply has
     * been parsed.
     */
    private LatLng deviceLatLng;

    /**
     * 定位SDK的核心类
     */
    LocationClient locationClient;

    /**
     * 定位监听器
     */
    public LocationReceiver locationReceiver = new LocationReceiver();

    /**
     * One-shot flags: the first phone fix and the first device position each fit the map once and
     * then clear their flag. Both start false when editing a fence with known coordinates, so the
     * saved view is kept.
     */
    boolean fitOnMyLocation = true;
    boolean fitOnDevice = true;

    /**
     * 0=shiyingfanwei 1=Wozaizhongxin 2=Shebeijiazhongxin
     */
    private int mapMode = 0;

    /**
     * Holds the fence name; save refuses to send when its trimmed text is empty.
     */
    private EditText nameInput;

    private TextView radiusText;
    private SeekBar radiusSeekBar;
    private RingView ringView;
    private RelativeLayout mapContainer;

    /**
     * Zoom at the last ring redraw; onMapStatusChange redraws the ring only when the zoom differs
     * from this.
     */
    private float lastZoom;

    /**
     * True between onResume and onPause; the location listener checks it to stop updates that
     * arrive while paused.
     */
    private boolean resumed;
    /**
     * Zero for a new fence; sent as GeofenceID so the server can tell an update from a create.
     */
    private int geofenceId;
    private Marker deviceMarker;
    /**
     * Filled from the tracking reply and read by deviceHandler; null until a reply with state 0
     * arrives.
     */
    private LocationRecord devicePosition;
    private double deviceLat;
    private double deviceLng;

    /**
     * Builds the views from the intent, wires every button and map listener, sets up the location
     * client, then starts the tracking request last. Location updates only begin in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_zone_point);
        TextView titleText = (TextView)findViewById(R.id.activity_device_zone_point_title);
        nameInput = (EditText)findViewById(R.id.activity_device_zone_point_map_name_input);

        Intent intent = getIntent();
        boolean isNew = true;
        geofenceId = 0;
        // The "New" extra defaults to true, so a missing extra is treated as a new fence and only
        // an explicit false loads the edit fields.
        if (!intent.getBooleanExtra("New", isNew)) {
            // Empty or missing coordinates leave deviceLat and deviceLng at 0.0, which later
            // selects the default map view.
            if (intent.getStringExtra("lat") != null &&
                    intent.getStringExtra("lat").length() > 0) {
                deviceLat = Double.parseDouble(intent.getStringExtra("lat"));
            }

            if (intent.getStringExtra("lng") != null &&
                    intent.getStringExtra("lng").length() > 0) {
                deviceLng = Double.parseDouble(intent.getStringExtra("lng"));
            }

            geofenceId = intent.getIntExtra("id", 0);
            nameInput.setText(intent.getStringExtra("name"));
            titleText.setText(getResources().getString(R.string.wog_edit));
        } else {
            titleText.setText(getResources().getString(R.string.wog_area_add));
        }


        radiusText = (TextView)findViewById(R.id.activity_device_zone_point_radius_text);
        radiusSeekBar = (SeekBar) findViewById(R.id.activity_device_zone_point_radius_seekbar);

        if (intent.getStringExtra("radius") != null &&
                intent.getStringExtra("radius").length() > 0) {
            // Turns metres back into a seek bar step: "500" gives 500 / 100 - 1 = 4, and the
            // handlers map step 4 back to 500 m. Fractions are cut off, so "550" also becomes step
            // 4.
            radiusSeekBar.setProgress((int) (Double.parseDouble(intent.getStringExtra("radius")) / 100 - 1));
        } else {
            // The default step 4 stands for a 500 m radius.
            radiusSeekBar.setProgress(4);
        }
        backButton = (ImageButton) findViewById(R.id.activity_device_zone_point_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 0 means cancelled; a successful save sets result 1 instead.
                setResult(0);
                finish();
            }
        });
        saveButton = (Button) findViewById(R.id.activity_device_zone_point_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() never returns null, so the check that matters here is the length test.
                if (nameInput.getText().toString().trim() == null ||
                        nameInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(DeviceZonePoint.this, R.string.please_input_map_name,
                            3000).show();
                    return;
                }
                // The fence center is the midpoint of the visible bounds, which is where the ring
                // is drawn. If the map status or its bounds cannot be read, the user gets an error
                // toast and nothing is sent.
                double lat;
                try {
                    lat = (baiduMap.getMapStatus().bound.northeast.latitude +
                            baiduMap.getMapStatus().bound.southwest.latitude) / 2;
                } catch (Exception e) {
                    Toast.makeText(DeviceZonePoint.this, R.string.latlng_error,
                            3000).show();
                    return;
                }

                double lng;
                try {
                    lng = (baiduMap.getMapStatus().bound.northeast.longitude +
                            baiduMap.getMapStatus().bound.southwest.longitude) / 2;
                } catch (Exception e) {
                    Toast.makeText(DeviceZonePoint.this, R.string.latlng_error,
                            3000).show();
                    return;
                }

                double radius;
                try {
                    // Same step-to-metres formula as the ring: step 0 gives 100 m, so a
                    // non-negative step can never fall below the 100 m check.
                    radius = (radiusSeekBar.getProgress() + 1) * 100;
                    if (radius < 100) {
                        Toast.makeText(DeviceZonePoint.this, R.string.radius_smaller_100m,
                                3000).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(DeviceZonePoint.this, R.string.invalid_radius,
                            3000).show();
                    return;
                }

                ApiRequest req = new ApiRequest(DeviceZonePoint.this, 0, true, "SaveGeofence");
                HashMap<String, Object> param = new HashMap<String, Object>();
                // Login type 0 sends the stored user id; any other login type sends -1.
                if (AppSettings.getInstance(DeviceZonePoint.this).getLoginType() == 0) {
                    param.put("UserID", AppSettings.getInstance(DeviceZonePoint.this).getUserId());
                }  else {
                    param.put("UserID", -1);
                }
                param.put("DeviceID", AppSettings.getInstance(DeviceZonePoint.this).getSelectedDevice());
                param.put("GeofenceName", nameInput.getText().toString().trim());
                param.put("Remark", "");
                param.put("Lat", String.valueOf(lat));
                param.put("Lng", String.valueOf(lng));
                param.put("Radius", String.valueOf(radius));
                // Coordinates and radius go out as strings, while the ids go out as numbers.
                param.put("GeofenceID", geofenceId);
                param.put("MapType", "Baidu");

                req.setResponseListener(DeviceZonePoint.this);
                req.execute(param);
            }
        });

        mapView = (MapView) findViewById(R.id.activity_device_zone_point_map);
        baiduMap = mapView.getMap();

        mapView.showScaleControl(true);
        mapView.showZoomControls(false);

        // The ring sits in the exact middle of the map container so that it lines up with the
        // center that save reads. radiusHandler later sets its size and margins.
        ringView = new RingView(this);
        mapContainer = (RelativeLayout)findViewById(R.id.activity_device_zone_point_map_container);
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        centerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mapContainer.addView(ringView, centerParam);

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationReceiver);

        // Asks for GPS fixes in bd09ll coordinates every 10000 ms (10 s). The client only runs
        // between onResume and onPause.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        locationClient.setLocOption(option);

        baiduMap.setMyLocationEnabled(true);

        // A zero in either coordinate counts as unknown, so the map opens at a fixed default
        // center at zoom 5. Otherwise it opens on the stored fence at zoom 15 and the automatic
        // fitting is turned off.
        if (deviceLat == 0 || deviceLng == 0) {
            MapStatus.Builder builder = new MapStatus.Builder();
            LatLng center = new LatLng(35.915, 112.4035);
            builder.target(center).zoom(5);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        } else {
            fitOnMyLocation = false;
            fitOnDevice = false;
            LatLng center = new LatLng(deviceLat, deviceLng);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(center).zoom(15);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

        // Zooms in one level. The zoom-in button is disabled once the maximum level is reached,
        // and zoom-out is enabled again whenever zooming in.
        findViewById(R.id.activity_device_zone_point_map_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1));
                if (baiduMap.getMapStatus().zoom >= baiduMap.getMaxZoomLevel())
                    findViewById(R.id.activity_device_zone_point_map_zoom_in).setEnabled(false);
                findViewById(R.id.activity_device_zone_point_map_zoom_out).setEnabled(true);

            }
        });

        // Mirror of zoom-in: steps down one level, disables itself at the minimum level and
        // enables zoom-in again.
        findViewById(R.id.activity_device_zone_point_map_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1));
                if (baiduMap.getMapStatus().zoom <= baiduMap.getMinZoomLevel())
                    findViewById(R.id.activity_device_zone_point_map_zoom_out).setEnabled(false);
                findViewById(R.id.activity_device_zone_point_map_zoom_in).setEnabled(true);
            }
        });

        // The plus and minus buttons move the seek bar one step within 0..max. They request a
        // redraw themselves, and the seek bar listener requests another one, which does no harm.
        findViewById(R.id.activity_device_zone_point_add_radius_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (radiusSeekBar.getProgress() <  radiusSeekBar.getMax()) {
                    radiusSeekBar.setProgress(radiusSeekBar.getProgress() + 1);
                    requestRadiusUpdate();
                }
            }
        });

        findViewById(R.id.activity_device_zone_point_sub_radius_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radiusSeekBar.getProgress() >  0) {
                    radiusSeekBar.setProgress(radiusSeekBar.getProgress() - 1);
                    requestRadiusUpdate();
                }
            }
        });


        // Does nothing until the tracking reply has given a device position.
        findViewById(R.id.activity_device_zone_point_device_loc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceLatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(deviceLatLng).zoom(15);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        });

        // Does nothing until at least one phone location fix has arrived.
        findViewById(R.id.activity_device_zone_point_mypos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLatLng != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLatLng).zoom(15);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        });


        // Every progress change, from the user or from code, resizes the ring. This includes the
        // setProgress calls made before this listener was attached.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                requestRadiusUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The map's bounds and the container's size are only usable once the map has loaded, so
        // the first real ring sizing happens here.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                requestRadiusUpdate();
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                Log.i("MapView", "onMapStatusChangeStart");
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                Log.i("MapView", "onMapStatusChangeStart");
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                Log.i("MapView", "onMapStatusChange");

                // Panning alone keeps the ring's pixel size, so only a zoom change since the last
                // redraw needs a resize.
                if (lastZoom != baiduMap.getMapStatus().zoom) {
                    requestRadiusUpdate();
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("MapView", "onMapStatusChangeFinish");

                // Works out the visible center the same way save does. Modes 1 and 2 pull the map
                // back onto the phone or the device whenever a gesture leaves it off-center.
                LatLng center = new LatLng((mapStatus.bound.northeast.latitude + mapStatus.bound.southwest.latitude) / 2,
                        (mapStatus.bound.northeast.longitude + mapStatus.bound.southwest.longitude) / 2);
                if (mapMode == 1) {
                    if (myLatLng != null && (center.latitude != myLatLng.latitude
                            || center.longitude != myLatLng.longitude)) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(myLatLng);
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                } else if (mapMode == 2) {
                    if (deviceLatLng != null && (center.latitude != deviceLatLng.latitude
                            || center.longitude != deviceLatLng.longitude)) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(deviceLatLng);
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    }
                }
            }
        });

        loadTracking();
    }

    /**
     * Created while the activity is built on the main thread, so messages are handled there.
     * Posting defers each resize until after the current event has finished. All errors are caught
     * and printed, so a resize that fails leaves the ring as it was.
     */
    private Handler radiusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                super.handleMessage(msg);
                lastZoom = baiduMap.getMapStatus().zoom;

                // Radius in metres from the seek bar step, for example step 4 gives (4 + 1) * 100
                // = 500 m.
                int radius = (radiusSeekBar.getProgress() + 1) * 100;
                radiusText.setText(getResources().getString(R.string.activity_device_zone_point_current_radius) + " " + radius + " m");

                // Measures the ground width of the visible map in metres along its northern edge,
                // from the east longitude to the west longitude at the same latitude.
                double dis = distance(baiduMap.getMapStatus().bound.northeast.latitude,
                        baiduMap.getMapStatus().bound.northeast.longitude,
                        baiduMap.getMapStatus().bound.northeast.latitude,
                        baiduMap.getMapStatus().bound.southwest.longitude);
                // Metres are scaled to pixels by the container width. For example, 500 m on a 2000
                // m wide view in a 1080 px container gives 500 / 2000 * 1080 = 270 px radius.
                double pixel = (double) radius / dis * (double) mapContainer.getWidth();

                ringView.radius = pixel;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ringView.getLayoutParams();
                // The view is square and twice the radius on each side. With the 270 px example
                // the box is 540 px, and the side margins are (1080 - 540) / 2 = 270 px, which
                // keeps it centered.
                layoutParams.width = layoutParams.height = (int) pixel * 2;
                layoutParams.setMargins((mapContainer.getWidth() - layoutParams.width) / 2,
                        (mapContainer.getHeight() - layoutParams.height) / 2,
                        (mapContainer.getWidth() - layoutParams.width) / 2,
                        (mapContainer.getHeight() - layoutParams.height) / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every ring resize goes through this message so that it runs on the handler's thread after
     * pending UI work.
     */
    private void requestRadiusUpdate() {
        radiusHandler.sendEmptyMessage(0);
    }

// 两点间的球面距离，单位米
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // is the central angle. The angle times 6378137 m gives the distance along the surface.
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137 * 1000;// 距离单位米
        return s;
    }

    /**
     * Receives each fix from the location client and updates the phone's dot and myLatLng.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null){
                return ;
            }

            // The accuracy circle uses the fix's radius; the heading is a fixed 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            baiduMap.setMyLocationData(locData);

            myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // While resumed, mode 1 recenters on every fix, and mode 0 fits the map around the
            // phone and the device only on the first fix. A fix that arrives after onPause stops
            // the client instead.
            if (resumed) {
                if (mapMode == 1) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLatLng);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } else if (mapMode == 0) {
                    if (fitOnMyLocation) {
                        fitMapToBounds();
                    }
                }
            } else {
                if (locationClient != null) {
                    locationClient.stop();
                }
            }
            // Cleared after any non-null fix, even a paused one, so the automatic fit is tried at
            // most once.
            fitOnMyLocation = false;
        }
    }

    /**
     * Requests the device's latest position as request type 1; onResponse parses it and
     * deviceHandler draws it.
     */
    private void loadTracking() {
        ApiRequest req = new ApiRequest(this, 1, false, "GetTracking");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        param.put("Model", 0);
        param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        param.put("MapType", "Baidu");
        param.put("Language", getResources().getConfiguration().locale.getLanguage());

        req.setResponseListener(DeviceZonePoint.this);
        req.execute(param);
    }

    /**
     * Fits the view to whichever of the phone and the device are known. Both callers set one of
     * them just before calling, so at least one point is always included.
     */
    private void fitMapToBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (myLatLng != null)
            builder.include(myLatLng);
        if (deviceLatLng != null)
            builder.include(deviceLatLng);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    // 触点是否落在获得焦点的输入框之外
    @Override
    public boolean isTouchOutside(View v, MotionEvent event){
        // Only a focused EditText can have its keyboard hidden; any other focus, or none, counts
        // as inside.
        if (v == null || !(v instanceof EditText)) {
            return false;
        }
        // Builds the input box's rectangle from its position in the window. The tests are strict,
        // so a touch exactly on the border counts as outside.
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();

        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }


    //系统会首先调用Activity的dispatchTouchEvent()
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //ACTION_DOWN点击屏幕时调用
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            View v = getCurrentFocus();
            //如果不是落在EditText区域，则需要关闭键盘
            if (isTouchOutside(v, ev)) {
                // v is not null here, because isTouchOutside returns false for null.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            // A touch-down always goes through the normal Activity dispatch after the keyboard
            // check.
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go straight to the window's views, and fall back to onTouchEvent when no
        // view consumes them.
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }

        return onTouchEvent(ev);
    }

    @Override
    public void onResponse(String identifyId, int type, String result) {

        // onResponse treats type 0 as the save reply and type 1 as the tracking reply; the save
        // request passes 0 and loadTracking passes 1.
        if (type == 0) {
            // The save reply is a bare integer: any value above 0 means saved. On success the
            // activity returns result 1 and closes; otherwise it stays open so the user can retry.
            if (Integer.parseInt(result) > 0) {
                Toast.makeText(DeviceZonePoint.this, R.string.save_succeed, 3000).show();
                setResult(1);
                finish();
            } else {
                Toast.makeText(DeviceZonePoint.this, R.string.save_error, 3000).show();
            }
        } else if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only state 0 fills devicePosition. The status field is either a plain number or
                // "direction-alarm"; for example "3-12" gives direction 3 and alarmType "12".
                if (jsonObject.getInt("state") == 0) {
                    devicePosition = new LocationRecord();
                    devicePosition.id = AppSettings.getInstance(this).getSelectedDevice();
                    devicePosition.name = AppSettings.getInstance(this).getSelectedDeviceName();
                    devicePosition.imei = jsonObject.getString("positionTime");
                    devicePosition.longitude = Double.parseDouble(jsonObject.getString("lng"));
                    devicePosition.latitude = Double.parseDouble(jsonObject.getString("lat"));
                    devicePosition.time = jsonObject.getString("course");
                    devicePosition.speed = Double.parseDouble(jsonObject.getString("speed"));
                    devicePosition.valid = (jsonObject.getInt("isStop") == 1 ? true : false);
                    devicePosition.alarmType = "";
                    if (jsonObject.getString("status").indexOf("-") >= 0) {
                        String[] values = jsonObject.getString("status").split("-");
                        devicePosition.direction = Integer.parseInt(values[0]);
                        if (values.length > 1) {
                            devicePosition.alarmType = values[1];
                        }
                    } else {
                        devicePosition.direction = jsonObject.getInt("status");
                    }
                }

                // Sent whether or not state was 0. If no position has ever been parsed, the
                // handler's catch absorbs the failure.
                deviceHandler.sendEmptyMessage(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the map view before the activity is torn down.
     */
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Stops location updates and the map while paused; resumed becomes false first, so any fix
     * still on its way also stops the client.
     */
    protected void onPause() {
        super.onPause();
        resumed = false;
        mapView.onPause();
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Setting resumed before starting the client lets the first fix of this session act on the
     * map.
     */
    protected void onResume() {
        super.onResume();
        resumed = true;
        mapView.onResume();
        if (locationClient != null) {
            locationClient.start();
        }
    }

    /**
     * Runs on the main thread because it adds and moves map overlays. Like radiusHandler, it
     * catches and prints every error.
     */
    private Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                deviceLatLng = new LatLng(
                        devicePosition.latitude, devicePosition.longitude);
                // Reuses one marker: later replies move it and swap its icon. The icon is chosen
                // by DirectionIcons from the parsed time field and the direction.
                if (deviceMarker != null) {
                    deviceMarker.setPosition(deviceLatLng);
                    deviceMarker.setIcon(BitmapDescriptorFactory
                            .fromResource(DirectionIcons.getDirectionIconForType(Integer.parseInt(devicePosition.time), devicePosition.direction)));

                } else {
                    deviceMarker = (Marker) baiduMap.addOverlay(new MarkerOptions()
                            .position(deviceLatLng)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(DirectionIcons.getDirectionIconForType(Integer.parseInt(devicePosition.time), devicePosition.direction)))
                            .zIndex(9).anchor(0.5f, 0.5f));
                }

                // Mode 2 follows the device on every update, while mode 0 fits both points only
                // the first time, because of fitOnDevice.
                if (mapMode == 2) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(deviceLatLng);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                } else if (mapMode == 0) {
                    if (fitOnDevice) {
                        fitMapToBounds();
                    }
                }
                fitOnDevice = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
