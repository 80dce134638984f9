/*
 * Replays a device's recorded track on an AMap map. onCreate wires the views and calls
 * loadHistory, and onResponse parses the reply into the shared points list. It then draws the
 * route and endpoint markers, finds time gaps and cumulative distances, and sets the progress
 * bar's range. Each progress change calls showPosition, which redraws the single moving marker and
 * the info text, while a thread started in onResume posts ticks to playHandler to interpolate or
 * step the bar. Markers carry their info-window kind in the title ("Midd" plus an index for gaps,
 * a "##" prefix for endpoints), which MarkerInfoAdapter decodes, and share replies reach the same
 * callback, told apart by request id.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.GeoUtils;
import com.fw.xc.xkhl.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewA extends BaseFragmentActivity implements ApiRequest.ResponseListener, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener {
	/**
	 * Request ids 11 and 12 let onResponse tell the share replies apart from the history load,
	 * which uses id 0.
	 */
	private final int saveShareRequest = 11;
	private final int clearShareRequest = 12;
	private MapView mapView;
	private AMap map;
	private ImageButton backButton;
	private RelativeLayout mapContainer;
	private CheckBox autoPlayCheckBox;
	private SeekBar progressSeekBar;
	private SeekBar speedSeekBar;

	private String startTime;
	private String endTime;

	/**
	 * Read by playThread while onResponse refills it on the UI thread, hence the synchronized
	 * wrapper built in onCreate; records are added only in onResponse.
	 */
	private List<LocationRecord> points;
	private Polyline routeLine;
	BitmapDescriptor routeTexture;
	private Marker currentMarker;
	/**
	 * Playback position is this record index plus fraction, from 0 to 1 of the way toward the next
	 * record; showPosition writes both and playHandler advances them.
	 */
	private int currentIndex;
	private double fraction;
	/**
	 * An entry i means the gap lies between records i and i+1; null until the first history
	 * response is parsed.
	 */
	List<Integer> gapIndexes;
	/**
	 * Cleared after the first shown position, so later moves only pan when the marker leaves the
	 * screen.
	 */
	private boolean needsInitialCamera = true;
	String deviceName;

	TextView infoText;

	Marker startMarker;
	Marker endMarker;
	
	Dialog dialog;
	/**
	 * Copies of the range taken when the history arrives, used in the share text.
	 */
	private String lastStartTime;
	private String lastEndTime;
	String shareUrl;

	boolean plainInfoWindow = true;

	// Finds gaps longer than 10 minutes between consecutive records
	private void findTimeGaps() {
		// A fresh list on each call so a reload keeps no stale indexes.
		gapIndexes = new ArrayList<Integer>();
		if (points.size() < 1)
			return;
		for (int i = 0; i < points.size() - 1; i++) {
			// The imei field holds the record timestamp (the "pt" value). Integer division
			// truncates, so records 10 min 59 s apart give 10 and are not a gap, while 11 minutes
			// give 11 and are; unparseable stamps give 0 and never count.
			long diffMin = diffMillis(points.get(i + 1).imei, points.get(i).imei) / 60000;
			if (diffMin > 10) {
				gapIndexes.add(i);
			}
		}
	}

	// Builds the AMap instance and wires up info window + click listeners
	private void initMap() {
		if (map == null) {
			map = mapView.getMap();
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.setOnCameraChangeListener(this);
			map.setInfoWindowAdapter(new MarkerInfoAdapter());
			map.setOnInfoWindowClickListener(this);
		}
	}

	// Handler used by the playback thread to advance the track
	private Thread playThread = null;
	/**
	 * Created on the UI thread, so the ticks sent from playThread are handled there, where the
	 * views may be touched.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (autoPlayCheckBox.isChecked()) {
					if (progressSeekBar.getProgress() < progressSeekBar.getMax()) {
						// Speed settings up to 2 interpolate between points;
						// higher settings advance one record per tick
						if (speedSeekBar.getProgress() <= 2) {
							// Speeds 0, 1 and 2 add 0.25, 0.5 and 1.0 per tick. At speed 0, three
							// ticks show interpolated points at 0.25, 0.5 and 0.75, and the fourth
							// reaches 1 and steps the bar.
							double max = Math.pow(2, 2);
							double rate = Math.pow(2, speedSeekBar.getProgress()) / max;
							fraction += rate;
							if (fraction >= 1) {
								// Stepping the bar fires onProgressChanged, which calls
								// showPosition(progress, 0) and so resets fraction to zero.
								progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
							} else {
								showPosition(currentIndex, fraction);
							}
						} else {
							progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
						}
					} else {
						// Reaching the last record stops playback; checking the box again rewinds
						// to the start.
						autoPlayCheckBox.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Animates current position marker. When fraction=0 or 1, aligns exactly to record
	private void showPosition(int index, double fraction) {
		// Stored even when the index is out of range, so the playback state follows the request.
		this.currentIndex=index;
		this.fraction=fraction;
		if (points.size() > 0 && index >= 0 && index < points.size()) {
			LatLng latLng;
			// The last record has no successor, so it is drawn at its own spot whatever the
			// fraction.
			if (fraction == 0 || fraction == 1 || index >= points.size() - 1) {
				latLng = new LatLng(points.get(index).latitude, points.get(index).longitude);
			} else {
				// Linearly interpolate between current and next fix
				double cLat = points.get(index).latitude;
				double cLng = points.get(index).longitude;
				double nLat = points.get(index + 1).latitude;
				double nLng = points.get(index + 1).longitude;
				latLng = new LatLng(cLat + (nLat - cLat) * fraction,
						cLng + (nLng - cLng) * fraction);
			}

			// Icon depends on the course and on whether the device has stopped
			Drawable drawable = getResources().getDrawable(
					DirectionIcons.getDirectionIconForType(
							Integer.parseInt(points.get(index).time),
							points.get(index).direction));

			// A new view is inflated on each call, so the bitmap made from it shows only this
			// record's icon; the view is also kept in infoView.
			infoView = getLayoutInflater().inflate(R.layout.device_icon, null);
			ImageView icon = (ImageView) infoView.findViewById(R.id.imageView1);
			icon.setImageDrawable(drawable);
			infoView.setTag(index);

			String typeText;
			// battery holds the positioning type from the "g" value: 0, 1 and 2 map to the labels
			// below, and anything else to an empty label.
			switch (points.get(index).battery) {
			case 0:
				typeText = getString(R.string.lbs);
				break;
			case 1:
				typeText = "GPS+北斗";
				break;
			case 2:
				typeText = "WIFI";
				break;
			default:
				typeText = "";
			}

			typeText = points.get(index).name + " " + typeText + " " + points.get(index).imei + "\n";
			DecimalFormat df = new DecimalFormat("0.00");
			String distance = "";
			// cumulativeDistances must already be filled for this index, so computeDistances has
			// to run before any progress change. For example, 1100 m shows as 1.10km and 850 m as
			// 850.00m.
			if (cumulativeDistances[index] > 1000) {
				distance = df.format(cumulativeDistances[index] / 1000) + "km";
			} else {
				distance = df.format(cumulativeDistances[index]) + "m";
			}
			typeText += getString(R.string.dista) + ":" + distance + " ";
			typeText += getResources().getString(R.string.dev_speed) + ":" + points.get(index).speed + "Km/h  "
					+ getResources().getString(R.string.dev_direction) + ":" + getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(points.get(index).time)));
			// valid marks a stopped record, and address then holds the stay in minutes. For
			// example, 1565 gives 1 day, 2 hours and 5 minutes; hours are shown whenever days are,
			// even if zero.
			if(points.get(index).valid){
				int day=Integer.parseInt(points.get(index).address)/1440;
				int hour=Integer.parseInt(points.get(index).address)%(1440)/60;
				int minute=Integer.parseInt(points.get(index).address)%(1440)%60;
				typeText+="\n"+getResources().getString(R.string.dive_stay)+":"+(day>0?day+getResources().getString(R.string.d):"")+
						(hour>0||day>0?hour+getResources().getString(R.string.h):"")+minute+
						getResources().getString(R.string.min);
			}
			// Render the icon view into a bitmap and show it as the marker icon
			Bitmap bitmap = viewToBitmap(infoView);
			// The previous moving marker is removed before the new bitmap is added, so one
			// position marker shows at a time.
			if (currentMarker != null) {
				currentMarker.remove();
			}

			// The x anchor centres the icon part on the point even when the bitmap is wider: a 40
			// px icon in a 200 px bitmap gives 0.1.
			currentMarker = map.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
					.anchor(
							(float) ((double) (float) drawable.getIntrinsicWidth() / 2.0
									/ (double) (float) bitmap.getWidth()), 0.5f)

			);
			// A title with neither marker prefix makes MarkerInfoAdapter show it as is.
			currentMarker.setTitle(typeText);
			// First position centers the camera; afterwards only pan when out of view
			if (needsInitialCamera) {
				needsInitialCamera = false;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			} else if (!isLatLngVisible(latLng.latitude, latLng.longitude)) {
				map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			}

			infoText.setText(typeText);
		}
	}

	/**
	 * Builds the text for a gap marker's info window. It needs a record at index+1, which holds
	 * for indexes from findTimeGaps since they stop at size-2.
	 */
	private String buildDetailText(int index) {
		String typeText;
		switch (points.get(index).battery) {
		case 0:
			typeText = getString(R.string.lbs);
			break;
		case 1:
			typeText = "GPS+北斗";
			break;
		case 2:
			typeText = "WIFI";
			break;
		default:
			typeText = "";
		}
		// Gap length in whole minutes, split into days, hours and minutes: 1510 gives 1 day, 1
		// hour and 10 minutes.
		long diffMin = diffMillis(points.get(index + 1).imei, points.get(index).imei) / 60000;
		long days= diffMin / 1440;
		long hours = (diffMin - days*24*60) / 60;
		long minutes = diffMin - days*24*60 - hours*60;
		// split(" ")[1] keeps the part after the first space of each timestamp, which is the time
		// of day for a "yyyy-MM-dd HH:mm:ss" value.
		typeText = points.get(index).name + "\n" + typeText + "\n"
				+ getResources().getString(R.string.hlst) + ":" + points.get(index).imei.split(" ")[1] + "\n"
				+ getResources().getString(R.string.hlen) + ":" + points.get(index + 1).imei.split(" ")[1] + "\n"
				+ getResources().getString(R.string.dive_stay) + ":" + (days>0?days+getResources().getString(R.string.d):"") +  (hours>0||days>0?hours+getResources().getString(R.string.h):"") + (minutes) + getResources().getString(R.string.min);

		return typeText;
	}

	/**
	 * Builds the summary for the start and end markers: like showPosition's text, but without
	 * distance and with the timestamp on its own line.
	 */
	private String buildPointSummary(int index) {
		String typeText;
		switch (points.get(index).battery) {
		case 0:
			typeText = getString(R.string.lbs);
			break;
		case 1:
			typeText = "GPS+北斗";
			break;
		case 2:
			typeText = "WIFI";
			break;
		default:
			typeText = "";
		}
		typeText = points.get(index).name + " " + typeText + "\n" + points.get(index).imei + "\n" + getResources().getString(R.string.dev_speed) + ":" + points.get(index).speed + "Km/h  "
				+ getResources().getString(R.string.dev_direction) + ":" + getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(points.get(index).time)));
		if (points.get(index).valid) {
			int day = Integer.parseInt(points.get(index).address) / 1440;
			int hour = Integer.parseInt(points.get(index).address) % (1440) / 60;
			int minute = Integer.parseInt(points.get(index).address) % (1440) % 60;
			typeText += "\n" + getResources().getString(R.string.dive_stay) + ":" + (day > 0 ? day + getResources().getString(R.string.d) : "") +
					(hour > 0 || day > 0 ? hour + getResources().getString(R.string.h) : "") + minute +
					getResources().getString(R.string.min);
		}
		return typeText;
	}

	double[] cumulativeDistances;

	// Pre-computes distance traveled from start to each point
	private void computeDistances() {
		// Sized to points, so an empty list yields an empty array.
		cumulativeDistances = new double[points.size()];
		if (points.size() > 0) {
			cumulativeDistances = new double[points.size()];
			cumulativeDistances[0] = 0;
			// Each entry adds the leg from the previous record: legs of 300 m and 800 m give 0,
			// 300 and 1100.
			for (int i = 1; i < points.size(); i++) {
				double result = GeoUtils.distanceMeters(points.get(i).latitude, points.get(i).longitude, points.get(i - 1).latitude,
						points.get(i - 1).longitude);
				cumulativeDistances[i] = result + cumulativeDistances[i - 1];
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same start and end strings are sent to the server and reused for share links.
		startTime = getIntent().getStringExtra("start");
		endTime = getIntent().getStringExtra("end");
		// Synchronized because playThread reads the list while onResponse refills it on the UI
		// thread.
		points = Collections.synchronizedList(new LinkedList<LocationRecord>());
		setContentView(R.layout.device_history);
		infoText = ((TextView) findViewById(R.id.info_text));
		mapContainer = (RelativeLayout) findViewById(R.id.map);

		routeTexture = BitmapDescriptorFactory
				.fromResource(R.drawable.route_background);

		backButton = (ImageButton) findViewById(R.id.ibtnBackDim2);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ibtnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a loaded track; otherwise only a toast is shown.
				if (points != null && points.size() > 0){
					showShareDialog();
				}
				else
					Toast.makeText(DeviceHistoryViewA.this, R.string.le1, Toast.LENGTH_LONG).show();
			}
		});

		mapView = (MapView) findViewById(R.id.devicemap);
		// MapView needs its lifecycle calls forwarded, and this one must come before getMap in
		// initMap.
		mapView.onCreate(savedInstanceState);
		initMap();
		autoPlayCheckBox = ((CheckBox) findViewById(R.id.chkAuto));
		autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				// When restarting from the end, map.clear also removes the gap and endpoint
				// markers. The route and endpoints are redrawn here, and gap markers come back as
				// playback passes them. The bar is disabled while playing so dragging cannot fight
				// the ticks.
				if (autoPlayCheckBox.isChecked()) {
					if (progressSeekBar.getProgress() >= progressSeekBar.getMax()) {
						map.clear();
						drawRoute();
						addEndpointMarkers();
						progressSeekBar.setProgress(0);
					}
					progressSeekBar.setEnabled(false);
				}else{
					progressSeekBar.setEnabled(true);
				}
			}
		});

		progressSeekBar = (SeekBar) findViewById(R.id.sbProgress);
		speedSeekBar = (SeekBar) findViewById(R.id.sbSpeed);
		// The speed range is 0 to 4: 0 to 2 interpolate in playHandler, while 3 and 4 step one
		// record per tick with shorter delays.
		speedSeekBar.setMax(4);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change, whether by the user or by playback, snaps exactly to the record
				// (fraction 0).
				showPosition(progress, 0);
				// A gap marker is added each time its index is reached. Its title is "Midd" plus
				// the index, so the info adapter can rebuild its text.
				if (gapIndexes != null && gapIndexes.contains(progress)) {
					MarkerOptions markerOption = new MarkerOptions().position(new LatLng(points.get(progress).latitude, points.get(progress).longitude))
							.title("Midd" + progress).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stoppoint));

					map.addMarker(markerOption);
				}
			}
		});

		CheckBox toggleSatellite = (CheckBox) findViewById(R.id.chkWeixing);
		toggleSatellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(((CheckBox) findViewById(R.id.chkWeixing)).isChecked()){
					map.setMapType(AMap.MAP_TYPE_SATELLITE);
				}else{
					map.setMapType(AMap.MAP_TYPE_NORMAL);
				}
			}
		});

		loadHistory();
	}

	// Fetches historical fixes for the configured time range
	private void loadHistory() {
		points.clear();
		// Request id 0 marks the history load in onResponse.
		ApiRequest req = new ApiRequest(DeviceHistoryViewA.this, 0, true, "GetDevicesHistory2018");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("StartTime", startTime);
		params.put("EndTime", endTime);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		// ShowLBS comes from the launching intent and defaults to 0.
		params.put("ShowLBS", getIntent().getIntExtra("showlbs", 0));
		params.put("MapType", "Google");
		params.put("SelectCount", 10000);
		req.setResponseListener(this);
		req.execute(params);

	}

	private void saveShareUrl(String start,String end,int expr){
		// Reset before each request; onResponse sets it again only when the reply's state is 0.
		shareUrl="";
		ApiRequest req = new ApiRequest(DeviceHistoryViewA.this, "http://gps-server.example:8083/ajax/openapi.asmx", saveShareRequest, true, "SaveShareURL");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("TypeID", 1);
		params.put("StartTime", start);
		params.put("EndTime", end);
		// Term is the value chosen in the share dialog.
		params.put("Term", expr);
		req.setResponseListener(this);
		req.execute(params);
	}

	private void clearShareUrl(){
		ApiRequest req = new ApiRequest(DeviceHistoryViewA.this, "http://gps-server.example:8083/ajax/openapi.asmx", clearShareRequest, true, "ClearShareURL");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		params.put("TypeID", 1);
		req.setResponseListener(this);
		req.execute(params);
	}

	private void showShareDialog(){
		// Only one share dialog is kept; an earlier one is cancelled before the field is replaced.
		if(dialog!=null){
			dialog.cancel();
		}
		View v = getLayoutInflater().inflate(R.layout.share_popup, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		final RadioGroup rg1=(RadioGroup)v.findViewById(R.id.rgE);
		final RadioGroup rg2=(RadioGroup)v.findViewById(R.id.rgE1);
		// The two groups act as one choice, because the linker clears the other group whenever one
		// is checked.
		RadioGroupLinker rglLinker=new RadioGroupLinker(rg1,rg2);
		rg1.setOnCheckedChangeListener(rglLinker);
		rg2.setOnCheckedChangeListener(rglLinker);

		Button ok = (Button) v.findViewById(R.id.ok);
		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int expr=-1;
				// The first group gives 1, 2, 3, 5 or 10, and a checked button in the second group
				// overrides it with 24, 48, 72 or 0. With nothing checked, expr stays -1 and the
				// dialog stays open.
				switch(rg1.getCheckedRadioButtonId()){
					case R.id.rb1:
						expr=1;
						break;
					case R.id.rb2:
						expr=2;
						break;
					case R.id.rb3:
						expr=3;
						break;
					case R.id.rb5:
						expr=5;
						break;
					case R.id.rb10:
						expr=10;
						break;
				}
				switch(rg2.getCheckedRadioButtonId()){
					case R.id.rb7d:
						expr=24;
						break;
					case R.id.rb5d:
						expr=48;
						break;
					case R.id.rb6d:
						expr=72;
						break;
					case R.id.rb7d2:
						expr=0;
						break;
				}
				if(expr==-1)return;
				saveShareUrl(startTime,endTime,expr);
				dialog.cancel();
			}
		});

		TextView cls = (TextView) v.findViewById(R.id.clearS);
		cls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceHistoryViewA.this);
				alertDialog.setTitle(R.string.mts).setMessage(R.string.devsts)
						.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the confirmation dialog's positive button.
						clearShareUrl();
					}
				});
				alertDialog.create();
				alertDialog.show();
			}
		});
		// Applies the full-width, wrap-height size set on params above.
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// Draws the polyline route for the loaded points
	public void drawRoute() {
		// The previous polyline is hidden, not removed, and a new one is added from all points.
		if (routeLine != null) {
			routeLine.setVisible(false);
		}

		int color = Color.rgb(42, 161, 248);
		PolylineOptions options = new PolylineOptions();
		for (int i = 0; i < points.size(); i++) {
			LatLng point = new LatLng(points.get(i).latitude,
					points.get(i).longitude);
			options.add(point);
		}
		// Draws a 32 px dotted line textured with routeTexture, which onDestroy recycles.
		routeLine = map.addPolyline(options.setDottedLine(true)
				.setCustomTexture(routeTexture).width(32));

	}

	// Adds start/end markers with click-to-show info windows
	private void addEndpointMarkers() {
		// start point

		LatLng position = new LatLng(points.get(0).latitude, points.get(0).longitude);
		// Reads the first and last points, so it is called only after a non-empty load.
		LatLng positionE = new LatLng(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);
		MarkerOptions markerOption = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_drawable));
		if(startMarker!=null)
			startMarker.remove();
		startMarker = map.addMarker(markerOption);
		// The "##" prefix tells MarkerInfoAdapter to show this summary with the prefix stripped.
		startMarker.setTitle("##" + buildPointSummary(0));

		// end point
		markerOption = new MarkerOptions().position(positionE).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_drawable));
		if(endMarker!=null)
			endMarker.remove();
		endMarker = map.addMarker(markerOption);
		endMarker.setTitle("##" + buildPointSummary(points.size() - 1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (routeTexture != null) {
			// Freed after the map view is destroyed.
			routeTexture.recycle();
		}
	}

	@Override
	protected void onPause() {
		// Unchecking first makes any tick still queued do nothing; the interrupt then ends
		// playThread while it sleeps.
		autoPlayCheckBox.setChecked(false);
		if (playThread != null)
			playThread.interrupt();
		map.setMyLocationEnabled(false);
		mapView.onPause();
		super.onPause();
	}

	// Spawns the playback thread whose delay scales with the speed setting
	@Override
	protected void onResume() {
		// Starts a new thread on each resume, stopped by the interrupt in onPause. It only
		// computes delays and posts ticks, leaving all view changes to playHandler.
		playThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						long delayTime=0;
						int next=progressSeekBar.getProgress()+1;
						boolean stopNext;
						synchronized (points) {
							// Locked because onResponse may be refilling the list on the UI
							// thread.
							stopNext=points.size()>next&&points.get(next).valid;
						}
						// Pauses 1500 ms before stepping onto a stopped record, but only when not
						// mid-interpolation. Otherwise the delay is 150 ms at speeds 0 to 2, 120
						// ms at 3 and 100 ms at 4.
						if(stopNext
								&&fraction==0){
							delayTime=1500;
						}else if(speedSeekBar.getProgress() <= 2)delayTime = 150;
						else if(speedSeekBar.getProgress() == 3)delayTime = 120;
						else if(speedSeekBar.getProgress() == 4)delayTime = 100;


						playHandler.sendEmptyMessage(0);
						// An interrupt during the sleep throws InterruptedException, which leaves
						// the loop and ends the thread.
						Thread.sleep(delayTime);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		});
		playThread.start();
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		mapView.onSaveInstanceState(savedInstanceState);
	}

	// Last inflated view for the current position marker icon
	private View infoView;

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
	}

	class RadioGroupLinker implements RadioGroup.OnCheckedChangeListener{
		RadioGroup groupA;
		RadioGroup groupB;
		/**
		 * Guards against reentry, because clearCheck on the other group fires this listener again
		 * for that group.
		 */
		boolean updating;
		public RadioGroupLinker(RadioGroup a, RadioGroup b){
			groupA=a;
			groupB=b;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(!updating){
				updating=true;
				if(group==groupA){
					groupB.clearCheck();
				}else{
					groupA.clearCheck();
				}
				updating=false;
			}
		}
	}


		public boolean isLatLngVisible(double lat, double lng) {
			// Geographic coordinates of the top-left and bottom-right corners of the map
			LatLng latLngTL = map.getProjection().fromScreenLocation(new Point(0, 0));
			LatLng latLngBR = map.getProjection().fromScreenLocation(new Point(mapContainer.getWidth(), mapContainer.getHeight()));

			// A point is inside only if its latitude lies strictly between those of the
			// bottom-right and top-left screen corners.
			if(lat>latLngBR.latitude && lat<latLngTL.latitude){
				// Check for bounding box crossing 180th meridian
				if(latLngTL.longitude > latLngBR.longitude) {
					if(lng < latLngBR.longitude && lng > -180 || lng < 180 && lng > latLngTL.longitude) {
						return true;
					}
				} else {
					if(lng < latLngBR.longitude && lng > latLngTL.longitude) {
						return true;
					}
				}
			}
			return false;
		}


	// Handles the history, share and clear-share responses
		@Override
		public void onResponse(String method, int requestId, String response) {
		try {
			if (requestId == 0) {
				JSONObject object = null;

				// Captures the range that produced this track, so the share text matches it.
				lastStartTime = startTime;
				lastEndTime = endTime;
				object = new JSONObject(response);
				// Cleared again so only this response's records remain.
				points.clear();
				if (object.getInt("state") == 0) {
					JSONArray objects = object.getJSONArray("devices");
					for (int i = 0, l = objects.length(); i < l; i++) {
						JSONObject o = objects.getJSONObject(i);
						LocationRecord record=new LocationRecord();
						record.id = AppSettings.getInstance(this).getSelectedDevice();
						record.name = AppSettings.getInstance(this).getSelectedDeviceName();
						// The fields take these values: imei holds the "pt" timestamp, time the
						// "c" course code, valid the stop flag, battery the "g" type and address
						// the "stm" stay minutes. The rest of the class reads them this way.
						record.imei= o.getString("pt");
						record.longitude = Double.parseDouble(o.getString("lng"));
						record.latitude = Double.parseDouble(o.getString("lat"));
						record.time = o.getString("c");
						record.speed = Double.parseDouble(o.getString("s"));
						record.valid = o.getInt("stop") == 1;
						record.battery = o.getInt("g");
						record.address = o.getString("stm");

						if (record.valid) {
							// Stopped records get direction 2 and moving ones 1; DirectionIcons
							// uses it with the course to pick the icon.
							record.direction = (2);
						} else {
							record.direction = (1);
						}
						points.add(record);
					}
				}
				// An empty track closes the screen after a toast.
				if (points.size() == 0) {
					Toast.makeText(this, R.string.lns, 3000).show();
					finish();
				} else {
					deviceName = points.get(0).name;
					// The order matters: gaps and distances must exist before setProgress and
					// setMax can reach showPosition and the progress listener.
					drawRoute();
					addEndpointMarkers();
					findTimeGaps();
					computeDistances();
					progressSeekBar.setProgress(0);
					progressSeekBar.setMax(points.size() - 1);
				}
			}else if(requestId==saveShareRequest){
				JSONObject object = new JSONObject(response);
				if(object.getInt("state")==0){
					shareUrl=object.getString("url");
					// The link follows the localized text, with "$$" replaced by the device name
					// and "##" by the captured range.
					String shareInfo= getString(R.string.cpr).replace("$$", AppSettings.getInstance(this).getSelectedDeviceName())
							.replace("##",lastStartTime+"-"+lastEndTime);
					Intent myIntent=new Intent(Intent.ACTION_SEND);
					myIntent.setType("text/plain");
					myIntent.putExtra(Intent.EXTRA_TEXT,shareInfo+shareUrl);
					startActivity(Intent.createChooser(myIntent, getString(R.string.cpr1)));
				}
			}else if(requestId==clearShareRequest){
				JSONObject object = new JSONObject(response);
				if(object.getInt("state")==0){
					Toast.makeText(this,R.string.rs,Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Formats marker info windows differently for time-gap and endpoint markers
	class MarkerInfoAdapter implements AMap.InfoWindowAdapter{
		/**
		 * One view is reused for every marker, and each call refills it.
		 */
		private final View view=getLayoutInflater().inflate(R.layout.history_popup, null);
		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoWindow(marker, view);
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			fillInfoWindow(marker, view);
			return view;
		}

		private void fillInfoWindow(Marker marker, View view) {
			int position;
			TextView text1 = ((TextView)view.findViewById(R.id.lblHeader));
			view.findViewById(R.id.info_type_panel).setVisibility(View.GONE);
			view.findViewById(R.id.lblType).setVisibility(View.GONE);
			text1.setText(deviceName);
			// "Midd" is checked first, and the number after it indexes points for buildDetailText.
			if(marker.getTitle().contains("Midd")){
				plainInfoWindow=false;
				position=Integer.valueOf(marker.getTitle().replace("Midd",""));
				((TextView)view.findViewById(R.id.txtExec)).setText(buildDetailText(position));
			}else if(marker.getTitle().contains("##")){
				plainInfoWindow=false;
				((TextView)view.findViewById(R.id.txtExec)).setText(marker.getTitle().replace("##",""));
			}else{
				plainInfoWindow=true;
				((TextView)view.findViewById(R.id.txtExec)).setText(marker.getTitle());
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking an info window just closes it.
		marker.hideInfoWindow();
	}

	public static Bitmap viewToBitmap(View view) {
		// Unspecified specs let the view take its natural size before layout.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec,heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// Returns the view's drawing cache as the bitmap.
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	// Returns difference in milliseconds between two "yyyy-MM-dd HH:mm:ss" strings
	public static long diffMillis(String d1, String d2) {
		// The result is d1 minus d2, negative when d1 is earlier, and 0 when either string fails
		// to parse. A new formatter is built per call and parses in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null, date2 = null;
		try {
			date1 = sdf.parse(d1);
			date2 = sdf.parse(d2);
			long diff = date1.getTime() - date2.getTime();

			return diff;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
