/*
 * Shows the user's tracked devices as markers on a map, reloads them from the server on a
 * countdown, and shows a detail bubble for one selected device. A main-thread handler counts down
 * on ticks sent once a second by a ticker thread, and at zero it calls requestDevices. onResponse
 * parses the reply into devices and posts devicesHandler. That handler redraws changed markers,
 * fits the camera once, and while a device is followed rebuilds the bubble text and starts an
 * address lookup. The address comes back through onResponse or, outside Chinese locales, through a
 * Geocoder thread and addressHandler; both store it in addressText and post devicesHandler again.
 * Selecting a device, by marker tap or the bottom button, goes through showDevice, which also
 * saves the choice and its command set in AppSettings.
 */
package com.fw.xc.xkhl.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Monitoring extends BaseActivity implements ApiRequest.ResponseListener, View.OnClickListener {

    private MapView mapView = null;

    private BaiduMap baiduMap = null;

    /**
     * Phone location client, configured in onCreate, started in onResume and stopped in onPause;
     * its fixes arrive at locationReceiver.
     */
    LocationClient locationClient = null;

    public LocationReceiver locationReceiver = new LocationReceiver();

    /**
     * myLocation is the phone's latest fix and stays null until the first one arrives;
     * targetLocation is the selected device's position, set by showDevice and devicesHandler and
     * used to center the map.
     */
    private LatLng myLocation, targetLocation;
    /**
     * When true, the next devicesHandler run fits the camera to all devices and then clears it;
     * onCreate sets it, so only the first list after creation moves the camera this way.
     */
    boolean fitPending = false;

    /**
     * Current device list, refilled as a whole from each parsed reply; selectedIndex and
     * showDevice use positions in it, and a new reply can change what each position holds.
     */
    private List<LocationRecord> devices;

    /**
     * Keyed by the device id as a string; a device with no entry, or whose direction, time,
     * latitude or longitude differs from the entry, gets its marker redrawn.
     */
    private HashMap<String, LocationRecord> deviceCache;

    /**
     * One marker per device id string, created on the first draw and afterwards moved and
     * re-iconed in place, so an id does not get a second marker.
     */
    private HashMap<String, Marker> markers;

    /**
     * Ticks between reloads; with one tick a second from refreshThread this is about ten seconds.
     */
    private int refreshInterval = 10;

    /**
     * Ticks left until the next reload; onResume and the refresh button set it to 1 so the very
     * next tick reloads.
     */
    private int countdown = refreshInterval;
    private TextView countdownText;
    /**
     * Ticker thread; onResume starts a new one each time and the interrupt in onPause ends it.
     */
    private Thread refreshThread = null;
    private boolean resumed;

    /**
     * Receives the phone's location fixes from locationClient, every 10000 ms as set by
     * setScanSpan in onCreate.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is dropped and the previous myLocation is kept.
            if (bdLocation == null) {
                return;
            }
            // The my-location dot uses the fix radius as accuracy and a fixed direction of 100, so
            // its heading does not follow the phone.
            MyLocationData myLocData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();

            baiduMap.setMyLocationData(myLocData);

            // Kept for zoomToFitDevices and the my-location button, both of which skip it while it
            // is still null.
            myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView a few lines below, or the platform
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the first device redraw fit the camera to every device.
        fitPending = true;
        devices = new LinkedList<>();
        deviceCache = new HashMap<>();
        markers = new HashMap<>();
        setContentView(R.layout.activity_monitoring);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.btn_showall).setOnClickListener(this);
        findViewById(R.id.btn_mylocation).setOnClickListener(this);
        findViewById(R.id.bottom_show).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.text_countdown);
        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        // The detail panel starts hidden and the status line empty; these views exist only after
        // setContentView.
        infoLayout.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.txt_status);
        statusText.setText("");

        // Placeholder address shown until a lookup answers; showDevice puts it back when it starts
        // a new lookup.
        addressText = getResources().getString(R.string.parkStr);

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        mapView.showScaleControl(true);
        // Built-in zoom controls are hidden because btn_zoomin and btn_zoomout handle zoom and
        // enable or disable themselves at the limits.
        mapView.showZoomControls(false);

        // 设置地图的状态
        MapStatus.Builder builder = new MapStatus.Builder();
        // 设置缩放中心点；缩放比例；
        builder.target(new LatLng(35.915, 112.4035)).zoom(5.0f);
        // 给地图设置状态
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // Asks for GPS, the bd09ll coordinate type and a fix every 10000 ms; the client is only
        // started in onResume.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationReceiver);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        locationClient.setLocOption(option);
        // Needed for the setMyLocationData call in LocationReceiver to draw the phone's position.
        baiduMap.setMyLocationEnabled(true);

        // The bubble view is inflated once without a parent and reused by the single InfoWindow;
        // showDevice and devicesHandler fill the text and battery views found below.
        infoView = getLayoutInflater().inflate(R.layout.view_bubble, null);
        infoText = (TextView) infoView.findViewById(R.id.txt_info);
        nameText = (TextView) infoView.findViewById(R.id.modobile_vechime);
        batteryText = (TextView) infoView.findViewById(R.id.power_num);
        batteryIcon = (ImageView) infoView.findViewById(R.id.phone_charge);
        // Tapping the bubble ends following: the cycle index resets so the bottom button starts
        // again at the first device, the window closes, and later redraws no longer rebuild it.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = -1;
                if (followingDevice) {
                    hideInfoWindow();
                }
                followingDevice = false;
                infoLayout.setVisibility(View.GONE);
            }
        });


        // Selects the tapped marker's device through showDevice, then centers the map on it
        // without changing the zoom.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                followingDevice = true;
                String key = marker.getTitle();
                // The title is the device's id, written when the marker was created. The device is
                // looked up in the current list, which a refresh may have reordered or shortened.
                int index = -1;
                // The loop always runs to the end, so if two records share an id the last one
                // wins.
                for (int i = 0; i < devices.size(); i++) {
                    if (key.equals(String.valueOf(devices.get(i).id))) {
                        index = i;
                    }
                }
                if (index < 0) {
                    return false;
                }
                showDevice(index);
                MapStatus.Builder builder = new MapStatus.Builder();
                // targetLocation here is the position showDevice has just set for this device.
                builder.target(targetLocation);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                return false;
            }
        });
        CheckBox checkBox = (CheckBox) findViewById(R.id.ck_satellite);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The box is looked up again and isChecked read instead of the b argument; both
                // give the new checked state.
                CheckBox checkBox = (CheckBox) findViewById(R.id.ck_satellite);
                if (checkBox.isChecked()) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        // The map view gets each lifecycle call from the activity: onResume, onPause and here
        // onDestroy, before super.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Interrupting the ticker makes its sleep throw InterruptedException, which ends the loop,
        // so no ticks are sent while paused.
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        mapView.onPause();
        if (locationClient != null) {
            // Stops location fixes while paused; onResume starts them again.
            locationClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        // countdown 1 plus this immediate message makes the first tick reach zero and reload at
        // once, rather than a full interval after returning to the screen.
        countdown = 1;
        refreshHandler.sendEmptyMessage(0);
        // The ticker posts a message and then sleeps one second. With the message above, two ticks
        // arrive almost together at start: the first counts 1 to 0, reloads and resets to 10, and
        // the second counts 10 down to 9.
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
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
        mapView.onResume();
        if (locationClient != null) {
            locationClient.start();
        }
        super.onResume();
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * every tick runs on the UI thread; that is what lets it touch views and the shared fields.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                // one tick per second; reload the devices when the countdown runs out
                countdown--;
                // Example: countdown 1 becomes 0, requestDevices runs, the counter restarts at
                // refreshInterval and the text shows 10.
                if (countdown <= 0) {
                    requestDevices();
                    countdown = refreshInterval;
                }
                // The resource text holds a #n marker that is replaced by the ticks left.
                countdownText.setText(getResources().getString(R.string.refresh_countdown).replace("#n", String.valueOf(countdown)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fits the camera to the bounds of the phone's position, when known, and every listed device;
     * it runs once after the first list and again from the show-all button.
     */
    private void zoomToFitDevices() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (myLocation != null) {
            builder.include(myLocation);
        }
        for (int i = 0; i < devices.size(); i++) {
            builder.include(new LatLng(devices.get(i).latitude, devices.get(i).longitude));
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Passed to ApiRequest as its third argument; true for the first request and after the refresh
     * button, then cleared by requestDevices.
     */
    private boolean forceRefresh = true;

    private void requestDevices() {
        // Request code 0 marks the device list, and onResponse branches on it; this activity is
        // the listener.
        ApiRequest request = new ApiRequest(this, 0, forceRefresh, "GetMonitorByUserID");
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserID", AppSettings.getInstance(this).getUserId());
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        params.put("MapType", "Baidu");
        // Sends only the language part of the current locale, for example zh or en.
        params.put("Language", getResources().getConfiguration().locale.getLanguage());
        request.setResponseListener(this);
        request.execute(params);
        forceRefresh = false;
    }

    /**
     * When true, the next lookupAddress puts the placeholder on the status line; showDevice and
     * the refresh button set it, and lookupAddress clears it once a lookup is sent.
     */
    private boolean showAddressStatus = true;
    /**
     * Receives the Geocoder address line on the main thread, shows it with the selected device
     * name, stores it as addressText and posts devicesHandler so the bubble picks it up.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                statusText.setText(AppSettings.getInstance(Monitoring.this).getSelectedDeviceName() +":" + msg.obj);
                addressText = (String) msg.obj;
                devicesHandler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Address used in the bubble's position line; both lookup paths write it, and showDevice
     * resets it to the placeholder.
     */
    private String addressText = "";

    /**
     * Starts one address lookup for a position, through the server (request code 1, answered in
     * onResponse) or through the platform Geocoder on a new thread, chosen by the default locale.
     */
    private void lookupAddress(final double lat, final double lng) {
        // Exact comparison with the last requested position, so a device that has not moved gets
        // no repeat lookup and its earlier addressText stays. Both start at 0.0, so a first
        // request for exactly (0, 0) also stops here.
        if (lastLat == lat && lastLng == lng) {
            return;
        }
        lastLat = lat;
        lastLng = lng;
        if (showAddressStatus) {
            statusText.setText(AppSettings.getInstance(this).getSelectedDeviceName() +":" + this.getResources().getString(R.string.parkStr));
        }
        // Locales whose string contains zh, such as zh_CN or zh_TW, use the server lookup; all
        // others use the Geocoder.
        if (Locale.getDefault().toString().contains("zh")) {
            ApiRequest request = new ApiRequest(this, 1, false,
                    "GetAddressByLatlng");
            HashMap<String, Object> params = new HashMap<>();
            params.put("Lat", String.valueOf(lat));
            params.put("Lng", String.valueOf(lng));
            params.put("MapType", "Baidu");
            params.put("Language", getResources().getConfiguration().locale.getLanguage());
            request.setResponseListener(this);
            request.execute(params);
        } else {
            // Geocoder lookups block, so this runs off the main thread and hands its result to
            // addressHandler instead of touching views.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geo = new Geocoder(Monitoring.this);
                    try {
                        List<Address> list = geo.getFromLocation(lat, lng, 5);//这里最多会返回5条记录
                        // A null or empty result, or an IOException, posts nothing, so the status
                        // line keeps what it showed.
                        if (list != null && list.size() > 0) {
                            android.os.Message msg = new android.os.Message();
                            msg.obj = list.get(0).getAddressLine(0); //第0条记录包含地理编码信息
                            addressHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        // Cleared only when a lookup was actually started; the early return above leaves it
        // unchanged.
        showAddressStatus = false;
    }

    /**
     * Last position sent for lookup, compared exactly by lookupAddress.
     */
    double lastLat, lastLng;
    /**
     * Marker the bubble is attached to; set by showDevice and, when the selected device is
     * redrawn, by devicesHandler.
     */
    Marker selectedMarker;

    /**
     * Hides the single InfoWindow if it was ever created; the object is kept for reuse.
     */
    public void hideInfoWindow() {
        if (infoWindow != null) {
            baiduMap.hideInfoWindow(infoWindow);
        }
    }

    private InfoWindow infoWindow;

    /**
     * Reuses one InfoWindow built from infoView and only moves it to the marker; the first call
     * creates it with a vertical offset of -dpToPx(10) pixels.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            infoWindow.setPosition(marker.getPosition());
            baiduMap.showInfoWindow(infoWindow);
        } else {
            infoWindow = new InfoWindow(infoView, marker.getPosition(), -dpToPx(10));
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    /**
     * Renders a view not attached to any window: measuring with UNSPECIFIED gives its natural
     * size, layout places it at that size, and the drawing cache is returned as the bitmap for a
     * marker icon.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Position in devices of the device shown by the bottom button; -1 means none, so the next
     * press starts at index 0.
     */
    private int selectedIndex = -1;

    /**
     * Views of the shared bubble, inflated in onCreate.
     */
    private View infoView = null;
    private TextView infoText = null;
    private LinearLayout infoLayout;
    private TextView statusText;

    private TextView nameText = null;
    private ImageView batteryIcon = null;
    private TextView batteryText = null;

    /**
     * Runs on the main thread after each parsed list and each address reply; it redraws changed
     * markers, fits the camera once, and while a device is followed rebuilds the bubble from the
     * current list and addressText.
     */
    private Handler devicesHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                // Local index of the device saved as selected in AppSettings, hiding the field of
                // the same name; if no listed device matches it stays -1 and the bubble is not
                // rebuilt.
                int selectedIndex = -1;
                for (int i = 0; i < devices.size(); i++) {
                    if (AppSettings.getInstance(Monitoring.this).getSelectedDevice() == devices.get(i).id) {
                        selectedIndex = i;
                    }
                    String id = String.valueOf(devices.get(i).id);
                    // A marker is rebuilt only when the device has no deviceCache entry or one of
                    // the drawn values differs from it.
                    if (!deviceCache.containsKey(id)
                            || deviceCache.get(id).direction != devices.get(i).direction
                            || deviceCache.get(id).time != devices.get(i).time
                            || deviceCache.get(id).latitude != devices.get(i).latitude
                            || deviceCache.get(id).longitude != devices.get(i).longitude) {
                        final LatLng location = new LatLng(devices.get(i).latitude, devices.get(i).longitude);
                        // The icon comes from the time string parsed as an int together with the
                        // direction code; a non-numeric time throws NumberFormatException, which
                        // the outer catch prints, ending this pass.
                        Drawable drawable = getResources().getDrawable(DirectionIcons.getDirectionIconForType(Integer.parseInt(devices.get(i).time), devices.get(i).direction));

                        // The marker picture is a small inflated layout with icon and name, turned
                        // into a bitmap because the marker icon is built from a bitmap.
                        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.view_device, null);
                        TextView modibleTxt = (TextView) view.findViewById(R.id.modibleTxt);

                        ImageView iconView = (ImageView) view.findViewById(R.id.mImg);
                        iconView.setImageDrawable(drawable);
                        modibleTxt.setText(devices.get(i).name);
                        Bitmap bmp = viewToBitmap(view);
                        Marker marker;
                        // An existing marker is moved and given the new icon in place.
                        if (markers.containsKey(id)) {
                            marker = markers.get(id);
                            marker.setPosition(location);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                        } else {
                            // The x anchor is half the icon width as a fraction of the whole
                            // bitmap width: a 40 px icon in a 120 px bitmap gives 20 / 120 ≈ 0.17,
                            // so the device position falls 20 px from the bitmap's left edge; 0.5
                            // centers it vertically.
                            marker = (Marker) baiduMap
                                    .addOverlay(new MarkerOptions().position(location)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                                            .anchor((float) (((float) drawable.getIntrinsicWidth()) / 2.0 / bmp.getWidth()), 0.5f)
                                            .zIndex(9));
                            // the title holds the device's id for the marker click
                            marker.setTitle(id);
                            markers.put(id, marker);
                        }
                        // Only a redrawn selected device updates targetLocation and
                        // selectedMarker; an unchanged one keeps the values set earlier.
                        if (AppSettings.getInstance(Monitoring.this).getSelectedDevice() == devices.get(i).id) {
                            targetLocation = location;
                            selectedMarker = marker;
                        }
                    }
                }
                // Runs after all markers are placed so the fit uses the new list, and is cleared
                // so later reloads keep the user's camera.
                if (fitPending) {
                    zoomToFitDevices();
                    fitPending = false;
                }

                // The bubble is rebuilt only while a device is followed and the saved selection is
                // in this list.
                if (followingDevice) {
                    if (selectedIndex > -1) {
                        // Always true here, since selectedIndex was chosen by this same id;
                        // lookupAddress then skips positions it has already looked up.
                        if (AppSettings.getInstance(Monitoring.this).getSelectedDevice() == devices.get(selectedIndex).id) {
                            lookupAddress(devices.get(selectedIndex).latitude, devices.get(selectedIndex).longitude);
                        }
                        String directionstr = "";
                        // Direction codes 0 to 4 map to five state strings, each followed by
                        // alarmType, which the parser always sets to empty; any other code leaves
                        // the state empty.
                        switch (devices.get(selectedIndex).direction) {
                            case 0:
                                directionstr = getResources().getString(R.string.zhengchang)+ " " + devices.get(selectedIndex).alarmType;
                                break;
                            case 1:
                                directionstr = getResources().getString(R.string.jinru)+ " " + devices.get(selectedIndex).alarmType;
                                break;
                            case 2:
                                directionstr = getResources().getString(R.string.chuqu)+ " " + devices.get(selectedIndex).alarmType;
                                break;
                            case 3:
                                directionstr = getResources().getString(R.string.dalu)+ " " + devices.get(selectedIndex).alarmType;
                                break;
                            case 4:
                                directionstr = getResources().getString(R.string.yichang)+ " " + devices.get(selectedIndex).alarmType;
                                break;
                        }
                        String positionType = "";
                        // The battery field holds the reply's isGPS value: 0 gives the unknown
                        // string, 1 the GPS+北斗 text, 2 WIFI, and anything else an empty mode.
                        switch (devices.get(selectedIndex).battery){
                            case 0:
                                positionType=getString(R.string.unknow);
                                break;
                            case 1:
                                positionType="GPS+北斗";
                                break;
                            case 2:
                                positionType="WIFI";
                                break;

                        }

                        // Lines in order: positionTime (held in imei), serverTime (held in
                        // location), state, positioning mode, the name for the time code, and
                        // speed in km/h.
                        String info = getResources().getString(R.string.black) +"："+ devices.get(selectedIndex).imei + "\n" +
                                getResources().getString(R.string.Locatortime) +"："+ devices.get(selectedIndex).location + "\n" +
                                getResources().getString(R.string.state) + directionstr + "\n" +
                                getResources().getString(R.string.PositioningMode) + "：" + positionType +"\n" +
                                getResources().getString(R.string.Locationtype)+ "："+getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(devices.get(selectedIndex).time)))+"\n" +
                                getResources().getString(R.string.speed)+ "：" + devices.get(selectedIndex).speed + "Km/h  ";

                        // valid is true when the reply's isStop was 1; address then holds the stop
                        // time from stm.
                        if (devices.get(selectedIndex).valid) {
                            // stop time is given in minutes
                            int stoptimeDay = Integer.parseInt(devices.get(selectedIndex).address) / (24 * 60);
                            // Example: 1530 minutes gives 1 day, (1530 − 1440) / 60 = 1 hour and
                            // 90 − 60 = 30 minutes. Hours are printed whenever days are, so 1445
                            // prints 1 day, 0 hours and 5 minutes.
                            int stoptimeHour = (Integer.parseInt(devices.get(selectedIndex).address) - stoptimeDay * (24 * 60)) / 60;
                            int stoptimeMinute = Integer.parseInt(devices.get(selectedIndex).address) - stoptimeDay * (24 * 60) - stoptimeHour * 60;
                            info = info + "\n" +
                                    getResources().getString(R.string.stayTime)+ "：" +
                                    (stoptimeDay > 0 ? stoptimeDay + getResources().getString(R.string.dayStr) : "") +
                                    (stoptimeHour > 0 || stoptimeDay > 0 ? stoptimeHour + getResources().getString(R.string.shour) : "") +
                                    stoptimeMinute + getResources().getString(R.string.fenzi);
                        }

                        // addressText is what the last lookup returned, or the placeholder set by
                        // onCreate or showDevice.
                        info += "\n" + getResources().getString(R.string.position)+ "：" + addressText + "\n";
                        infoText.setText(info);
                        nameText.setText(devices.get(selectedIndex).name);
                        // signal holds the reply's battery percentage; -1 hides both the battery
                        // text and the icon.
                        int batteryPotel = devices.get(selectedIndex).signal;
                        if (batteryPotel == -1) {
                            batteryText.setVisibility(View.GONE);
                            batteryIcon.setVisibility(View.GONE);
                        } else {
                            batteryText.setVisibility(View.VISIBLE);
                            batteryIcon.setVisibility(View.VISIBLE);
                        }
                        // The text is set even while hidden, for example to -1%.
                        batteryText.setText(batteryPotel + "%");

                        // 0 and 100 have their own icons; 1–20, 21–40, 41–60 and 61–80 use their
                        // upper bound and 81–99 uses battery_90. Values outside 0–100, such as -1,
                        // leave the previous icon.
                        if (batteryPotel == 0) {
                            batteryIcon.setImageResource(R.drawable.battery_0);
                        } else if (batteryPotel == 100) {
                            batteryIcon.setImageResource(R.drawable.battery_100);
                        } else if (batteryPotel > 0 && batteryPotel <= 20) {
                            batteryIcon.setImageResource(R.drawable.battery_20);
                        } else if (batteryPotel > 20 && batteryPotel <= 40) {
                            batteryIcon.setImageResource(R.drawable.battery_40);
                        } else if (batteryPotel > 40 && batteryPotel <= 60) {
                            batteryIcon.setImageResource(R.drawable.battery_60);
                        } else if (batteryPotel > 60 && batteryPotel <= 80) {
                            batteryIcon.setImageResource(R.drawable.battery_80);
                        } else if (batteryPotel > 80 && batteryPotel <= 100) {
                            batteryIcon.setImageResource(R.drawable.battery_90);
                        }

                        // Moves the bubble to the selected marker on each redraw, so it follows
                        // the device.
                        if (selectedMarker != null) {
                            showInfoWindow(selectedMarker);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rounds to the nearest pixel: at density 2.0, 10 dp gives 20.5 and becomes 20 px; at 1.5 it
     * gives 15.5 and becomes 15 px.
     */
    public int dpToPx(float dpVal) {
        return (int) (dpVal * this.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Makes the device at index the followed one: starts its address lookup, fills the bubble and
     * attaches it to the device's marker, saves id and name in AppSettings and picks its command
     * set. index must be a valid position in devices.
     */
    public void showDevice(int index) {
        // Hides the current bubble first; showInfoWindow below shows it again at the new marker.
        if (followingDevice) {
            hideInfoWindow();
        }
        boolean found = false;
        // Puts the placeholder back on the status line for this lookup, even if an earlier lookup
        // had cleared the flag.
        showAddressStatus = true;
        lookupAddress(devices.get(index).latitude, devices.get(index).longitude);
        String directionstr = "";
        switch (devices.get(index).direction) {
            case 0:
                directionstr = getResources().getString(R.string.zhengchang)+ " " + devices.get(index).alarmType;
                break;
            case 1:
                directionstr = getResources().getString(R.string.jinru)+ " " + devices.get(index).alarmType;
                break;
            case 2:
                directionstr = getResources().getString(R.string.chuqu)+ " " + devices.get(index).alarmType;
                break;
            case 3:
                directionstr = getResources().getString(R.string.dalu)+ " " + devices.get(index).alarmType;
                break;
            case 4:
                directionstr = getResources().getString(R.string.yichang)+ " " + devices.get(index).alarmType;
                break;
        }
        String positionType = "";
        switch (devices.get(index).battery){
            case 0:
                positionType=getString(R.string.unknow);
                break;
            case 1:
                positionType="GPS+北斗";
                break;
            case 2:
                positionType="WIFI";
                break;

        }
        String info = getResources().getString(R.string.black) +"："+ devices.get(index).imei + "\n" +
                getResources().getString(R.string.Locatortime) +"："+ devices.get(index).location + "\n" +
                getResources().getString(R.string.state) + directionstr + "\n" +
                getResources().getString(R.string.PositioningMode) + "：" + positionType +"\n" +
                getResources().getString(R.string.Locationtype)+ "："+getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(devices.get(index).time)))+"\n" +
                getResources().getString(R.string.speed)+ "：" + devices.get(index).speed + "Km/h  ";

        if (devices.get(index).valid) {
            // stop time is given in minutes
            int stoptimeDay = Integer.parseInt(devices.get(index).address) / (24 * 60);
            int stoptimeHour = (Integer.parseInt(devices.get(index).address) - stoptimeDay * (24 * 60)) / 60;
            int stoptimeMinute = Integer.parseInt(devices.get(index).address) - stoptimeDay * (24 * 60) - stoptimeHour * 60;
            info = info + "\n" +
                    getResources().getString(R.string.stayTime)+ "：" +
                    (stoptimeDay > 0 ? stoptimeDay + getResources().getString(R.string.dayStr) : "") +
                    (stoptimeHour > 0 || stoptimeDay > 0 ? stoptimeHour + getResources().getString(R.string.shour) : "") +
                    stoptimeMinute + getResources().getString(R.string.fenzi);
        }

        // This reset runs after lookupAddress, and only when it sent a lookup (which clears
        // showAddressStatus); a skipped lookup of the same position keeps the address shown. A
        // Geocoder address arrives through the main-thread handler only after this method returns,
        // so it is not overwritten here.
        if (!showAddressStatus) {
            addressText = getResources().getString(R.string.parkStr);
        }
        info += "\n" + getResources().getString(R.string.position) + "：" + addressText + "\n";
        infoText.setText(info);
        nameText.setText(devices.get(index).name);
        int batteryPotel = devices.get(index).signal;
        if (batteryPotel == -1) {
            batteryText.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.GONE);
        } else {
            batteryText.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
        }
        batteryText.setText(batteryPotel + "%");

        if (batteryPotel == 0) {
            batteryIcon.setImageResource(R.drawable.battery_0);
        } else if (batteryPotel == 100) {
            batteryIcon.setImageResource(R.drawable.battery_100);
        } else if (batteryPotel > 0 && batteryPotel <= 20) {
            batteryIcon.setImageResource(R.drawable.battery_20);
        } else if (batteryPotel > 20 && batteryPotel <= 40) {
            batteryIcon.setImageResource(R.drawable.battery_40);
        } else if (batteryPotel > 40 && batteryPotel <= 60) {
            batteryIcon.setImageResource(R.drawable.battery_60);
        } else if (batteryPotel > 60 && batteryPotel <= 80) {
            batteryIcon.setImageResource(R.drawable.battery_80);
        } else if (batteryPotel > 80 && batteryPotel <= 100) {
            batteryIcon.setImageResource(R.drawable.battery_90);
        }
        // Set from the list, so callers can center on it as soon as this returns.
        targetLocation = new LatLng(devices.get(index).latitude, devices.get(index).longitude);
        // A marker exists for this id only after devicesHandler has drawn the device.
        Marker marker = markers.get(String.valueOf(devices.get(index).id));
        selectedMarker = marker;
        showInfoWindow(marker);
        followingDevice = true;
        // Clears the status text that lookupAddress set just above and hides the detail panel.
        statusText.setText("");
        infoLayout.setVisibility(View.GONE);
        // devicesHandler matches this saved id on each redraw to rebuild the bubble.
        AppSettings.getInstance(this).setSelectedDevice(devices.get(index).id);
        AppSettings.getInstance(this).setSelectedDeviceName(devices.get(index).name);
        // take over the selected device's command set, or the default one
        for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
            // A JSONException on one entry of the Application device list is printed and the
            // search goes on with the next; the first entry whose id matches ends it.
            try {
                JSONObject object = Application.getDeviceListJson().getJSONObject(i);
                if (AppSettings.getInstance(this).getSelectedDevice() == object.getInt("id")) {
                    AppSettings.getInstance(this).setCommand(object.getString("sendCommand"));
                    found = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!found) {
            // Default command set when no entry matched or the list is empty.
            AppSettings.getInstance(this).setCommand("0-0-0-0-0");
        }
    }

    /**
     * True while a device is followed: set by marker taps and showDevice, cleared by the bubble
     * tap, show-all and my-location; devicesHandler rebuilds the bubble only while it is true.
     */
    private boolean followingDevice = false;

    /**
     * Called with request code 0 for the device list and any other code for an address reply.
     */
    @Override
    public void onResponse(String tag, int requestCode, String result) {
        if (requestCode == 0) {
            try {
                JSONObject root = new JSONObject(result);
                // The reply is read into a new list, which replaces devices only once every device
                // has been read. A JSONException part-way keeps the previous list and posts no
                // redraw.
                List<LocationRecord> list = new LinkedList<>();
                JSONArray array = root.getJSONArray("devices");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    LocationRecord location = new LocationRecord();
                    // Several fields hold other reply keys: signal takes battery, imei
                    // positionTime, location serverTime, time course, battery isGPS, valid isStop
                    // == 1, address stm and direction status.
                    location.id = jsonObject.getInt("id");
                    location.signal = jsonObject.getInt("battery");
                    location.name = jsonObject.getString("name");
                    location.imei = jsonObject.getString("positionTime");
                    location.location = jsonObject.getString("serverTime");
                    location.longitude = Double.parseDouble(jsonObject.getString("lng"));
                    location.latitude = Double.parseDouble(jsonObject.getString("lat"));
                    location.time = jsonObject.getString("course");
                    location.speed = Double.parseDouble(jsonObject.getString("speed"));
                    location.battery = jsonObject.getInt("isGPS");
                    int  number=jsonObject.getInt("isStop");
                    if(number==1){
                        location.valid=true;
                    }else{
                        location.valid=false;
                    }
                    location.address = jsonObject.getString("stm");
                    location.alarmType ="";
                    // A status such as 3-12 keeps the number before the first dash, here 3; a
                    // status without a dash is read as a whole int.
                    if (jsonObject.getString("status").indexOf("-") >= 0) {
                        location.direction = Integer.parseInt(jsonObject.getString("status").split("-")[0]);
                    }else {
                        location.direction = jsonObject.getInt("status");
                    }
                    list.add(location);
                }
                // The list object is refilled in place rather than replaced; the redraw is posted
                // to the handler, not run here.
                devices.clear();
                devices.addAll(list);
                devicesHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The address reply (request 1) shows its text on the status line and also uses it as
            // the address in the bubble. An empty reply only hides the status line.
            if (result != null && result.length() > 0) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(AppSettings.getInstance(Monitoring.this).getSelectedDeviceName() +":" + result);
                addressText = result;
                devicesHandler.sendEmptyMessage(0);
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh: forceRefresh makes the next request pass true, showAddressStatus puts
                // the placeholder back for the next lookup, and countdown 1 with an immediate tick
                // reloads at once.
                forceRefresh = true;
                showAddressStatus = true;

                countdown = 1;
                refreshHandler.sendEmptyMessage(0);
                break;
            case R.id.btn_zoomin:
                // Zooms one level from the current zoom; at the maximum zoom-in is disabled, and
                // zoom-out is re-enabled every time.
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1));
                if (baiduMap.getMapStatus().zoom >= baiduMap.getMaxZoomLevel()) {
                    findViewById(R.id.btn_zoomin).setEnabled(false);
                }
                findViewById(R.id.btn_zoomout).setEnabled(true);
                break;
            case R.id.btn_zoomout:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1));
                if (baiduMap.getMapStatus().zoom <= baiduMap.getMinZoomLevel()) {
                    findViewById(R.id.btn_zoomout).setEnabled(false);
                }
                findViewById(R.id.btn_zoomin).setEnabled(true);
                break;
            case R.id.btn_showall:
                // Show-all ends following and resets the bottom button's cycle before fitting the
                // camera.
                selectedIndex = -1;
                if (followingDevice) {
                    hideInfoWindow();
                }
                followingDevice = false;
                zoomToFitDevices();
                break;
            case R.id.btn_mylocation:
                // Centers on the phone at zoom 15 only once a fix exists; following ends either
                // way.
                if (myLocation != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLocation).zoom(15.0f);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                if (followingDevice) {
                    hideInfoWindow();
                }
                followingDevice = false;
                selectedIndex = -1;
                break;
            case R.id.bottom_show:
                // With no devices there is nothing to cycle through.
                if (devices.size() <= 0) {
                    return;
                }
                // Cycles through the list: with 3 devices, -1 → 0 → 1 → 2 → 0.
                selectedIndex++;
                if (selectedIndex >= devices.size()) {
                    selectedIndex = 0;
                }
                showDevice(selectedIndex);
                // showDevice has just set targetLocation, so this centers the device just shown at
                // zoom 15.
                if (targetLocation != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // 设置缩放中心点；缩放比例；
                    builder.target(targetLocation).zoom(15.0f);
                    // 给地图设置状态
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
        }
    }

}
