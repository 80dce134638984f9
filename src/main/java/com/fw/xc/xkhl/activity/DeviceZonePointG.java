/*
 * Lets the user place a circular zone on a Google map and send it to the server as a geofence.
 * onCreate wires the seek bar, buttons and ring overlay, then asks for the map asynchronously and
 * sends a GetTracking request. The reply to that request places the device marker, and the phone's
 * first location fix can also fit the camera to the known points. The ring over the map is resized
 * from the seek bar's progress and the current map scale. Saving sends a SaveGeofence request with
 * the camera target as the centre. Its reply closes the screen with result 1 on success, and
 * initCamera keeps the tracker reply and a saved centre from both positioning the camera.
 */
package com.fw.xc.xkhl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.LocationRecord;
import com.fw.gps.model.RingView;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.GeoUtils;
import com.fw.xc.xkhl.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for creating or editing a circular zone on the Google map: the centre is the camera
 * target and the radius is chosen in 100 m steps.
 */
public class DeviceZonePointG extends BaseFragmentActivity implements ApiRequest.ResponseListener, OnMapReadyCallback,
		OnCameraChangeListener, OnMyLocationChangeListener {
	/**
	 * Null until onMapReady; the code that can run earlier either checks it or, on save, catches
	 * the failure.
	 */
	private GoogleMap map;
	/**
	 * Latest phone fix, null until the first one; read by btnMyLocation and zoomToMarkers.
	 */
	private LatLng myMarkerLatLng;
	private LatLng trackerMarkerLatLng;
	private Marker trackerMarker;
	/**
	 * Zoom at the last ring resize; onCameraChange compares against it so camera moves that keep
	 * the zoom do not resize the ring.
	 */
	private float lastZoom;
	private SeekBar seekBar;
	private TextView radiusText;
	private RelativeLayout rl;
	/**
	 * Cleared by whichever of showTracker and onResume positions the camera first, so the other
	 * leaves the view alone.
	 */
	private boolean initCamera = true;
	private LocationRecord trackingInfo;
	private RingView ringView;
	/**
	 * Saved centre from the intent; 0 in either coordinate counts as no saved centre.
	 */
	private double lat;
	private double lng;
	/**
	 * 0 for a new zone, otherwise the edited zone's id; sent as GeofenceID.
	 */
	private int id;
	private EditText editName;

	private void requestTracking() {
		// The 1 passed here comes back as the type in onResponse, which routes type 1 to the
		// tracking branch.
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
		// Type 0 answers the save: a number, positive when the zone was stored.
		if (type == 0) {
			if (Integer.parseInt(content) > 0) {
				Toast.makeText(this, R.string.saveSucess, 3000).show();
				// Result 1 tells the caller a zone was stored; the back button returns 0.
				setResult(1);
				finish();
			} else {
				Toast.makeText(this, R.string.savefailed, 3000).show();
			}
		} else if (type == 1) {
			try {
				JSONObject object = new JSONObject(content);
				if (object.getInt("state") == 0) {
					trackingInfo = new LocationRecord();
					trackingInfo.name = AppSettings.getInstance(this).getSelectedDeviceName();
					// As on the other maps: time carries course and direction the status code.
					trackingInfo.longitude = Double.parseDouble(object.getString("lng"));
					trackingInfo.latitude = Double.parseDouble(object.getString("lat"));
					trackingInfo.time = object.getString("course");
					String status = object.getString("status");
					// Only the part before the first dash is parsed: a status of "3-1" gives
					// direction 3.
					trackingInfo.direction = Integer.parseInt(status.split("-")[0]);
					// showTracker runs inside the try, so a parse failure there also lands in the
					// catch below.
					showTracker();
				}
			} catch (Exception e) {
				// a reply without a usable position draws no marker
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the marker icon from the direction drawable and device name, then moves the existing
	 * marker or adds one once the map exists.
	 */
	private void showTracker() {
		trackerMarkerLatLng = new LatLng(trackingInfo.latitude, trackingInfo.longitude);
		// The course string in time must parse as an integer, otherwise NumberFormatException
		// reaches the caller's catch.
		Drawable drawable = getResources().getDrawable(
				DirectionIcons.getDirectionIconForType(Integer.parseInt(trackingInfo.time), trackingInfo.direction));
		View view = getLayoutInflater().inflate(R.layout.marker_view, null);
		((ImageView) view.findViewById(R.id.imageDirection)).setImageDrawable(drawable);
		((TextView) view.findViewById(R.id.textName)).setText(trackingInfo.name);
		Bitmap markerBitmap = DeviceZonePointA.viewToBitmap(view);
		// Without a map, no marker is added, but trackerMarkerLatLng is still kept for
		// btnActualLocation and zoomToMarkers.
		if (trackerMarker != null) {
			trackerMarker.setPosition(trackerMarkerLatLng);
			trackerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
		} else if (map != null) {
			// anchor horizontally at the centre of the direction icon
			float x = drawable.getIntrinsicWidth() / 2f / markerBitmap.getWidth();
			trackerMarker = map.addMarker(new MarkerOptions().position(trackerMarkerLatLng)
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).anchor(x, 0.5f));
		}
		// Only the first tracker reply fits the camera; later replies just move the marker.
		if (initCamera) {
			initCamera = false;
			zoomToMarkers();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// From here on, zoom changes resize the ring and phone fixes update myMarkerLatLng.
		map.setOnCameraChangeListener(this);
		map.setOnMyLocationChangeListener(this);
		// btnMyLocation takes over this job, moving the camera to myMarkerLatLng.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
	}

	private void updateRadiusCircle() {
		if (map == null) {
			return;
		}
		// Stored first so that the camera changes caused by this resize are not handled again.
		lastZoom = map.getCameraPosition().zoom;
		// Progress 0 is 100 m and each step adds 100 m; the default progress 4 is 500 m.
		int radius = (seekBar.getProgress() + 1) * 100;
		radiusText.setText(getResources().getString(R.string.radius) + " " + radius + " m");
		// Metres covered by rl.getWidth() pixels, measured down the left edge.
		LatLng topLeft = map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng bottomLeft = map.getProjection().fromScreenLocation(new Point(0, rl.getWidth()));
		double l = GeoUtils.distanceMeters(topLeft.latitude, topLeft.longitude, bottomLeft.latitude, bottomLeft.longitude);
		// A 500 m radius, with 2000 m measured over a width of 1000 px, gives a ring radius of 250
		// px.
		double sx = radius / l * rl.getWidth();
		ringView.radius = sx;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ringView.getLayoutParams();
		// The cast comes before the doubling, so sx = 250.7 gives a 500 px square.
		params.height = (int) sx * 2;
		params.width = (int) sx * 2;
		// Equal margins centre the square in rl: with rl at 1000 x 1600 and a 500 px square, they
		// are 250 left and right and 550 top and bottom.
		params.setMargins((rl.getWidth() - params.width) / 2, (rl.getHeight() - params.height) / 2, (rl.getWidth() - params.width) / 2,
				(rl.getHeight() - params.height) / 2);
		ringView.requestLayout();
	}

	/**
	 * Every caller sets at least one of the two points first, so builder.build() always has a
	 * point to fit.
	 */
	private void zoomToMarkers() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (myMarkerLatLng != null) {
			builder.include(myMarkerLatLng);
		}
		if (trackerMarkerLatLng != null) {
			builder.include(trackerMarkerLatLng);
		}
		View view = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// The layout listener removes itself, so it retries just once; a null view skips straight
		// to the camera move.
		if (view != null && view.getWidth() == 0) {
			// bounds can only be fitted once the map has its size
			view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					zoomToMarkers();
				}
			});
		} else if (map != null) {
			// 50 px of padding keeps the markers off the map edges.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_zone_point_g);
		TextView title = (TextView) findViewById(R.id.title);
		editName = (EditText) findViewById(R.id.name);
		Intent intent = getIntent();
		// Edit mode only when "New" is explicitly false; a missing lat or lng stays 0, read as no
		// saved centre.
		if (!intent.getBooleanExtra("New", true)) {
			if (intent.getStringExtra("lat") != null && intent.getStringExtra("lat").length() > 0) {
				lat = Double.parseDouble(intent.getStringExtra("lat"));
			}
			if (intent.getStringExtra("lng") != null && intent.getStringExtra("lng").length() > 0) {
				lng = Double.parseDouble(intent.getStringExtra("lng"));
			}
			// A missing id falls back to 0, the same value a new zone sends.
			id = intent.getIntExtra("id", 0);
			editName.setText(intent.getStringExtra("name"));
			title.setText(R.string.editelEctronic);
		} else {
			id = 0;
			title.setText(R.string.setfence);
		}
		radiusText = (TextView) findViewById(R.id.radius);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		if (intent.getStringExtra("radius") != null && intent.getStringExtra("radius").length() > 0) {
			// Inverse of the radius formula: "500" gives 500 / 100 - 1 = 4, and "450" gives 3.5,
			// cut to 3 (400 m). The listener is not attached yet, so the ring is first drawn from
			// onResume.
			seekBar.setProgress((int) (Double.parseDouble(intent.getStringExtra("radius")) / 100 - 1));
		} else {
			seekBar.setProgress(4);
		}
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
		findViewById(R.id.btnCreate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name stops the save before the map is touched.
				if (editName.getText().toString().trim().length() == 0) {
					Toast.makeText(DeviceZonePointG.this, R.string.name_empty, 3000).show();
					return;
				}
				// The zone centre is the camera target, under the ring drawn in the middle of rl.
				LatLng target;
				try {
					// With the map not yet ready, this throws, and the catch shows point_error
					// instead of saving.
					target = map.getCameraPosition().target;
				} catch (Exception e) {
					Toast.makeText(DeviceZonePointG.this, R.string.point_error, 3000).show();
					return;
				}
				// Same formula as updateRadiusCircle, so the saved radius matches the ring shown.
				double radius = (seekBar.getProgress() + 1) * 100;
				ApiRequest apiRequest = new ApiRequest(DeviceZonePointG.this, 0, true, "SaveGeofence");
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Login type 0 sends the user id; any other login sends -1.
				if (AppSettings.getInstance(DeviceZonePointG.this).getLoginType() == 0) {
					params.put("UserID", AppSettings.getInstance(DeviceZonePointG.this).getUserId());
				} else {
					params.put("UserID", -1);
				}
				params.put("DeviceID", AppSettings.getInstance(DeviceZonePointG.this).getSelectedDevice());
				params.put("GeofenceName", editName.getText().toString().trim());
				params.put("Remark", "");
				params.put("Lat", String.valueOf(target.latitude));
				params.put("Lng", String.valueOf(target.longitude));
				params.put("Radius", String.valueOf(radius));
				// 0 for a new zone, otherwise the id passed in the intent.
				params.put("GeofenceID", id);
				params.put("MapType", "Google");
				apiRequest.setResponseListener(DeviceZonePointG.this);
				apiRequest.execute(params);
			}
		});
		findViewById(R.id.btnIncreaseRadius).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setProgress fires onProgressChanged, which redraws the ring at the new radius.
				if (seekBar.getProgress() < seekBar.getMax()) {
					seekBar.setProgress(seekBar.getProgress() + 1);
				}
			}
		});
		findViewById(R.id.btnDecreaseRadius).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar.getProgress() > 0) {
					seekBar.setProgress(seekBar.getProgress() - 1);
				}
			}
		});
		rl = (RelativeLayout) findViewById(R.id.relativeLayout);
		// Added centred in rl at wrap-content size; updateRadiusCircle later sets its real size
		// and margins.
		ringView = new RingView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl.addView(ringView, params);
		findViewById(R.id.btnActualLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pans without changing the zoom, so the ring keeps its size.
				if (trackerMarkerLatLng != null && map != null)
					map.moveCamera(CameraUpdateFactory.newLatLng(trackerMarkerLatLng));
			}
		});
		findViewById(R.id.btnMyLocation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myMarkerLatLng != null && map != null)
					map.moveCamera(CameraUpdateFactory.newLatLng(myMarkerLatLng));
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for drags, the plus and minus buttons and programmatic changes alike.
				updateRadiusCircle();
			}
		});
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		// Sent alongside the map request; the reply may arrive before or after onMapReady.
		requestTracking();
	}

	@Override
	public void onMyLocationChange(Location location) {
		// The first fix without a saved centre fits the view to include the phone.
		if (myMarkerLatLng == null && (lat == 0 || lng == 0)) {
			myMarkerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			zoomToMarkers();
		}
		// Every fix refreshes the point that btnMyLocation moves to.
		myMarkerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	protected void onPause() {
		if (map != null) {
			// Location updates stop while the screen is paused and are turned back on in onResume.
			map.setMyLocationEnabled(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (map != null) {
			map.setMyLocationEnabled(true);
			// A saved centre is shown at zoom 13, and clearing initCamera stops a later tracker
			// reply from refitting the view.
			if (initCamera && (lat != 0 && lng != 0)) {
				initCamera = false;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
			}
		}
		// Drawn once rl has its size.
		rl.post(new Runnable() {
			@Override
			public void run() {
				updateRadiusCircle();
			}
		});
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Only a zoom change resizes the ring; camera moves that keep the zoom keep its current
		// size.
		if (position.zoom != lastZoom) {
			updateRadiusCircle();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A press outside the focused EditText hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			// isTouchOutsideEditText returns false for a null view, so view is non-null when it is
			// used below.
			if (isTouchOutsideEditText(view, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
		// The event is always passed on, whether or not the keyboard was hidden.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		// Compares the event coordinates with the view's window position; the strict comparisons
		// count a touch exactly on the border as outside.
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			return !((event.getX() > leftTop[0]) && (event.getX() < leftTop[0] + v.getWidth()) && (event.getY() > leftTop[1])
					&& (event.getY() < leftTop[1] + v.getHeight()));
		}
		// If the focus is not an EditText, the keyboard is left as it is.
		return false;
	}
}
