/*
 * Shows on a Baidu map where the event named by the launching Intent's ExceptionID took place,
 * together with the user's own position. onCreate reads the Intent extras and sends GetWarnLatLng.
 * A reply with coordinates stores deviceLatLng and chains a GetAddressByLatlng request, whose
 * reply posts to updateHandler; the handler then places or moves the marker, shows or hides its
 * info window and centres on the device. While the screen is resumed, the location client feeds
 * myLatLng, and the buttons zoom, recentre or frame both points; infoVisible is shared between the
 * click listeners and the handler.
 */
package com.fw.xc.xkhl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgMap extends BaseActivity implements ApiRequest.ResponseListener,
		View.OnClickListener {
	private MapView mapView = null;
	private BaiduMap baiduMap;
	/**
	 * User's own position from the location client; null until the first fix arrives.
	 */
	private LatLng myLatLng;
	/**
	 * Event position from GetWarnLatLng; null until a reply with coordinates arrives.
	 */
	private LatLng deviceLatLng;
	LocationClient locationClient;
	public LocationReceiver locationListener = new LocationReceiver();
	private Marker marker;
	private InfoWindow infoWindow;
	private TextView infoAddressView = null;
	private ImageView infoIconView = null;
	private TextView infoExtraView = null;
	/**
	 * Address text for the marker title; onCreate sets it to map_unknown_place, and any non-empty
	 * GetAddressByLatlng reply replaces it.
	 */
	private String address = "";
	/**
	 * Whether the handler shows the info window; a map tap clears it and a marker tap sets it.
	 */
	boolean infoVisible = true;
	TextView nameView;
	/**
	 * Request ids that onResponse uses to route the two kinds of reply.
	 */
	int warnRequestId = 1;
	int exceptionId;
	int addressRequestId = 2;
	String deviceName;
	String msgType;

	/**
	 * Created on the main thread, so handleMessage runs there. It relies on deviceLatLng, which is
	 * set before the address request that leads to this message. All steps share one try block, so
	 * any failure is only logged.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (marker != null) {
					marker.setPosition(deviceLatLng);
					marker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_pint));
				} else {
					// First run adds the marker at z-index 9, anchored at its bottom centre; later
					// runs move the existing marker instead.
					marker = (Marker) baiduMap
							.addOverlay(new MarkerOptions()
									.position(deviceLatLng)
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.map_pint))
									.zIndex(9).anchor(0.5f, 1f));
				}
				if (infoVisible) {
					// Title is msgType, a newline, the address label with a full-width colon, then
					// the address. If address is empty, common_unknown is shown.
					String title = msgType
							+ "\n"
							+ getResources().getString(R.string.common_address)
							+ "："
							+ (TextUtils.isEmpty(address) ? getString(R.string.common_unknown)
									: address);

					marker.setTitle(title);
					showInfo(marker);
				} else {
					hideInfo();
				}

				// Centres on the device at zoom 15 every time the handler runs, including after a
				// map tap that only hides the window.
				if (deviceLatLng != null) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(deviceLatLng).zoom(15.0f);
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reverse-geocodes the point in the device's language; the request id routes the reply to the
	 * address branch of onResponse.
	 */
	private void requestAddress(double lat, double lng) {
		ApiRequest apiRequest = new ApiRequest(this, addressRequestId, false,
				"GetAddressByLatlng");
		HashMap<String, Object> requestJsonMap = new HashMap<String, Object>();
		requestJsonMap.put("Lat", String.valueOf(lat));
		requestJsonMap.put("Lng", String.valueOf(lng));
		requestJsonMap.put("MapType", "Baidu");
		requestJsonMap.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		apiRequest.setResponseListener(this);
		apiRequest.execute(requestJsonMap);

	}

	/**
	 * Fetches the event's coordinates for exceptionId, which is 0 when the Intent carried no such
	 * extra.
	 */
	private void requestWarnLocation() {
		ApiRequest apiRequest = new ApiRequest(this, warnRequestId, true,
				"GetWarnLatLng");
		HashMap<String, Object> requestJsonMap = new HashMap<String, Object>();
		requestJsonMap.put("ExceptionID", exceptionId);
		requestJsonMap.put("MapType", "Baidu");
		apiRequest.setResponseListener(this);
		apiRequest.execute(requestJsonMap);
	}

	/**
	 * With both points known, frames both. With one missing, centers the other at zoom 15. With
	 * neither known, the map stays.
	 */
	private void zoomToFit() {
		if (myLatLng == null || deviceLatLng == null) {
			if (deviceLatLng != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(deviceLatLng).zoom(15.0f);
				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			} else if (myLatLng != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(myLatLng).zoom(15.0f);
				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}

			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(myLatLng);
		builder.include(deviceLatLng);
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLngBounds(builder.build()));
	}

	@Override
	public void onResponse(String tag, int id, String message) {
		try {
			if (id == warnRequestId) {
				JSONObject jsonData = new JSONObject(message);
				if (jsonData.getInt("state") == 0) {
					if (TextUtils.isEmpty(jsonData.getString("lat"))
							|| TextUtils.isEmpty(jsonData.getString("lng"))) {
						Toast.makeText(this,R.string.msg_map_nogps, Toast.LENGTH_LONG)
								.show();

						return;
					}
					deviceLatLng = new LatLng(jsonData.getDouble("lat"),
							jsonData.getDouble("lng"));

					requestAddress(deviceLatLng.latitude,
							deviceLatLng.longitude);

				} else {

					Toast.makeText(this, R.string.msg_map_nogps, Toast.LENGTH_LONG).show();
				}
			} else if (id == addressRequestId) {

				if (message.length() > 0) {
					address = message;
				}

				updateHandler.sendEmptyMessage(0);

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	/**
	 * Pushes each fix to the map's my-location layer with a fixed direction of 100 and saves it in
	 * myLatLng for zoomToFit and the locate-me button; null fixes are skipped.
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			myLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
		}
	}
	/**
	 * Does nothing until showInfo has created infoWindow.
	 */
	public void hideInfo() {
		if (infoWindow != null) {
			baiduMap.hideInfoWindow(infoWindow);
		}

	}

	private View infoView = null;
	private TextView infoTitleView = null;

	/**
	 * First call inflates the window view once, puts deviceName in the address line, hides the
	 * extra text and icon, and creates the window with a -20 dp offset from the marker point.
	 * Later calls reuse that view, updating only the title and position.
	 */
	public void showInfo(Marker marker) {
		if (infoView != null && infoTitleView != null
				&& infoAddressView != null && infoExtraView != null
				&& infoIconView != null) {

			infoTitleView.setText(marker.getTitle());
			infoWindow.setPosition(marker.getPosition());
			baiduMap.showInfoWindow(infoWindow);
			return;
		}

		infoView = getLayoutInflater().inflate(
				R.layout.view_marker_info_window, null);

		infoTitleView = (TextView) infoView
				.findViewById(R.id.menu_item_title_view);
		infoAddressView = (TextView) infoView
				.findViewById(R.id.info_address_view);

		infoAddressView.setText(this.deviceName);

		infoExtraView = (TextView) infoView.findViewById(R.id.info_extra_view);
		infoIconView = (ImageView) infoView.findViewById(R.id.info_icon_view);
		infoExtraView.setVisibility(View.GONE);
		infoIconView.setVisibility(View.GONE);
		infoTitleView.setText(marker.getTitle());
		infoWindow = new InfoWindow(infoView, marker.getPosition(),
				-dpToPx(20.0f));
		baiduMap.showInfoWindow(infoWindow);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_zoom_out:
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap
					.getMapStatus().zoom + 1));
			if (baiduMap.getMapStatus().zoom >= baiduMap.getMaxZoomLevel()) {
				findViewById(R.id.action_zoom_out).setEnabled(false);
			}
			findViewById(R.id.action_zoom_in).setEnabled(true);
			break;
		case R.id.action_zoom_in:
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap
					.getMapStatus().zoom - 1));
			if (baiduMap.getMapStatus().zoom <= baiduMap.getMinZoomLevel()) {
				findViewById(R.id.action_zoom_in).setEnabled(false);
			}
			findViewById(R.id.action_zoom_out).setEnabled(true);
			break;
		case R.id.action_zoom_fit:
			zoomToFit();
			break;
		case R.id.action_pos_me:

			if (myLatLng != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(myLatLng).zoom(15.0f);
				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}

			break;

		case R.id.action_pos_device:
			if (deviceLatLng != null) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(deviceLatLng).zoom(15.0f);
				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}

			break;
		case R.id.trace_action_done:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_msg_map);
		findViewById(R.id.action_zoom_out).setOnClickListener(this);
		findViewById(R.id.action_zoom_in).setOnClickListener(this);
		findViewById(R.id.action_zoom_fit).setOnClickListener(this);
		findViewById(R.id.action_pos_me).setOnClickListener(this);
		findViewById(R.id.action_pos_device).setOnClickListener(this);
		findViewById(R.id.trace_action_done).setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.trace_name);
		mapView = (MapView) findViewById(R.id.map_view);
		baiduMap = mapView.getMap();
		mapView.showScaleControl(true);
		mapView.showZoomControls(false);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(new LatLng(35.9150, 112.4035)).zoom(5.0f);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		address = getResources().getString(R.string.map_unknown_place);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a new location fix every 10000 ms, that is every 10 seconds.
		option.setScanSpan(10000);
		locationClient.setLocOption(option);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Only the first tap while the window is shown has any effect; further taps are
				// ignored until a marker tap sets infoVisible again.
				if (infoVisible) {
					infoVisible = false;
					updateHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onMapPoiClick(MapPoi poi) {

			}

		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				infoVisible = true;
				showInfo(marker);
				return false;
			}
		});
		CheckBox satelliteMode = (CheckBox) findViewById(R.id.action_traffic);
		satelliteMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				// Checked shows satellite imagery; unchecked returns to the normal map.
				if (((CheckBox) findViewById(R.id.action_traffic)).isChecked()) {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		this.exceptionId = getIntent().getIntExtra("ExceptionID", 0);
		this.deviceName = getIntent().getStringExtra("DeviceName");
		this.msgType = getIntent().getStringExtra("MsgType");
		nameView.setText(deviceName);
		requestWarnLocation();
	}

	/**
	 * The MapView lifecycle calls follow the activity's own, as the Baidu map SDK expects.
	 */
	@Override
	protected void onDestroy() {
		mapView.clearAnimation();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		if (locationClient != null) {
			locationClient.start();
		}
		super.onResume();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5 rather than 4.
	 */
	public int dpToPx(float dpVal) {

		return (int) (dpVal * getResources().getDisplayMetrics().density + 0.5f);
	}
}
