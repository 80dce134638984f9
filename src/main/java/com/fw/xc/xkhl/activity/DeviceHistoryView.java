/*
 * Replays one device's recorded track on a Baidu map: it requests the history, draws the route
 * with start, end and stop markers, and moves a marker along it. A background thread started in
 * onResume posts a message every 100–1500 ms to playHandler on the main thread. The handler either
 * interpolates between two points or advances trackSeekBar, and every seek-bar change goes through
 * seekTo and then updateInfoText. onResponse dispatches the three server calls (history, save
 * share, clear share) by request id. It also rebuilds the shared state (points, stopIndices,
 * distances) that the map and the info views read.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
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

public class DeviceHistoryView extends BaseActivity implements
		ApiRequest.ResponseListener {
	
	/**
	 * Track points in server order; onResponse fills the imei field with the pt timestamp, time
	 * with c, valid with the stop flag, battery with g and address with stm minutes.
	 */
	private List<LocationRecord> points ;
	/**
	 * Indices i where the gap to point i+1 exceeds ten minutes; onProgressChanged places a stop
	 * marker at these indices.
	 */
	List<Integer> stopIndices;
	
	private SeekBar trackSeekBar;
	private SeekBar speedSeekBar;
	private CheckBox playBox;
	private ImageButton backButton;
	
	//记录播放到哪个位置
	private Marker moveMarker;
	/**
	 * Index of the point the moving marker left from; seekTo sets it and the handler reuses it
	 * while interpolating.
	 */
	private int segmentIndex;
	
	private String startTime, endTime;
	/**
	 * Times copied from startTime/endTime only after a successful history load, so the share text
	 * names the range that was actually loaded.
	 */
	private String shareStartTime, shareEndTime, shareUrl;
	private Dialog queryDialog;
	
	BitmapDescriptor arrowTexture;
	Marker startMarker, endMarker;
	Overlay routeOverlay;
	
	TextView infoText;
	
	private BaiduMap map;
	private MapView mapView = null;
	
	/**
	 * Set after each history load so that the next seekTo zooms to the first point, and cleared by
	 * that seekTo.
	 */
	boolean firstFit = false;
	
	private boolean resumed;
	
	private Thread playThread=null;
	/**
	 * Runs on the main thread, one message per play-thread tick. At speed 0–2 it steps
	 * fadeProgress toward the next point; at speed 3–4 it advances a whole point per tick.
	 */
	private Handler playHandler = new Handler() {
		@Override
      public void handleMessage(android.os.Message msg) {
			
			try
			{
				if(playBox.isChecked())
				{
					if(trackSeekBar.getProgress()<trackSeekBar.getMax())
					{
						if(speedSeekBar.getProgress()<=2)
						{
							// The step is 2^p/4, so speeds 0, 1 and 2 take 4, 2 and 1 ticks per
							// segment. At speed 0 that is 0.25, 0.5, 0.75, then 1.0 triggers the
							// advance.
							fadeProgress+=Math.pow(2.0,speedSeekBar.getProgress())/(Math.pow(2.0, 2.0));
							if(fadeProgress>=1.0)
							{
								// Advancing fires onProgressChanged, whose seekTo(index, 0) resets
								// fadeProgress to 0 for the next segment.
								trackSeekBar.setProgress(trackSeekBar.getProgress()+1);
							}
							else
							{
								seekTo(segmentIndex, fadeProgress);
							}
						}
						else
						{
							trackSeekBar.setProgress(trackSeekBar.getProgress()+1);
						}
					}
					else
					{
						// Reaching the end unchecks the box; the playBox listener then re-enables
						// manual seeking.
						playBox.setChecked(false);
					}
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
      }
	};
	
	private void findStops()
	{
		stopIndices = new ArrayList<Integer>();
		// Timestamps are compared with timeDiffMillis and truncated to whole minutes. For example,
		// 10:00:00 to 10:15:00 gives 15, which counts; 10:10:59 gives 10, which does not.
		if(points.size()<1) return;
		for(int i = 0;i<points.size()-1;i++)
		{
			if(timeDiffMillis(points.get(i+1).imei, points.get(i).imei)/1000/60>10)//如果时间相距超过10分钟，则认为是停车
			{
				stopIndices.add(i);
			}
		}
	}
	
	/**
	 * fadeProgress is the 0–1 fraction between segmentIndex and the next point. distances holds
	 * cumulative metres per point from computeDistances.
	 */
	double fadeProgress, distances[];
	
	/**
	 * Positions the moving marker at point index, or sub of the way toward index+1, then refreshes
	 * the info text. Indices outside the list are ignored after the two fields are stored.
	 */
	private void seekTo(int index, double sub)
	{
		segmentIndex = index;
		fadeProgress = sub;
		
		if(points.size()<=0)return;
		if(index<0 || index>=points.size())return;
		
		LatLng point ;
		
		// The last point has no successor, so it is never interpolated.
		if(sub==0||sub==1||index>=points.size()-1)
		{
			point = new LatLng( points.get(index).latitude, points.get(index).longitude);
		}
		else
		{
			double slat = points.get(index).latitude, slng = points.get(index).longitude;
			double dlat = points.get(index+1).latitude, dlng = points.get(index+1).longitude;
			
			// Interpolation is linear in degrees. With sub 0.25 from (30, 120) to (31, 121), the
			// marker is placed at (30.25, 120.25).
			point = new LatLng(slat+ (dlat-slat)*sub, slng+ (dlng-slng)*sub);
		}
		
		
		// The first seek after a load zooms to 15 on the point. Later seeks only recentre, and
		// only when the point has left the visible area.
		if(firstFit)
		{
			MapStatus.Builder builder = new MapStatus.Builder();

			builder.target(point).zoom(15.0f);
			map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			firstFit = false;
		}
		else if(!isInView(point.latitude,point.longitude))
		{
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(point);
			map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
		
		if(moveMarker!=null)
		{
			moveMarker.setPosition(point);
			// The icon is chosen from the parsed c value and the direction set in onResponse: 2
			// for a stop point, 1 otherwise.
			moveMarker.setIcon(BitmapDescriptorFactory.fromResource(DirectionIcons.getDirectionIconForType(Integer.parseInt(points.get(index).time),points.get(index).direction)));
		}
		else
		{
			moveMarker= (Marker) map.addOverlay(new MarkerOptions().position(point).zIndex(9)
			.icon(BitmapDescriptorFactory.fromResource(DirectionIcons.getDirectionIconForType(Integer.parseInt(points.get(index).time),points.get(index).direction))).anchor(0.5f, 0.5f));
		}
		// The title carries the point index, which the marker-click listener parses to build the
		// info balloon.
		moveMarker.setTitle(String.valueOf(index));
		
		updateInfoText(index);
	}
	
	/**
	 * Builds the balloon for a stop marker titled "Midd"+index. It reads points[index+1], which
	 * exists because findStops never records the last index.
	 */
	private View buildMidInfoView(int index)
	{
		LocationRecord record = points.get(index);
		
		String info = "";
		
		switch(record.battery)
		{
		case 0:
			info += getString(R.string.le_beidou);
			break;
		case 1 :
			info += "GPS+北斗";
			break;
		case 2 :
			info += "WIFI";
			break;
		}
		
		long diffMin ;
		// Gap to the next point in minutes, split into days, hours and minutes. For example, 1565
		// becomes d=1, a remainder of 125, vh=2 and 5 minutes.
		diffMin= timeDiffMillis(points.get(index+1).imei, record.imei)/1000/60;
		long d = diffMin/(24*60);
		diffMin =diffMin-d*24*60;
		long vh = diffMin/60;
		// Days are shown only when nonzero, and hours when either hours or days are nonzero;
		// minutes are always shown.
		String time = (d>0?d+getResources().getString(R.string.short_days):"")+( (vh>0||d>0)?vh+getResources().getString(R.string.short_hours):"")+""+(diffMin-vh*60)+getResources().getString(R.string.short_minutes);
		
		// split(" ")[1] keeps the part after the space of each yyyy-MM-dd HH:mm:ss timestamp.
		info+="\n"+getResources().getString(R.string.device_pt)+":"+ record.imei.split(" ")[1]+"\n"+getResources().getString(R.string.device_lt)+":"+points.get(index+1).imei.split(" ")[1] +"\n"+getResources().getString(R.string.device_duration)+":" + time;
		
		
		View balloon = getLayoutInflater().inflate(R.layout.device_route_point, null);
		TextView t = (TextView) balloon.findViewById(R.id.device_route_point_name);
		TextView t1 = (TextView) balloon.findViewById(R.id.device_route_point_info);
		
		balloon.findViewById(R.id.layout_address_header).setVisibility(View.GONE);
		balloon.findViewById(R.id.loc_address).setVisibility(View.GONE);
		t.setText( record.name);
		t1.setText(info);
		return balloon;
	}
	/**
	 * Writes the mode, timestamp, cumulative mileage, speed, direction and, for stop points, the
	 * stop duration into the bottom text view.
	 */
	private void updateInfoText(int index)
	{
		// Clamps a one-past-the-end index to the last point.
		if(index==points.size()) index=points.size()-1;
		
		LatLng point =new LatLng( points.get(index).latitude, points.get(index).longitude);
		
		String info = "";
		
		switch(points.get(index).battery)
		{
		case 0:
			info += getString(R.string.le_beidou);
			break;
		case 1 :
			info += "GPS+北斗";
			break;
		case 2 :
			info += "WIFI";
			break;
		}
		info += " "+ points.get(index).imei+"\n";
		
		
		DecimalFormat df = new DecimalFormat("0.00");
		String distStr = "";
		
		// Above 1000 m the distance is shown in km with two decimals, so 1534.2 m becomes
		// "1.53km".
		if(distances[index]>1000)
			distStr = df.format(distances[index]/1000.0)+"km";
		else  
			distStr =  df.format(distances[index])+"m";
		
		info+=getString(R.string.track_mileage)+":"+ distStr+ " ";
		info+=getResources().getString(R.string.txt_speed)+":"+points.get(index).speed+"Km/h  "+ getResources().getString(R.string.txt_direction)+ ":"+getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(points.get(index).time)));
		
		// For stop points, address holds a minute count, which is broken into days, hours and
		// minutes as in buildMidInfoView.
		if(points.get(index).valid)
		{
			int d = Integer.parseInt(points.get(index).address)/(24*60);
			int vh = (Integer.parseInt(points.get(index).address) - d*24*60)/60;
			
			info +="\n"+ getResources().getString(R.string.device_duration)+":"+(d>0?d+getResources().getString(R.string.short_days):"")+((vh>0||d>0)?vh+getResources().getString(R.string.short_hours):"")+""+(Integer.parseInt(points.get(index).address) - d*24*60-vh*60)+getResources().getString(R.string.short_minutes);
			
		}	
		infoText.setText(info);
	}
	
	
	
	/**
	 * Builds the balloon for ordinary markers (start, end, moving) from the same fields, without a
	 * mileage line.
	 */
	private View buildPointInfoView(int index)
	{
		String info = "";
		
		
		switch(points.get(index).battery)
		{
		case 0:
			info = getString(R.string.le_beidou);
			break;
		case 1 :
			info = "GPS+北斗";
			break;
		case 2 :
			info = "WIFI";
			break;
		}
				
		info = points.get(index).name+ " "+info + "\n" +points.get(index).imei+"\n"+getResources().getString(R.string.txt_speed)+":"+points.get(index).speed+"Km/h  "+ getResources().getString(R.string.txt_direction)+ ":"+getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(points.get(index).time)));
		
		
		if(points.get(index).valid)
		{
			int d = Integer.parseInt(points.get(index).address)/(24*60);
			int vh = (Integer.parseInt(points.get(index).address) - d*24*60)/60;
			
			info +="\n"+ getResources().getString(R.string.device_duration)+":"+(d>0?d+getResources().getString(R.string.short_days):"")+ ((vh>0||d>0)?vh+getResources().getString(R.string.short_hours):"")+""+(Integer.parseInt(points.get(index).address) - d*24*60-vh*60)+getResources().getString(R.string.short_minutes);
			
		}
		
		View balloon = getLayoutInflater().inflate(R.layout.device_route_point, null);
		TextView t = (TextView) balloon.findViewById(R.id.device_route_point_name);
		TextView t1 = (TextView) balloon.findViewById(R.id.device_route_point_info);
		balloon.findViewById(R.id.layout_address_header).setVisibility(View.GONE);
		balloon.findViewById(R.id.loc_address).setVisibility(View.GONE);
		t.setText( points.get(index).name);
		t1.setText(info);
		return balloon;
	}
	/**
	 * Fills distances with the running sum of segment lengths in metres, so distances[i] is the
	 * path length from point 0 to point i. An empty track gives an empty array.
	 */
	private void computeDistances()
	{
		distances = new double[points.size()];
		
		if(points.size()<=0) return;
		
		distances = new double[points.size()];
		
		distances[0] = 0;
		for(int i = 1;i<points.size();i++)
		{
			distances[i] = GeoUtils.distanceMeters(points.get(i).latitude, points.get(i).longitude, points.get(i-1).latitude, points.get(i-1).longitude) + distances[i-1];
		}
		
	}

	// Keeps the two radio groups mutually exclusive
	class RadioGroupLinker implements RadioGroup.OnCheckedChangeListener {
		/**
		 * The two groups whose selections must exclude each other.
		 */
		RadioGroup groupA;
		RadioGroup groupB;
		/**
		 * Guards against re-entry: clearCheck on the other group fires this same listener, and
		 * that nested call must return without clearing the first group.
		 */
		boolean updating;

		public RadioGroupLinker(RadioGroup a, RadioGroup b) {
			groupA = a;
			groupB = b;
		}

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int resId) {
			if (updating)
				return;
			updating = true;
			if (radioGroup == groupA) {
				groupB.clearCheck();
			} else {
				groupA.clearCheck();
			}
			updating = false;
		}
	}

	/**
	 * Request ids returned in onResponse's id argument; id 0 is the history request.
	 */
	private final int shareRequestId = 11;
	private final int clearShareRequestId= 12;
	
	private void clearShareUrl()
	{
		ApiRequest req = new ApiRequest(this, "http://api.tracker.example:8083/ajax/openapi.asmx", clearShareRequestId, true, "ClearShareURL");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		map.put("TypeID", 1);
		

		req.setResponseListener(this);
		req.execute(map);
	}
	
	/**
	 * Returns time1 minus time2 in milliseconds. Both must match yyyy-MM-dd HH:mm:ss; on a parse
	 * failure the trace is printed and 0 is returned.
	 */
	public static long timeDiffMillis(String time1, String time2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			long diff = d1.getTime() - d2.getTime();
			return diff;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;

	}
	/**
	 * Clears the list and requests up to 10000 points for the selected device between startTime
	 * and endTime; the answer arrives in onResponse with id 0.
	 */
	private void loadHistory() {
		points.clear();
		ApiRequest req = new ApiRequest(this, 0, true, "GetDevicesHistory2018");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());

		map.put("StartTime", startTime);
		map.put("EndTime", endTime);
		map.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		map.put("ShowLBS", getIntent().getIntExtra("showlbs", 0));
		map.put("MapType", "Baidu");
		map.put("SelectCount", 10000);

		req.setResponseListener(this);
		req.execute(map);
	}

	/**
	 * Resets shareUrl and asks the server to save a share for the range with term hours;
	 * onResponse then opens the send chooser.
	 */
	private void saveShare(String start, String end, int hours) {
		shareUrl = "";
		ApiRequest req = new ApiRequest(this, "http://api.tracker.example:8083/ajax/openapi.asmx", shareRequestId, true, "SaveShareURL");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
		map.put("TypeID", 1);
		map.put("StartTime", start);
		map.put("EndTime", end);
		map.put("Term", hours);

		req.setResponseListener(this);
		req.execute(map);
	}

	/**
	 * Replaces any open share dialog with a fresh one. Its two linked radio groups produce an
	 * hours value that is sent to saveShare.
	 */
	private void showQueryDialog() {
		if (queryDialog != null) {
			queryDialog.cancel();
		}
		View view = getLayoutInflater().inflate(R.layout.device_route_filter,
				null);

		queryDialog = new Dialog(this, R.style.MyDialogStyle);
		queryDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		WindowManager.LayoutParams p = queryDialog.getWindow()
				.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;

		final RadioGroup groupA = (RadioGroup) view
				.findViewById(R.id.filter_genre_group);
		final RadioGroup groupB = (RadioGroup) view
				.findViewById(R.id.filter_duration_group);
		// A single linker serves both groups so that it can tell which group fired and clear the
		// other.
		RadioGroup.OnCheckedChangeListener link = new RadioGroupLinker(groupA, groupB);

		groupA.setOnCheckedChangeListener(link);
		groupB.setOnCheckedChangeListener(link);
		Button cancel, ok;
		cancel = (Button) view.findViewById(R.id.filter_cancel);
		ok = (Button) view.findViewById(R.id.filter_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				queryDialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				int hours;
				// Group A maps to 1, 10, 2, 3 or 5 hours. With nothing checked, hours starts at
				// -1.
				switch (groupA.getCheckedRadioButtonId()) {
				case R.id.filter_genre1:
					hours = 1;
					break;
				case R.id.filter_genre2:
					hours = 10;
					break;
				case R.id.filter_genre3:
					hours = 2;
					break;
				case R.id.filter_genre4:
					hours = 3;
					break;
				case R.id.filter_genre5:
					hours = 5;
					break;
				default:
					hours = -1;
					break;
				}
				// A checked group B option overrides with 24, 48, 72 or 0. If neither group is
				// checked, hours stays -1 and the dialog stays open.
				switch (groupB.getCheckedRadioButtonId()) {
				case R.id.filter_duration1:
					hours = 24;
					break;
				case R.id.filter_duration2:
					hours = 48;
					break;
				case R.id.filter_duration3:
					hours = 72;
					break;
				case R.id.filter_duration4:
					hours = 0;
					break;
				default:
					break;
				}
				if (hours == -1) {
					return;
				}

				saveShare(startTime, endTime, hours);
				queryDialog.cancel();
			}

		});
		
		((TextView)view.findViewById(R.id.filter_cancel_sharing)).setOnClickListener(new  View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DeviceHistoryView.this);
				builder.setTitle(R.string.main_hit).setMessage(R.string.set_cancel_sharing).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearShareUrl();
					}
				});
				builder.create();

				builder.show();
			}
		});
		
		queryDialog.onWindowAttributesChanged(p);
		queryDialog.setCanceledOnTouchOutside(true);
		queryDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		startTime = getIntent().getStringExtra("start");
		endTime = getIntent().getStringExtra("end");
		// Synchronized because the play thread reads it inside synchronized(points).
		points = Collections.synchronizedList(new LinkedList<LocationRecord>());
		setContentView(R.layout.device_route);

		infoText = (TextView)findViewById(R.id.route_info_text);
		arrowTexture =BitmapDescriptorFactory.fromAsset("map_bd_road_green_arrow.png");
				
		backButton = (ImageButton) findViewById(R.id.route_serach_back_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View queryBtn = findViewById(R.id.device_track_filter_button);
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(points==null ||points.size()<=0)
				{
					Toast.makeText(DeviceHistoryView.this, R.string.filter_null, Toast.LENGTH_LONG).show();
					return;
				}
				showQueryDialog();
			}
		});
	      mapView = (MapView)findViewById(R.id.device_route_map);
	      map = mapView.getMap();
	      mapView.showScaleControl(true);
	      mapView.showZoomControls(false);
	      MapStatus.Builder mbuilder = new MapStatus.Builder();
	      
			// Fixed initial centre at zoom 5, shown until the first seekTo after loading recentres
			// the map.
			mbuilder.target(new LatLng(35.915, 112.403500)).zoom(5.0f);
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mbuilder.build()));
		
				
		
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				View infoView;
				// Stop markers carry a "Midd" prefix; every other marker title is a bare point
				// index.
				if(marker.getTitle().contains("Midd"))
					infoView=buildMidInfoView(Integer.valueOf(marker.getTitle().replace("Midd","")));
				else
					infoView=buildPointInfoView(Integer.valueOf(marker.getTitle()));
				InfoWindow mInfoWindow = new InfoWindow(infoView, marker.getPosition(), -47);
				map.showInfoWindow(mInfoWindow);
				return false;
			}
	    	  
		});
		
		playBox = (CheckBox) findViewById(R.id.device_route_play_box);
		playBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				// Pressing play at the end restarts the replay. map.clear removes every overlay,
				// so moveMarker is dropped and the route and end markers are redrawn before the
				// progress returns to 0.
				if (playBox.isChecked()) {
					if (trackSeekBar.getProgress() >= trackSeekBar.getMax()) {
						map.clear();
						moveMarker = null;
						drawRoute();
						updateEndMarkers();
						trackSeekBar.setProgress(0);
					}
					// Manual seeking is disabled while playing, so only the handler moves the bar.
					trackSeekBar.setEnabled(false);
				} else {
					trackSeekBar.setEnabled(true);
				}
			}
		});

		trackSeekBar = (SeekBar) findViewById(R.id.device_route_seekbar);
		speedSeekBar = (SeekBar) findViewById(R.id.device_route_speed_seekbar);
		
		speedSeekBar.setMax(4);
		
		trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
				// Every change, whether by hand or from playback, lands exactly on a point, which
				// resets the fade.
				seekTo(arg1, 0);
				
				// A new stop marker is added each time a stop index is reached.
				if(stopIndices!=null && stopIndices.contains(arg1))
        		{
					MarkerOptions ooStart = new MarkerOptions().position( new LatLng(points.get(arg1).latitude, points.get(arg1).longitude)).flat(true).perspective(true).title("Midd"+arg1)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_stop));
	            	  map.addOverlay(ooStart);
        		}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
		});

		View zoomInBtn = findViewById(R.id.device_route_zoom_in);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
				// The zoom buttons disable themselves at the map's zoom limits and re-enable each
				// other.
				if (map.getMapStatus().zoom >= map.getMaxZoomLevel()) {
					findViewById(R.id.device_route_zoom_in).setEnabled(false);
				}
				findViewById(R.id.device_route_zoom_out).setEnabled(true);
			}
		});

		View zoomOutBtn = findViewById(R.id.device_route_zoom_out);
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
				if (map.getMapStatus().zoom <= map.getMinZoomLevel()) {
					findViewById(R.id.device_route_zoom_out).setEnabled(false);
				}
				findViewById(R.id.device_route_zoom_in).setEnabled(true);
			}
		});

		CheckBox toggleSatellite = (CheckBox) findViewById(R.id.device_route_map_type_button);
		toggleSatellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				CheckBox box = (CheckBox) findViewById(R.id.device_route_map_type_button);
				if (box.isChecked()) {
					map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		loadHistory();
	}

	@Override
	protected void onDestroy() {
		mapView.clearAnimation();
		mapView.onDestroy();
		arrowTexture.recycle();
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		resumed=false;
		// Stops playback and interrupts the thread; the interrupt breaks its sleep and ends the
		// loop.
		playBox.setChecked(false);
		if(playThread!=null)
			playThread.interrupt();
		
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		resumed=true;
		// A new thread is created on every resume. It never touches views directly; it only sets
		// the pace at which messages reach playHandler.
		playThread=new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						long span = 0;
						int next = trackSeekBar.getProgress() + 1;
						boolean stopNext;
						synchronized (points) {
							// A stop point that is about to be reached from the start of a segment
							// gets a 1500 ms pause before the next tick.
							stopNext = points.size() > next && points.get(next).valid;
						}
						if (stopNext&&fadeProgress==0.0) {
							span = 1500;
						}
						else {
							// Speeds 0–2 share 150 ms ticks and differ only in handler step size.
							// At speed 0 a segment therefore takes 4 × 150 = 600 ms, against 120
							// ms at speed 3 and 100 ms at speed 4.
							if (speedSeekBar.getProgress() <= 2) {
								span = 150;
							} else if (speedSeekBar.getProgress() == 3) {
								span = 120;
							} else if (speedSeekBar.getProgress() == 4) {
								span = 100;
							} 
						}
						playHandler.sendEmptyMessage(0);
						Thread.sleep(span);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}});
		playThread.start();
		mapView.onResume();
		super.onResume();
	}

	/**
	 * Draws the whole track as one polyline, replacing any earlier one. Fewer than two points
	 * draws nothing.
	 */
	public void drawRoute() {

		if(points.size()<2) return;
		
		if(routeOverlay!=null) routeOverlay.remove();
	
		List<LatLng> lineData = new ArrayList<LatLng>();
		for (int i = 0; i < points.size(); i++) {
			lineData.add(new LatLng( points.get(i).latitude, points.get(i).longitude));
		}

		// zIndex 8 keeps the route under the moving marker, which uses zIndex 9.
		PolylineOptions line = new PolylineOptions().points(lineData)
				.dottedLine(true).customTexture(arrowTexture).width(15).zIndex(8);
				
		routeOverlay=map.addOverlay(line);

	}
	
	/**
	 * Replaces the start and end markers. It expects a non-empty list, which onResponse ensures
	 * before calling it.
	 */
	private void updateEndMarkers()
	{
		LatLng startPoint =  new LatLng( points.get(0).latitude, points.get(0).longitude);
		LatLng endPoint = new LatLng( points.get(points.size()-1).latitude,points.get(points.size()-1).longitude);

		MarkerOptions ooStart = new MarkerOptions().position(startPoint).flat(true).perspective(true)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start));
		
		if(startMarker!=null)
			startMarker.remove();

		// The titles "0" and size-1 let a click show the info for the first and last points.
		startMarker =(Marker) map.addOverlay(ooStart);
		startMarker.setTitle("0");
		
		MarkerOptions ooEnd = new MarkerOptions().position(endPoint).flat(true).perspective(true)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_end));
		
		if(endMarker!=null)
			endMarker.remove();

		endMarker=(Marker)  map.addOverlay(ooEnd);
		endMarker.setTitle(String.valueOf(points.size()-1));
		
		
	}
	
	/**
	 * Tests a point against the latitude and longitude of the view's top-left and bottom-right
	 * screen corners.
	 */
	public  boolean isInView(double lat,double lng){
		//获取可视区域
		LatLng topLeft =map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng bottomRight =map.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
		if(lat>bottomRight.latitude&&lat<topLeft.latitude){
			// When the left edge's longitude exceeds the right edge's, the view crosses ±180°. The
			// point then counts if it lies on either side of that line.
			if(topLeft.longitude>bottomRight.longitude){
				if(lng<bottomRight.longitude&&lng>-180||lng<180&&lng>topLeft.longitude)
					return true;
			}else{
				if(lng<bottomRight.longitude&&lng>topLeft.longitude)
					return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResponse(String apiTag, int id, String resultString) {
		try {

			// History response: on state 0 each element becomes a record; on any other state the
			// list stays empty.
			if (id == 0) {
				JSONObject results = new JSONObject(resultString);
				points.clear();
				LocationRecord record;
				if (results.getInt("state") == 0) {
					// Recorded here so a later share describes the range that produced this track.
					shareStartTime = startTime;
					shareEndTime = endTime;
					JSONArray array = results.getJSONArray("devices");
					JSONObject geo;
					for (int i = 0; i < array.length(); i++) {
						geo = array.getJSONObject(i);
						record = new LocationRecord();
						record.id = AppSettings.getInstance(this)
								.getSelectedDevice();
						record.name = AppSettings.getInstance(this)
								.getSelectedDeviceName();
						record.imei = geo.getString("pt");
						record.longitude = Double.parseDouble(geo
								.getString("lng"));
						record.latitude = Double
								.parseDouble(geo.getString("lat"));
						record.time = geo.getString("c");
						record.speed = Double.parseDouble(geo.getString("s"));
						record.valid = (geo.getInt("stop") == 1);
						record.battery = geo.getInt("g");
						record.address = geo.getString("stm");
						
						// The direction value only selects the icon set for stop or moving points
						// in DirectionIcons.
						if (record.valid)
							record.direction = 2;
						else
							record.direction = 1;
						points.add(record);
					}
				}

				// An empty result shows a message and closes the screen.
				if (points.size()==0) {
					Toast.makeText(this, R.string.no_values, 3000).show();
					finish();
				} else{
					// Route, markers, stops and distances are all rebuilt before the seek bar is
					// reset, because the seek-bar callback reads stopIndices and distances.
					drawRoute();
					updateEndMarkers();
					findStops();
					computeDistances();
					// Makes the next seekTo zoom in to the first point.
					firstFit= true;
					trackSeekBar.setProgress(0);
					trackSeekBar.setMax(points.size() - 1);
				}

			} else if (id == shareRequestId) {
				JSONObject results = new JSONObject(resultString);
				if (results.getInt("state") == 0) {
					shareUrl = results.getString("url");
					String cnt = null;
					// $$ in the template is replaced by the device name and ## by the time range,
					// and the share URL is appended for the send chooser.
					cnt = getString(R.string.route_share_text)
							.replace("$$",
									AppSettings.getInstance(this)
											.getSelectedDeviceName())
							.replace("##", shareStartTime + "-" + shareEndTime);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, cnt + shareUrl);
					startActivity(Intent.createChooser(i,
							getString(R.string.route_share_title)));
				}
			}else if(id==clearShareRequestId)
			{
				// Clear-share response: only a state of 0 is acknowledged, with a message.
				JSONObject results=new JSONObject(resultString);
				if(results.getInt("state")==0)
				{
					Toast.makeText(this, R.string.cancel_sharing_success, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
