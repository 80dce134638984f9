/*
 * Shows one alarm's location on a Google map held by a SupportMapFragment. onCreate wires the
 * buttons and the satellite toggle, fetches the map, reads the Intent extras and requests the
 * alarm position. The warn reply sets targetLatLng and asks for its address, and the address reply
 * posts to handler, which adds the marker, animates to it and opens the info window. The map's own
 * location layer reports fixes to onMyLocationChange, and onResume and onPause switch that layer
 * on and off. Because the fragment may return no map, most map uses check for null first.
 */
package com.fw.xc.xkhl.activity;

import android.location.Location;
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

import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：MsgMapG
 * 功能：Google地图
 */
public class MsgMapG extends BaseFragmentActivity implements
        ApiRequest.ResponseListener, View.OnClickListener, GoogleMap.OnMyLocationChangeListener {
    // 地图
    private GoogleMap map;
    // 标记点
    private Marker marker;
    // 设备名
    TextView deviceNameView;
    private TextView unusedTextView = null;

    private View unusedView = null;
    private TextView nameText = null;
    private ImageView iconImage = null;
    private TextView tipText = null;

    // 当前位置
    private LatLng currentLatLng;
    // 目标位置
    private LatLng targetLatLng;

    // 报警地址
    private String address = "";

    // 是否跟随
    boolean followMe = true;

    /**
     * Read from the Intent with a default of 0 and sent as ExceptionID.
     */
    int exceptionId;
    String deviceName;
    String msgType;

    /**
     * Ids passed to ApiRequest and matched against onResponse's id to route each reply.
     */
    int TYPE_WARN = 1;
    int TYPE_ADDRESS = 2;

    // 刷新地址
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that creates the activity, so the marker work runs
        // there once the address reply is posted.
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // 创建标记图标
                String title = msgType + "\n"
                        + getResources().getString(R.string.fw_string_location)
                        + "："
                        + (TextUtils.isEmpty(address) ?
                        getString(R.string.fw_tip_text_address_not_found) : address);
                // Each address reply adds a new marker whose title is msgType, then a line with
                // the location label and the address, or the not-found text when the address is
                // empty.
                marker = map.addMarker(new MarkerOptions()
                        .position(targetLatLng).title(title).icon(
                                BitmapDescriptorFactory
                                        .fromResource(R.drawable.fw_gps_tracker_normal)));

                if (targetLatLng != null) {
                    // 直接定位到目标
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(targetLatLng, 16, 0, 30)), 1000,
                            null);
                }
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
        // The coordinates go out as strings with MapType "Google" and the locale's language code;
        // the reply comes back as TYPE_ADDRESS.
        ApiRequest request = new ApiRequest(this, TYPE_ADDRESS, false,
                "GetAddressByLatlng");
        HashMap<String, Object> params = new HashMap<>();
        params.put("Lat", String.valueOf(lat));
        params.put("Lng", String.valueOf(lng));
        params.put("MapType", "Google");
        params.put("Language", getResources().getConfiguration().locale
                .getLanguage());
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * 请求位置
     */
    private void requestWarnLocation() {
        // The reply comes back to onResponse as TYPE_WARN; exceptionId is 0 when the Intent lacks
        // the extra.
        ApiRequest request = new ApiRequest(this, TYPE_WARN, true,
                "GetWarnLatLng");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ExceptionID", exceptionId);
        params.put("MapType", "Google");
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * 设置地图界面
     */
    private void initMap() {
        // Called only from initGoogleMap once a map exists; it installs the shared info view,
        // hides the my-location button and shows the zoom controls.
        map.setInfoWindowAdapter(new MarkerInfoAdapter());
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * 初始化Google地图
     */
    private void initGoogleMap() {
        // The map is looked up only once; later calls keep the first result.
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_view);
            // getMap may return null, and in that case all of the setup below is skipped and map
            // stays null.
            map = mapFragment.getMap();
            // 检查是否可用
            if (map != null) {
                initMap();
                // Location comes from the map's own layer through this listener, not from a
                // separate location client.
                map.setOnMyLocationChangeListener(this);

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker clickedMarker) {
                        // Returning false leaves the default behaviour in place, so a tap centres
                        // on the marker and opens its info window.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 移动视角
     */
    private void moveCameraToBounds() {
        // With both points known, the camera fits both with 50 px padding. Otherwise it centres on
        // the known one with zoom 16, tilt 0 and bearing 30 over 1000 ms. With neither, or no map,
        // the camera stays.
        if (map == null) {
            return;
        }
        if (currentLatLng != null && targetLatLng != null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(currentLatLng);
            boundsBuilder.include(targetLatLng);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(), 50));
        } else if (targetLatLng != null) {
            // 直接定位到目标
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            targetLatLng, 16, 0, 30)), 1000, null);
        } else if (currentLatLng != null) {
            // 定位到当前位置
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            currentLatLng, 16, 0, 30)), 1000, null);
        }
    }

    // 网络请求响应
    @Override
    public void onResponse(String tag, int id, String message) {
        // Only JSONException is caught, so a malformed warn reply is printed without a toast and
        // targetLatLng stays unset.
        try {
            if (id == TYPE_WARN) {
                JSONObject obj;

                // 解析报警信息
                obj = new JSONObject(message);

                // A state of 0 counts as success; any other value shows the failure toast and
                // stops before the address lookup.
                if (obj.getInt("state") == 0) {
                    // Checking the string forms first means an empty coordinate ends here with the
                    // toast instead of a getDouble exception.
                    if (TextUtils.isEmpty(obj.getString("lat"))
                            || TextUtils.isEmpty(obj.getString("lng"))) {
                        Toast.makeText(
                                this,
                                R.string.fw_tip_text_request_warn_location_failed,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    targetLatLng = new LatLng(obj.getDouble("lat"),
                            obj.getDouble("lng"));
                    // The second request in the chain; the marker waits for its reply.
                    requestAddress(targetLatLng.latitude,
                            targetLatLng.longitude);
                } else {
                    Toast.makeText(this,
                            R.string.fw_tip_text_request_warn_location_failed,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == TYPE_ADDRESS) {
                // An empty body keeps the previous address, and the handler is still told to draw
                // the marker.
                if (message.length() > 0)
                    address = message;
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 按钮单击事件
    @Override
    public void onClick(View v) {
        // Buttons whose point is not yet known do nothing; zoom-fit delegates to
        // moveCameraToBounds.
        switch (v.getId()) {
            // 目标
            case R.id.action_pos_device:
                // 直接定位到目标
                if (map != null && targetLatLng != null)
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(targetLatLng, 16, 0, 30)), 1000,
                            null);
                break;
            // 返回
            case R.id.back_button:
                finish();
                break;

            // 当前
            case R.id.action_pos_me:
                // 定位到当前位置
                if (currentLatLng != null)
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(currentLatLng, 16, 0, 30)), 1000,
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fw_msg_map_g);
        // 最佳、当前、目标按钮
        findViewById(R.id.action_zoom_fit).setOnClickListener(this);
        findViewById(R.id.action_pos_me).setOnClickListener(this);
        findViewById(R.id.action_pos_device).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);

        deviceNameView = (TextView) findViewById(R.id.text_label);
        // 卫星图模式
        CheckBox satelliteMode = (CheckBox) findViewById(R.id.fw_gps_satellitel_mode);
        // The listener checks the box again by id, so the value argument is not needed.
        satelliteMode
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox,
                                                 boolean value) {
                        // Without a map there is nothing to switch.
                        if (map == null) {
                            return;
                        }
                        if (((CheckBox) findViewById(R.id.fw_gps_satellitel_mode))
                                .isChecked()) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
        // 初始化Google地图
        initGoogleMap();

        // 获取Intent参数
        exceptionId = getIntent().getIntExtra("ExceptionID", 0);
        // deviceName feeds both the label and the info window, and it is null when the Intent
        // lacks the extra.
        deviceName = getIntent().getStringExtra("DeviceName");
        msgType = getIntent().getStringExtra("MsgType");

        deviceNameView.setText(deviceName);

        // 请求报警位置
        requestWarnLocation();

    }

    /*
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onResume() {
        // Turning on the location layer starts the blue dot and the onMyLocationChange callbacks;
        // this is skipped when there is no map.
        if (map != null) {
            map.setMyLocationEnabled(true);
        }

        super.onResume();
    }

    /*
     * Called when the Activity is no longer visible.
     */
    @Override
    protected void onPause() {
        // Turning the layer off stops location callbacks while the activity is paused; onResume
        // turns it back on.
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each fix overwrites currentLatLng without any accuracy check; the "me" and fit buttons read
     * it.
     */
    @Override
    public void onMyLocationChange(Location loc) {
        // 设置当前位置
        currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * A single inflated view is shared by every marker and is filled on each request; returning it
     * from getInfoWindow replaces the default window frame.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView = getLayoutInflater().inflate(
                R.layout.fw_map_info_a, null);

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
            // These lookups reassign the activity's fields on every fill, so they always refer to
            // the adapter's one view.
            nameText = (TextView) view.findViewById(R.id.device_name);
            tipText = (TextView) view.findViewById(R.id.tip);
            iconImage = (ImageView) view.findViewById(R.id.icon);

            nameText.setText(deviceName);
            // The tip and the icon are hidden each time, leaving only the device name and the
            // marker title visible.
            tipText.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            addressText.setText(marker.getTitle());
        }
    }
}
