/*
 * Shows one alarm's location on an AMap map next to the phone's own position. onCreate wires the
 * buttons and the satellite toggle, sets up the map, reads ExceptionID, DeviceName and MsgType
 * from the Intent, and then starts a chain of two requests. The warn-location reply sets
 * targetLatLng and triggers an address lookup. The address reply posts to handler, which drops a
 * marker at the target, animates the camera to it and opens its info window. Meanwhile the map's
 * location layer drives activate and deactivate, whose client feeds fixes into currentLatLng, and
 * the camera buttons read both points.
 */
package com.fw.xc.xkhl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request listener, click listener, map location source and location listener, so
 * every callback lands on this instance and shares its fields.
 */
public class MsgMapA extends BaseFragmentActivity implements
        ApiRequest.ResponseListener, View.OnClickListener, LocationSource, AMapLocationListener {

    // 地图视图对象
    private MapView mapView;

    // 地图
    private AMap map;
    // 定位回调
    private LocationSource.OnLocationChangedListener locationChangedListener;
    // 定位对象
    private AMapLocationClient locationClient;
    // 定位参数
    private AMapLocationClientOption locationOption;
    private TextView unusedTextView = null;
    private View unusedView = null;

    /**
     * Set only inside handler, which adds a new marker on each address reply.
     */
    private Marker marker;
    // 当前位置
    private LatLng currentLatLng;
    // 目标位置
    private LatLng targetLatLng;

    private TextView nameText = null;
    private ImageView iconImage = null;
    private TextView tipText = null;
    /**
     * Starts empty and is replaced only by a non-empty address reply; while it stays empty the
     * marker title falls back to the not-found string.
     */
    private String address = "";
    boolean followMe = true;
    /**
     * Read from the Intent with a default of 0 and sent as the ExceptionID request parameter.
     */
    int exceptionId;
    String deviceName;
    /**
     * Becomes the first line of the marker title.
     */
    String msgType;
    // 设备名
    TextView deviceNameView;

    /**
     * Request ids given to ApiRequest and handed back as onResponse's id; the two must stay
     * distinct for the dispatch there to work.
     */
    int TYPE_WARN = 1;
    int TYPE_ADDRESS = 2;

    // 刷新地址
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // the marker and camera work runs there after the address reply is posted.
        @Override
        public void handleMessage(Message msg) {
            // Any exception from the map calls is printed and swallowed, so one bad message does
            // not end the activity.
            try {
                super.handleMessage(msg);

                // 创建标记
                String title = msgType + "\n" + getResources().getString(R.string.fw_string_location) + "："
                        + (TextUtils.isEmpty(address) ? getString(R.string.fw_tip_text_address_not_found)
                        : address);
                // The title is msgType, a newline, the location label, a full-width colon and the
                // address; for example, msgType "SOS" with address "X" gives "SOS", newline,
                // label, colon, "X". MarkerInfoAdapter puts this text in the info window.
                marker = map.addMarker(new MarkerOptions()
                        .position(targetLatLng).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.fw_gps_tracker_normal)));

                // Zoom 16, tilt 0 and bearing 30 over 1000 ms, the same view the target button
                // uses.
                if (targetLatLng != null) {
                    // 直接定位到目标
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetLatLng, 16, 0, 30)), 1000,
                            null);
                }

                // 显示标记
                marker.showInfoWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求地址
     */
    private void requestAddress(double lat, double lng) {
        ApiRequest request;

        // The coordinates are sent as decimal strings together with MapType "Google" and the
        // locale language; the reply returns to onResponse with id TYPE_ADDRESS.
        request = new ApiRequest(this, TYPE_ADDRESS, false, "GetAddressByLatlng");
        HashMap<String, Object> params = new HashMap<>();
        params.put("Lat", String.valueOf(lat));
        params.put("Lng", String.valueOf(lng));
        params.put("MapType", "Google");
        // getLanguage gives the bare language code, for example "zh" or "en", without the region.
        params.put("Language", getResources().getConfiguration().locale.getLanguage());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * 请求报警位置
     */
    private void requestWarnLocation() {
        // ExceptionID is the Intent value, or 0 when the extra is absent; the reply returns to
        // onResponse as TYPE_WARN and starts the chain.
        ApiRequest request = new ApiRequest(this, TYPE_WARN, true, "GetWarnLatLng");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ExceptionID", exceptionId);
        params.put("MapType", "Google");
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The guard keeps repeated calls from reattaching listeners; mapView.onCreate must already
        // have run so that getMap has a map to return.
        if (map == null) {
            map = mapView.getMap();
            // Registering this instance as the location source makes the map call activate when
            // the location layer is enabled and deactivate when it is disabled.
            map.setLocationSource(this);// 设置定位监听
            map.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            // 设置定位蓝点的样式
            MyLocationStyle style = new MyLocationStyle();
            // The blue dot refreshes every 2000 ms, and the rotate-no-center type does not
            // recentre the camera on each fix.
            style.interval(2000);
            style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            map.setMyLocationStyle(style);
            map.setMyLocationEnabled(true);// 显示定位层并可触发定位
            // Returning true consumes marker taps, so the SDK's default tap handling does not run.
            map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker clickedMarker) {
                    return true;
                }
            });
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
        }
    }

    /**
     * 移动视角
     */
    private void moveCameraToBounds() {
        // With both points known, the camera fits both with 50 px padding. Otherwise it centres on
        // the known point with zoom 16, tilt 0 and bearing 30, animated over 1000 ms. With neither
        // known the camera stays.
        if (currentLatLng != null && targetLatLng != null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(currentLatLng);
            boundsBuilder.include(targetLatLng);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
        } else if (targetLatLng != null) {
            // 直接定位到目标
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetLatLng, 16, 0, 30)), 1000,
                    null);
        } else if (currentLatLng != null) {
            // 定位到当前位置
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)), 1000,
                    null);
        }
    }

    // 网络返回
    @Override
    public void onResponse(String tag, int id, String message) {
        // Only JSONException is caught: a malformed warn reply is printed, shows no toast and
        // leaves targetLatLng unchanged.
        try {
            if (id == TYPE_WARN) {
                // 解析报警数据
                JSONObject obj = new JSONObject(message);

                // A state of 0 is read as success; any other state shows the failure toast and
                // ends the chain before the address request.
                if (obj.getInt("state") == 0) {
                    // The values are read as strings first, so an empty lat or lng ends with the
                    // toast before getDouble could throw.
                    if (TextUtils.isEmpty(obj.getString("lat")) || TextUtils.isEmpty(obj.getString("lng"))) {
                        Toast.makeText(this, R.string.fw_tip_text_request_warn_location_failed, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 设置目标点
                    targetLatLng = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
                    // The address lookup is the second hop, and the marker appears only after its
                    // reply arrives.
                    requestAddress(targetLatLng.latitude, targetLatLng.longitude);
                } else {
                    Toast.makeText(this, R.string.fw_tip_text_request_warn_location_failed, Toast.LENGTH_LONG).show();
                }
            } else if (id == TYPE_ADDRESS) {
                // An empty body keeps the earlier address, but the message is still sent, so the
                // marker is drawn either way.
                if (message.length() > 0)
                    address = message;
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        // The listener is stored on every call, but the client is built and started only when none
        // exists, so a repeated activate reuses the running client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 开始定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first makes any late fixes in onLocationChanged no-ops; the client
        // is stopped, destroyed and nulled so the next activate builds a fresh one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onClick(View v) {
        // Each positioning button does nothing while its point is still unknown; action_zoom_fit
        // hands off to moveCameraToBounds.
        switch (v.getId()) {
            // 目标
            case R.id.action_pos_device:
                // 直接定位到目标
                if (targetLatLng != null)
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetLatLng, 16, 0, 30)),
                            1000, null);
                break;

            // 返回
            case R.id.back_button:
                finish();
                break;

            // 当前
            case R.id.action_pos_me:
                // 定位到当前位置
                if (currentLatLng != null)
                    map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)), 1000,
                            null);
                break;
            // 最佳
            case R.id.action_zoom_fit:
                moveCameraToBounds();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fw_msg_map_a);
        // 最佳、当前、目标按钮
        findViewById(R.id.action_zoom_fit).setOnClickListener(this);
        findViewById(R.id.action_pos_me).setOnClickListener(this);
        findViewById(R.id.action_pos_device).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);

        // 获取视图组件
        deviceNameView = (TextView) findViewById(R.id.text_label);
        // 卫星图模式
        CheckBox satelliteMode = (CheckBox) findViewById(R.id.fw_gps_satellitel_mode);
        // The listener reads the box again by id instead of using value; both give the same new
        // checked state.
        satelliteMode
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox,
                                                 boolean value) {
                        if (((CheckBox) findViewById(R.id.fw_gps_satellitel_mode))
                                .isChecked()) {
                            map.setMapType(AMap.MAP_TYPE_SATELLITE);
                        } else {
                            map.setMapType(AMap.MAP_TYPE_NORMAL);
                        }
                    }
                });

        // 创建视图
        mapView = (MapView) findViewById(R.id.map_view);
        // 生命周期开始
        mapView.onCreate(savedInstanceState);
        // 初始化地图
        initMap();

        // 获取Intent参数
        exceptionId = getIntent().getIntExtra("ExceptionID", 0);
        // deviceName also fills the info window through MarkerInfoAdapter; it may be null when the
        // Intent lacks the extra.
        deviceName = getIntent().getStringExtra("DeviceName");
        msgType = getIntent().getStringExtra("MsgType");

        deviceNameView.setText(deviceName);

        // 请求报警位置
        requestWarnLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView has to be given every lifecycle step; this one releases its resources.
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Fixes that arrive after deactivate, or that carry a non-zero error code, are dropped, so
        // currentLatLng keeps the last good fix.
        if (locationChangedListener != null && loc != null) {
            if (loc.getErrorCode() == 0) {
                // 保存定位数据
                locationChangedListener.onLocationChanged(loc);
                // The "me" button and moveCameraToBounds read this value.
                currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabling the layer and then calling deactivate stops location updates while the
        // activity is paused; in onResume, re-enabling the layer makes the map call activate
        // again.
        map.setMyLocationEnabled(false);
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // 开启定位
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * One inflated view is filled and reused for every marker; because getInfoWindow returns it
     * non-null, the SDK uses it as the whole window.
     */
    class MarkerInfoAdapter implements AMap.InfoWindowAdapter {
        private final View infoView = getLayoutInflater().inflate(R.layout.fw_map_info_a,
                null);

        @Override
        public View getInfoContents(Marker marker) {
            fillInfoWindow(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoWindow(marker, infoView);
            return infoView;
        }

        // 填充InfoWindow
        private void fillInfoWindow(Marker marker, View view) {
            TextView addressText = (TextView) view.findViewById(R.id.title);
            // These writes replace the activity's fields on every fill, so those fields always
            // point into the adapter's single view.
            nameText = (TextView) view.findViewById(R.id.device_name);
            tipText = (TextView) view.findViewById(R.id.tip);
            iconImage = (ImageView) view.findViewById(R.id.icon);

            nameText.setText(deviceName);
            // The tip and the icon are hidden on every fill, so only the device name and the
            // marker title show.
            tipText.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            addressText.setText(marker.getTitle());
        }
    }
}
