/*
 * Lets the user create or edit a circular zone for the selected device by placing the map centre
 * under a fixed on-screen ring and choosing a radius in 100 m steps. The map shows the user's own
 * location, which AMap supplies through activate and deactivate, and the device's last position,
 * which a GetTracking request fetches and handler draws as a marker. The ring's pixel size is
 * recomputed from the seek bar and the current map scale whenever the zoom or radius changes.
 * Saving sends the camera target and radius as SaveGeofence, and a positive reply finishes with
 * result 1. initCamera decides the first view: a saved centre at zoom 13, or otherwise a fit to
 * both markers.
 */
package com.fw.xc.xkhl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.CameraUpdate;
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
import com.fw.gps.model.RingView;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.GeoUtils;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePointA extends BaseFragmentActivity implements ApiRequest.ResponseListener, OnCameraChangeListener, LocationSource,
		AMapLocationListener {
	/**
	 * A value of 1 makes onLocationChanged and onCameraChange hold the camera on the user's
	 * location, and 2 holds it on the tracker; any other value leaves the camera free.
	 */
	private int cameraMode = 0;
	private MapView map;
	MyLocationStyle locationStyle;
	private AMap aMap;
	private OnLocationChangedListener listener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationClientOption;
	/**
	 * Latest successful location fix, null until the first one arrives in onLocationChanged.
	 */
	private LatLng myMarkerLatLng;
	private LatLng trackerMarkerLatLng;
	private Marker trackerMarker;
	/**
	 * Zoom at the last ring redraw, so onCameraChange redraws the ring only when the scale has
	 * changed.
	 */
	private float lastZoom;
	private SeekBar seekBar;
	private TextView radiusText;
	private RelativeLayout rl;
	/**
	 * Consumed at most once, by whichever of onResume (saved centre) or handler (marker fit) gets
	 * to it first.
	 */
	private boolean initCamera = true;
	private LocationRecord trackingInfo;
	private RingView ringView;
	private ImageButton back;
	private Button create;
	/**
	 * Saved zone centre from the intent; 0 means no saved centre, both in onResume and in
	 * onLocationChanged.
	 */
	private double lat;
	private double lng;
	/**
	 * Sent as GeofenceID on save: 0 when creating, the intent's id when editing.
	 */
	private int id;
	private EditText editName;

	private void requestTracking() {
		// Type code 1 routes the reply to the tracking branch of onResponse; saves use type 0.
		ApiRequest apiRequest = new ApiRequest(this, 1, false, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("Model", 0);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("MapType", "Google");
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		apiRequest.setResponseListener(this);
		apiRequest.execute(params);
	}

	@Override
	public void onResponse(String action, int type, String content) {
		// A SaveGeofence reply is a plain integer, and only a value above zero counts as success.
		if (type == 0) {
			int i = Integer.parseInt(content);
			if (i > 0) {
				Toast.makeText(this, R.string.zone_added, 3000).show();
				setResult(1);
				finish();
			} else {
				Toast.makeText(this, R.string.failed_create_geofence, 3000).show();
			}
		} else if (type == 1){
			try {
				JSONObject object = new JSONObject(content);
				// Only state 0 fills trackingInfo; the message below is sent either way, and a
				// null trackingInfo then makes handleMessage fail inside its outer catch, so no
				// marker is drawn.
				if (object.getInt("state") == 0) {
					trackingInfo = new LocationRecord();
					trackingInfo.id = AppSettings.getInstance(this).getSelectedDevice();
					trackingInfo.name = AppSettings.getInstance(this).getSelectedDeviceName();
					// JSON values land in the LocationRecord fields exactly as written here;
					// handleMessage later parses time back to an int for the icon lookup, so
					// course must be an integer string.
					trackingInfo.imei = object.getString("positionTime");
					trackingInfo.longitude = Double.parseDouble(object.getString("lng"));
					trackingInfo.latitude = Double.parseDouble(object.getString("lat"));
					trackingInfo.time = object.getString("course");
					trackingInfo.speed = Double.parseDouble(object.getString("speed"));
					// isStop equal to 1 sets valid to true; any other value sets it to false.
					trackingInfo.valid = object.getInt("isStop") == 1 ? true : false;
					trackingInfo.alarmType = "";
					// status is either "<code>" or "<code>-<alarm>"
					if (object.getString("status").indexOf("-") >= 0) {
						// For example "3-5" gives direction 3 and alarm "5", while "3-" splits to
						// just ["3"] because split drops trailing empty strings, leaving alarmType
						// empty.
						String items[] = object.getString("status").split("-");
						trackingInfo.direction = Integer.parseInt(items[0]);
						if (items.length > 1) {
							trackingInfo.alarmType = items[1];
						}
					} else {
						trackingInfo.direction = object.getInt("status");
					}
				}
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so marker
	 * work runs on the UI thread whatever thread delivered the response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				trackerMarkerLatLng = new LatLng(trackingInfo.latitude, trackingInfo.longitude);
				Drawable drawable = getResources().getDrawable(
						DirectionIcons.getDirectionIconForType(Integer.parseInt(trackingInfo.time), trackingInfo.direction));
				View view = getLayoutInflater().inflate(R.layout.marker_view, null);
				TextView textName = (TextView) view.findViewById(R.id.textName);
				ImageView imageDirection = (ImageView) view.findViewById(R.id.imageDirection);
				imageDirection.setImageDrawable(drawable);
				textName.setText(trackingInfo.name);
				// The inflated view is rendered to a bitmap because map markers take bitmap icons,
				// not views.
				Bitmap markerBitmap = viewToBitmap(view);
				// Later messages move and re-icon the existing marker instead of adding another
				// one.
				if (trackerMarker != null) {
					trackerMarker.setPosition(trackerMarkerLatLng);
					trackerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
				} else {
					MarkerOptions markerOptions = new MarkerOptions().position(trackerMarkerLatLng).icon(
							BitmapDescriptorFactory.fromBitmap(markerBitmap));
					// anchor horizontally at the centre of the direction icon
					double x = drawable.getIntrinsicWidth();
					x /= 2;
					// Example: a 40 px wide direction icon in a 200 px wide marker bitmap gives 20
					// / 200 = 0.1, putting the map point on the icon's centre rather than under
					// the name text.
					x /= markerBitmap.getWidth();
					trackerMarker = aMap.addMarker(markerOptions.anchor((float) x, (float) 0.5));
				}
				try {
					// initCamera is shared with onResume: when an existing zone was opened with a saved
					// centre, onResume clears it first, so this fit to both markers is skipped.
					if (initCamera) {
						initCamera = false;
						zoomToMarkers();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size; laying it out at the origin
	 * is needed before the drawing cache can be built and returned.
	 */
	public static Bitmap viewToBitmap(View addViewContent) {
		addViewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return cacheBitmap;
	}
	
	// 实例化AMap对象
	private void initMap() {
		if (aMap == null) {
			aMap = map.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setOnCameraChangeListener(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		}
	}

	/**
	 * The radius in metres is (progress + 1) * 100, so progress 4 gives 500 m. Metres per pixel
	 * come from the ground distance between screen points (0, 0) and (0, width) down the left
	 * edge. Example: width 1000 px spanning 2000 m and radius 500 m give sx = 500 / 2000 * 1000 =
	 * 250 px, a 500 px ring with 250 px margins.
	 */
	private void updateRadiusCircle() {
		lastZoom = aMap.getCameraPosition().zoom;
		int radius = (seekBar.getProgress() + 1) * 100;
		radiusText.setText(getResources().getString(R.string.radius) + " " + radius + " m");
		LatLng topLeft = aMap.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng bottomLeft = aMap.getProjection().fromScreenLocation(new Point(0, rl.getWidth()));
		double l = GeoUtils.distanceMeters(topLeft.latitude, topLeft.longitude, bottomLeft.latitude, bottomLeft.longitude);
		double sx = radius;
		sx /= l;
		sx *= rl.getWidth();
		ringView.radius = sx;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ringView.getLayoutParams();
		params.height = (int) sx * 2;
		params.width = (int) sx * 2;
		// Equal margins on opposite sides keep the ring centred in rl, where the camera target
		// that gets saved is shown.
		params.setMargins((rl.getWidth() - params.width) / 2, (rl.getHeight() - params.height) / 2, (rl.getWidth() - params.width) / 2,
				(rl.getHeight() - params.height) / 2);
	}

	/**
	 * Fits whichever of the two positions is known, with 50 px padding, into the view.
	 */
	private void zoomToMarkers() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (myMarkerLatLng != null) {
			builder = builder.include(myMarkerLatLng);
		}
		if (trackerMarkerLatLng != null) {
			builder = builder.include(trackerMarkerLatLng);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geofence_add);
		map = (MapView) findViewById(R.id.map);
		map.onCreate(savedInstanceState);
		initMap();
		TextView title = (TextView) findViewById(R.id.title);
		editName = (EditText) findViewById(R.id.name);
		Intent intent = getIntent();
		// The New extra defaults to true, so an intent without it opens in create mode.
		if (!intent.getBooleanExtra("New", true)) {
			// A missing or empty lat or lng leaves the field at 0, which is read as no saved
			// centre.
			if (intent.getStringExtra("lat") != null && intent.getStringExtra("lat").length() > 0) {
				lat = Double.parseDouble(intent.getStringExtra("lat"));
			}
			if (intent.getStringExtra("lng") != null && intent.getStringExtra("lng").length() > 0) {
				lng = Double.parseDouble(intent.getStringExtra("lng"));
			}
			id = intent.getIntExtra("id", 0);
			editName.setText(intent.getStringExtra("name"));
			title.setText(getResources().getString(R.string.edit_geofence));
		} else {
			id = 0;
			title.setText(getResources().getString(R.string.create_geofence));
		}
		radiusText = (TextView) findViewById(R.id.radius);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		if (intent.getStringExtra("radius") != null && intent.getStringExtra("radius").length() > 0) {
			// Inverts the radius formula: "500" gives 500 / 100 - 1 = 4, and "550" gives 4.5,
			// truncated to 4.
			seekBar.setProgress((int) (Double.parseDouble(intent.getStringExtra("radius")) / 100 - 1));
		} else {
			// Progress 4 is the 500 m default.
			seekBar.setProgress(4);
		}
		back = (ImageButton) findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 0 reports a cancel; onResponse sets 1 after a successful save.
				setResult(0);
				finish();
			}
		});
		create = (Button) findViewById(R.id.btnCreate);
		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only names are rejected before any request is sent.
				if (editName.getText().toString().trim() == null || editName.getText().toString().trim().length() == 0) {
					Toast.makeText(DeviceZonePointA.this, R.string.invalid_zone_name, 3000).show();
					return;
				}
				double lat = 0;
				try {
					// The zone centre is the camera target, which is the point under the ring.
					lat = aMap.getCameraPosition().target.latitude;
				} catch (Exception e1) {
					Toast.makeText(DeviceZonePointA.this, R.string.unable_to_obtain_current_position, 3000).show();
					return;
				}
				double lng = 0;
				try {
					lng = aMap.getCameraPosition().target.longitude;
				} catch (Exception e) {
					Toast.makeText(DeviceZonePointA.this, R.string.unable_to_obtain_current_position, 3000).show();
					return;
				}
				double radius;
				try {
					radius = (seekBar.getProgress() + 1) * 100;
					if (radius < 100) {
						Toast.makeText(DeviceZonePointA.this, R.string.radius_min, 3000).show();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(DeviceZonePointA.this, R.string.unable_to_obtain_specified_radius, 3000).show();
					return;
				}
				ApiRequest apiRequest = new ApiRequest(DeviceZonePointA.this, 0, true, "SaveGeofence");
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Login type 0 sends the stored user id; any other login type sends -1.
				if (AppSettings.getInstance(DeviceZonePointA.this).getLoginType() == 0) {
					params.put("UserID", AppSettings.getInstance(DeviceZonePointA.this).getUserId());
				} else {
					params.put("UserID", -1);
				}
				params.put("DeviceID", AppSettings.getInstance(DeviceZonePointA.this).getSelectedDevice());
				params.put("GeofenceName", editName.getText().toString().trim());
				params.put("Remark", "");
				params.put("Lat", String.valueOf(lat));
				params.put("Lng", String.valueOf(lng));
				params.put("Radius", String.valueOf(radius));
				params.put("GeofenceID", id);
				params.put("MapType", "Google");
				apiRequest.setResponseListener(DeviceZonePointA.this);
				apiRequest.execute(params);
			}
		});
		// Created here and added to rl below so updateRadiusCircle can resize it through its
		// layout params.
		ringView = new RingView(this);
		findViewById(R.id.btnIncreaseRadius).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check keeps progress within 0..max; setProgress also fires
				// onProgressChanged, so the ring is redrawn by that listener as well.
				if (seekBar.getProgress() < seekBar.getMax()) {
					seekBar.setProgress(seekBar.getProgress() + 1);
					updateRadiusCircle();
				}
			}
		});
		findViewById(R.id.btnDecreaseRadius).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar.getProgress() > 0) {
					seekBar.setProgress(seekBar.getProgress() - 1);
					updateRadiusCircle();
				}
			}
		});
		rl = (RelativeLayout) findViewById(R.id.relativeLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl.addView(ringView, params);
		findViewById(R.id.btnActualLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the tracking reply has placed the tracker marker.
				if (trackerMarkerLatLng != null)
					aMap.moveCamera(CameraUpdateFactory.newLatLng(trackerMarkerLatLng));
			}
		});
		findViewById(R.id.btnMyLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myMarkerLatLng != null)
					aMap.moveCamera(CameraUpdateFactory.newLatLng(myMarkerLatLng));
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateRadiusCircle();
			}
		});
		// Sent last, once the map and views the reply will use exist.
		requestTracking();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (listener != null && location != null) {
			if (location != null && location.getErrorCode() == 0) {
				listener.onLocationChanged(location);// 显示系统小蓝点
				// The first fix triggers a fit to markers only when no saved centre was given, so
				// an edited zone keeps its saved view.
				if (myMarkerLatLng == null && (lat == 0 || lng == 0)) {
					myMarkerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					zoomToMarkers();
				}
				myMarkerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				if (cameraMode == 1) {
					aMap.moveCamera(CameraUpdateFactory.newLatLng(myMarkerLatLng));
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// 不显示定位蓝点
		aMap.setMyLocationEnabled(false);
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false.设置为true表示显示定位层并可触发定位
		super.onResume();
		map.onResume();
		// Clearing the style makes the next activate build and apply it again.
		locationStyle = null;
		aMap.setMyLocationEnabled(true);
		// drawn once rl has its size
		rl.post(new Runnable() {
			@Override
			public void run() {
				updateRadiusCircle();
			}
		});
		// Example: editing a zone at lat 30.5, lng 114.3 centres there at zoom 13, and clearing
		// initCamera stops the tracking reply from refitting the view.
		if (initCamera && (lat != 0 && lng != 0)) {
			initCamera = false;
			LatLng newLatLng = new LatLng(lat, lng);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 13));
		}
	}

	@Override
	protected void onDestroy() {
		map.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Ring size depends only on map scale, so pure pans skip the recomputation.
		if (position.zoom != lastZoom) {
			lastZoom = position.zoom;
			updateRadiusCircle();
		}
		if (cameraMode == 1 && myMarkerLatLng != null) {
			// When more than 0.005 degrees away in either axis, the camera snaps back to the
			// followed point at the current zoom.
			if (Math.abs(position.target.latitude - myMarkerLatLng.latitude) > 0.005
					|| Math.abs(position.target.longitude - myMarkerLatLng.longitude) > 0.005) {
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(myMarkerLatLng, position.zoom);
				aMap.moveCamera(update1);
			}
		} else if (cameraMode == 2 && trackerMarkerLatLng != null) {
			if (Math.abs(position.target.latitude - trackerMarkerLatLng.latitude) > 0.005
					|| Math.abs(position.target.longitude - trackerMarkerLatLng.longitude) > 0.005) {
				CameraUpdate update1 = CameraUpdateFactory.newLatLngZoom(trackerMarkerLatLng, position.zoom);
				aMap.moveCamera(update1);
			}
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		this.listener = listener;
		if (locationStyle == null) {
			locationStyle = new MyLocationStyle();
			locationStyle.interval(2000);
			locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
			aMap.setMyLocationStyle(locationStyle);
		}
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClientOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationClientOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationClient.setLocationOption(locationClientOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		listener = null;
		// The client is stopped and destroyed, then dropped, so the next activate starts a fresh
		// one.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On each press the keyboard is hidden when the touch lands outside the focused EditText,
		// and the event is still dispatched normally so the tap takes effect.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isTouchOutsideEditText(view, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Other actions go to the window first and fall back to onTouchEvent, the same order the
		// default Activity dispatch uses.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons put the EditText's border pixels outside it; only a focused
			// EditText can report an outside touch.
			return !((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom));
		}
		return false;
	}
}
