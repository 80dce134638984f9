/*
 * Shows a live map of a user's tracked devices, refreshed from a server on a countdown, and lets
 * the user step through or tap devices to see their details and an address. While the activity is
 * resumed, a background thread posts to countdownHandler once a second. When the countdown reaches
 * zero, requestDevices sends "GetMonitorByUserID", onResponse parses the reply into devices, and
 * deviceHandler turns each record into a marker whose title carries the detail text. Selecting a
 * device runs showDevice, which stores the choice in AppSettings and calls requestAddress; the
 * address returns through onResponse or addressHandler and triggers another marker rebuild.
 */
package com.fw.xc.xkhl.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.xc.xkhl.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener this class implements is registered on the activity itself, in onCreate and
 * initMap.
 */
public class MonitoringG extends BaseFragmentActivity implements
		ApiRequest.ResponseListener, OnClickListener, OnMarkerClickListener,
		OnInfoWindowClickListener, OnMyLocationChangeListener {

	/**
	 * onResponse refills this same list in place with clear and addAll, and a device's position in
	 * it is the index that the next-device button steps through.
	 */
	private List<LocationRecord> devices;// 用于存放下载的最新数据
	/**
	 * Keyed by String.valueOf of the device id and filled only in deviceHandler, so showDevice
	 * finds only devices that a marker rebuild has already seen; no code here removes entries.
	 */
	private HashMap<String, LocationRecord> devicesById;
	/**
	 * Shares its keys with devicesById; a marker is added once per id and afterwards updated in
	 * place.
	 */
	private HashMap<String, Marker> markers;// 用于控制地图上的marker

	private TextView countdownText;// 计数器读数显示
	private LinearLayout infoPanel;// 用于显示监控信息的面板
	private GoogleMap map;
	private TextView statusText;// 显示当前设备状态
	private int refreshInterval = 10;// 刷新间隔，单位：秒
	/**
	 * onResume and the refresh button set this to 1, so the next tick reaches zero and requests at
	 * once.
	 */
	private int countdown = refreshInterval;// 下次刷新时间
	/**
	 * Together with lastLng this starts at 0.0 and lets requestAddress skip a lookup for
	 * coordinates it has already asked about.
	 */
	private double lastLat;// 上次记录的纬度
	private double lastLng;// 上次纪录的经度
	private Thread refreshThread = null;// 用于倒数计时的线程

	/**
	 * -1 means no selection, and the next-device button increments before use, so -1 becomes index
	 * 0.
	 */
	private int selectedIndex = -1;// 当前选中的设备索引
	private Marker selectedMarker;// 当前选中的标记
	private LatLng myLocation;// 用户位置
	private LatLng selectedLocation;// 选中设备位置
	/**
	 * Starts true so that the first successful marker rebuild fits the camera to all devices;
	 * after that it stays false.
	 */
	boolean fitPending = true;// 是否需要重新缩放

	/**
	 * These three views are reassigned by MarkerInfoAdapter each time it fills the info window.
	 */
	private TextView infoNameText = null;
	private ImageView infoBatteryIcon = null;
	private TextView infoBatteryText = null;

	/**
	 * Created during field initialisation on the main thread, so ticks posted from the timer
	 * thread run here. Example: onResume sets countdown to 1, and the first tick takes it to 0,
	 * requests devices and resets it to 10, so the label shows 10.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				countdown--;
				if (countdown <= 0) {
					requestDevices();
					countdown = refreshInterval;
				}
				// The "#n" in the resource string is replaced with the remaining seconds.
				countdownText.setText(getResources()
						.getString(R.string.seconds_refresh)
						.replace("#n", String.valueOf(countdown)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/** 首次请求 **/
	private boolean firstRequest = true;
	/** 是否显示加载地址 **/
	private boolean showAddressLoading = true;
	/** 处理地址显示 **/
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the first address line found by the Geocoder thread in requestAddress.
			try {
				super.handleMessage(msg);
				statusText.setText(AppSettings.getInstance(MonitoringG.this)
						.getSelectedDeviceName() + ":" + msg.obj);
				address = (String) msg.obj;
				// Markers are rebuilt so that the selected device's info text picks up the address.
				deviceHandler.sendEmptyMessage(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Shared by both address paths and by showDevice, and appended only to the selected device's
	 * info text.
	 */
	private String address = "";
	/**
	 * Rebuilds or updates one marker per record in devices; it runs on every device reply and
	 * every address reply.
	 */
	private Handler deviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				String name, id, info;
				LatLng latLng;
				Drawable icon;
				// The selected device's info text ends with the single shared address field. Any
				// exception in a record ends the pass, so later records keep their earlier
				// markers.
				for (int i = 0; i < devices.size(); i++) {
					id = String.valueOf(devices.get(i).id);
					latLng = new LatLng(devices.get(i).latitude,
							devices.get(i).longitude);
					icon = getResources()
							.getDrawable(
									DirectionIcons.getDirectionIconForType(Integer.parseInt(devices.get(i).time), devices
											.get(i).direction));
					if (AppSettings.getInstance(MonitoringG.this).getSelectedDevice() == devices
							.get(i).id) {
						selectedLocation = latLng;
					}
					View layout = getLayoutInflater().inflate(
							R.layout.marker_options, null);
					TextView nameText = (TextView) layout
							.findViewById(R.id.name);
					ImageView iconView = (ImageView) layout
							.findViewById(R.id.icon);
					iconView.setImageDrawable(icon);
					nameText.setText(devices.get(i).name);
					layout.setTag(i);
					// devicesById is filled here, so it holds every device seen by a rebuild.
					devicesById.put(id, devices.get(i));// 编号为设备ID值
					String alarmText="";
					// direction holds the first part of the "status" value; 0 to 4 pick an alarm
					// label, and any other value leaves the text empty.
					switch (devices.get(i).direction) {
					case 0:
						alarmText=getResources().getString(
							R.string.Speed_limit_warning1)+" "+devices.get(i).alarmType;
						break;
					case 1:
						alarmText=getResources().getString(
								R.string.Alarm_overspeeding)+" "+devices.get(i).alarmType;
						break;
					case 2:
						alarmText=getResources().getString(
								R.string.Alarm_illegal_power_down)+" "+devices.get(i).alarmType;
						break;
					case 3:
						alarmText=getResources().getString(
								R.string.Alarm_excessive_fatigue)+" "+devices.get(i).alarmType;
						break;
					case 4:
						alarmText=getResources().getString(
								R.string.road)+" "+devices.get(i).alarmType;
						break;
					default:
						break;
					}
					String gpsPower = "";
					// battery holds "isGPS"; 0, 1 and 2 pick the positioning-source label, and
					// other values leave it empty.
					switch (devices.get(i).battery) {
					case 0:
						gpsPower=getString(R.string.GPS);
						break;
					case 1:
						gpsPower="GPS+北斗";
						break;
					case 2:
						gpsPower="WIFI";						
						break;
					default:
						break;
					}
					// The lines joined by "\n" become the marker title, which MarkerInfoAdapter
					// shows as the info-window body.
					info = getResources().getString(R.string.imei_title)
							+ "："
							+ devices.get(i).imei
							+ "\n"
							+ getResources().getString(
									R.string.current_address_title) + "："
							+ devices.get(i).location + "\n"
							+ getResources().getString(R.string.warning_info)
									+alarmText + "\n"
									+ getResources().getString(R.string.GPS_signal)+"："
											+ gpsPower + " \n"
											+ getResources().getString(R.string.heading) + "："
											+ getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(devices.get(i).time)))
											+ "\n"
					+ getResources().getString(R.string.velocity) + "："
					+ devices.get(i).speed + "Km/h  ";
					// valid is true when "isStop" is 1, and rec.address holds "stm" as a count of
					// minutes. Example: 1565 gives day 1, hour (1565-1440)/60 = 2 and minute
					// 125-120 = 5. With 1445 the hour shows as 0 because day > 0, and with 45 only
					// the minutes appear.
					if (devices.get(i).valid) {
						int day = Integer.parseInt(devices.get(i).address)
								/ (60 * 24);
						int hour = (Integer.parseInt(devices.get(i).address) - day
								* 24 * 60) / 60;
						int minute = Integer.parseInt(devices.get(i).address)
								- day * 24 * 60 - hour * 60;
						info += "\n"
								+ getResources().getString(R.string.running)
								+ "："
								+ (day > 0 ? day
										+ getResources().getString(R.string.day)
										: "")
								+ ((hour > 0 || day > 0) ? hour
										+ getResources().getString(R.string.hour)
										: "") + minute
								+ getResources().getString(R.string.minute);
					}
					// The address is the selected device's, so only its info text shows it.
					if (AppSettings.getInstance(MonitoringG.this).getSelectedDevice() == devices
							.get(i).id) {
						info += "\n" + getResources().getString(R.string.address)
								+ "：" + address;
					}
					// The marker image is the inflated name-and-icon layout drawn to a bitmap.
					Bitmap bitmap = viewToBitmap(layout);
					// Updating the existing Marker keeps the object that selectedMarker may
					// already point at.
					if (markers.containsKey(id)) {
						markers.get(id).setPosition(latLng);
						markers.get(id).setIcon(
								BitmapDescriptorFactory.fromBitmap(bitmap));
						markers.get(id).setTitle(info);
					} else {
						// The anchor x is half the icon width over the bitmap width, so the icon
						// centre sits on the position. Example: a 40 px icon in a 200 px bitmap
						// gives 0.1. The info window attaches at the top edge above that same
						// point.
						Marker marker = map
								.addMarker(new MarkerOptions()
										.position(latLng)
										.title(info)
										.icon(BitmapDescriptorFactory
												.fromBitmap(bitmap))
										.anchor((float) (icon.getIntrinsicWidth() / 2.0
												/ bitmap.getWidth()),
												0.5f)
										.infoWindowAnchor(
												(float) (icon.getIntrinsicWidth() / 2.0
														/ bitmap
																.getWidth()), 0));
						// The snippet carries the device id, not display text; onMarkerClick and
						// MarkerInfoAdapter read it back.
						marker.setSnippet(id);
						markers.put(id, marker);
					}
					// Calling showInfoWindow again redraws the open window, so it picks up the
					// updated title.
					if (selectedMarker != null) {// 展开选中项的信息窗口
						selectedMarker.showInfoWindow();
					}

				}
				// Fitting happens after the loop, so the bounds include every marker created in
				// this pass.
				if (fitPending) {
					fitPending = false;
					zoomToDevices();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		devices = new LinkedList<LocationRecord>();
		devicesById = new HashMap<String, LocationRecord>();
		markers = new HashMap<String, Marker>();

		setContentView(R.layout.activity_monitoring_g);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.directions).setOnClickListener(this);
		findViewById(R.id.my_location).setOnClickListener(this);
		findViewById(R.id.nextDevice).setOnClickListener(this);
		countdownText = (TextView) findViewById(R.id.countdown);
		infoPanel = (LinearLayout) findViewById(R.id.info_panel);
		infoPanel.setVisibility(View.GONE);// 默认不显示监控信息
		statusText = (TextView) findViewById(R.id.status);
		statusText.setText("");
		// The loading text stands in until the first address reply replaces it.
		address = getResources().getString(R.string.load_status);
		// The map may still be null here; onResume calls ensureMap again.
		ensureMap();
		((CheckBox) findViewById(R.id.map_type))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without a map there is nothing to switch.
						if (map == null) {
							return;
						}
						if (((CheckBox) findViewById(R.id.map_type))
								.isChecked()) {
							map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});
	}

	/**
	 * 确保map的正确实例化
	 */
	private void ensureMap() {
		// If getMap returns null, initMap is skipped and the next ensureMap call tries again.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (map != null) {
				initMap();
			}
		}
	}

	/**
	 * 初始化map选项
	 */
	private void initMap() {
		map.setInfoWindowAdapter(new MarkerInfoAdapter());
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setOnMyLocationChangeListener(this);
		// The built-in button is off; the layout's my_location button animates to the user
		// instead.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
	}

	@Override
	protected void onPause() {
		// Interrupting the thread makes its sleep throw InterruptedException, which ends the tick
		// loop; onResume starts a new thread.
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		ensureMap();
		// The location layer is on only when a map exists.
		if (map != null) {
			map.setMyLocationEnabled(true);
		}
		// Together with the immediate message, this requests devices right away. The thread's
		// first tick then takes 10 to 9.
		countdown = 1;
		countdownHandler.sendEmptyMessage(0);
		refreshThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		refreshThread.start();

		super.onResume();
	}

	/**
	 * 将VIEW转换为BITMAP
	 */
	public static Bitmap viewToBitmap(View view) {
		// With UNSPECIFIED specs the view measures to its natural size, and it is laid out at that
		// size before it is drawn into its drawing cache.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 将地图适当缩放
	 */
	private void zoomToDevices() {
		// At least one point must be included. LatLngBounds.Builder.build throws
		// IllegalStateException when there is no location and no marker, so the camera then stays.
		// The 50 is padding in pixels.
		if (myLocation == null && markers.isEmpty()) {
			return;
		}
		// The bounds cover the user's location, when known, and every marker.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (myLocation != null) {
			builder.include(myLocation);
		}
		for (String key : markers.keySet()) {
			builder.include(markers.get(key).getPosition());
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	/**
	 * 显示编号为id的设备
	 * 
	 * @param id
	 *            设备编号
	 */
	private void showDevice(String id) {
		// Assumes id is a key of devicesById; the selection goes to AppSettings, which
		// deviceHandler and the address paths read back.
		boolean sendCommand = false;// 是否找到设备及发送命令
		showAddressLoading = true;
		Log.e("print", "---showDevice-");
		// The loading text replaces the address only for a new position, the only one that
		// requestAddress looks up.
		if (lastLat != devicesById.get(id).latitude || lastLng != devicesById.get(id).longitude) {
			address = getResources().getString(R.string.load_status);
		}
		// requestAddress compares these coordinates against lastLat and lastLng again, and looks
		// them up only if they changed.
		requestAddress(devicesById.get(id).latitude,
				devicesById.get(id).longitude);
		// 记录当前设备
		AppSettings.getInstance(this).setSelectedDevice(devicesById.get(id).id);
		AppSettings.getInstance(this).setSelectedDeviceName(
				devicesById.get(id).name);
		// Copies the "sendCommand" of the first entry in the application's device list whose "id"
		// equals the selected device; an entry that throws JSONException is skipped.
		for (int i = 0; i < ((Application) getApplication()).getDeviceListJson()
				.length(); i++) {
			try {
				JSONObject item = ((Application) getApplication())
						.getDeviceListJson().getJSONObject(i);
				if (AppSettings.getInstance(this).getSelectedDevice() == item
						.getInt("id")) {
					AppSettings.getInstance(this).setCommand(
							item.getString("sendCommand"));
					sendCommand = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// "0-0-0-0-0" is stored when no entry matched.
		if (!sendCommand) {// 没有发送指令 则显示默认指令
			AppSettings.getInstance(this).setCommand("0-0-0-0-0");
		}
		statusText.setText("");
		infoPanel.setVisibility(View.GONE);
		selectedLocation = new LatLng(devicesById.get(id).latitude,
				devicesById.get(id).longitude);
	}

	/**
	 * Does nothing for coordinates equal to the last ones asked about. A default locale containing
	 * "zh", such as zh_CN, asks the server with request code 1; any other locale uses the platform
	 * Geocoder on a new thread.
	 */
	private void requestAddress(final double lat, final double lng) {
		if (lastLat != lat || lastLng != lng) {
			lastLat = lat;
			lastLng = lng;
			if (showAddressLoading) {
				statusText.setText(AppSettings
						.getInstance(MonitoringG.this)
						.getSelectedDeviceName()
						+ ":"
						+ getResources().getString(R.string.load_status));
			}
			if (Locale.getDefault().toString().contains("zh")) {// 判断语言
				ApiRequest request = new ApiRequest(this,
						1, false,
						"GetAddressByLatlng");
				HashMap<String, Object> reqParams = new HashMap<String, Object>();
				reqParams.put("Lat", String.valueOf(lat));
				reqParams.put("Lng", String.valueOf(lng));
				reqParams.put("MapType", "GaoDe");
				reqParams.put("Language", getResources().getConfiguration().locale.getLanguage());
				request.setResponseListener(this);
				request.execute(reqParams);
			} else {// 若非中文则使用google地址
				new Thread(new Runnable() {
					@Override
					public void run() {
						Geocoder coder = new Geocoder(MonitoringG.this);
						List<Address> addresses;
						try {
							// At most 5 results are asked for and only the first line of the first
							// is used; an empty result or an IOException sends nothing, so the
							// status keeps its loading text.
							addresses = coder.getFromLocation(lat, lng, 5);
							if (addresses != null && addresses.size() > 0) {
								Message msg = new Message();
								msg.obj = addresses.get(0).getAddressLine(0);
								addressHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// Cleared after each lookup starts; showDevice and the refresh button set it again.
			showAddressLoading = false;

		}
	}

	/**
	 * Uses request code 0, which onResponse parses as the device list. firstRequest is passed as
	 * given, true on the first call and after the refresh button, then false.
	 */
	private void requestDevices() {
		ApiRequest request = new ApiRequest(this,
				0, firstRequest, "GetMonitorByUserID");
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("UserID", AppSettings.getInstance(this).getUserId());
		reqParams.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		reqParams.put("MapType", "Google");
		reqParams.put("Language", getResources().getConfiguration().locale.getLanguage());
		request.setResponseListener(this);
		request.execute(reqParams);
		firstRequest = false;
	}

	/**
	 * One inflated view is reused for every marker. Because getInfoWindow returns a view, the map
	 * uses it as the whole window.
	 */
	class MarkerInfoAdapter implements InfoWindowAdapter {
		private final View infoView;

		MarkerInfoAdapter() {
			infoView = getLayoutInflater().inflate(R.layout.marker_info, null);

		}

		private void fillInfoWindow(Marker marker, View view) {
			TextView snippetText = (TextView) view.findViewById(R.id.snippet);
			infoNameText = (TextView) view.findViewById(R.id.name);
			infoBatteryText = (TextView) view.findViewById(R.id.battery_text);
			infoBatteryIcon = (ImageView) view.findViewById(R.id.battery_icon);
			// The snippet holds the device id set in deviceHandler; a marker whose id is no longer
			// in devices keeps signal at -1 and the name from the last fill.
			String id = marker.getSnippet();
			int signal = -1;
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).id == Integer.parseInt(id)) {
					signal = devices.get(i).signal;
					infoNameText.setText(devices.get(i).name);					
					if (signal==-1) {
						infoBatteryText.setVisibility(View.GONE);
						infoBatteryIcon.setVisibility(View.GONE);						
					}else {
						infoBatteryText.setVisibility(View.VISIBLE);
						infoBatteryIcon.setVisibility(View.VISIBLE);						
					}
					
					infoBatteryText.setText(signal + "%");
					// Example ranges: 0 gives battery_0, 1 to 20 gives battery_1, and so on up to
					// 81 to 99, which gives battery_5. 100 matches its own branch first, and
					// values outside 0..100 keep the previous image.
					if (signal == 0) {
						infoBatteryIcon.setImageResource(R.drawable.battery_0);
					} else if (signal == 100) {
						infoBatteryIcon.setImageResource(R.drawable.battery_100);
					} else if (signal > 0 && signal <= 20) {
						infoBatteryIcon.setImageResource(R.drawable.battery_1);
					} else if (signal > 20 && signal <= 40) {
						infoBatteryIcon.setImageResource(R.drawable.battery_2);
					} else if (signal > 40 && signal <= 60) {
						infoBatteryIcon.setImageResource(R.drawable.battery_3);
					} else if (signal > 60 && signal <= 80) {
						infoBatteryIcon.setImageResource(R.drawable.battery_4);
					} else if (signal > 80 && signal <= 100) {
						infoBatteryIcon.setImageResource(R.drawable.battery_5);
					}

					break;
				}
			}
			snippetText.setText(marker.getTitle());
		}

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
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the info window clears the index selection and closes the window.
		selectedIndex = -1;
		marker.hideInfoWindow();
		infoPanel.setVisibility(View.GONE);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Set to the list size so that the next-device button wraps to index 0; returning false
		// keeps the map's default marker handling.
		selectedIndex = devices.size();
		showDevice(marker.getSnippet());
		selectedMarker = marker;
		return false;
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Only the first fix fits the camera; later fixes just update myLocation for zoomToDevices
		// and the my_location button.
		if (myLocation == null) {
			myLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
			zoomToDevices();
		}
		myLocation = new LatLng(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onResponse(String requestName, int requestCode, String response) {
		if (requestCode == 0) {
			try {
				JSONObject result = new JSONObject(response);
				// The reply is read into a new list, which replaces devices only once every record
				// has been read, so a JSONException part way keeps the previous list.
				List<LocationRecord> records = new LinkedList<LocationRecord>();
				JSONArray array = result.getJSONArray("devices");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = array.getJSONObject(i);
					LocationRecord rec = new LocationRecord();
					rec.id = item.getInt("id");
					rec.name = item.getString("name");
					// Fields are filled as named: imei from "positionTime", location from
					// "serverTime", time from "course", battery from "isGPS", valid from "isStop",
					// address from "stm", signal from "battery", and direction from "status".
					rec.imei = item.getString("positionTime");
					rec.location = item.getString("serverTime");
					rec.longitude = Double.parseDouble(item.getString("lng"));
					rec.latitude = Double.parseDouble(item.getString("lat"));
					rec.time = item.getString("course");
					rec.speed = Double.parseDouble(item.getString("speed"));
					rec.battery = item.getInt("isGPS");
					rec.valid = item.getInt("isStop") == 1 ? true : false;
					rec.address = item.getString("stm");
					rec.signal = item.getInt("battery");
					rec.alarmType="";
					// 状态值可能以"-"分隔，取第一段
					String alarmTypeStr = item.getString("status");
					int alarmTypeForInt=0;
					// Example: "3-1" gives 3, while a value with no "-" is read directly as an
					// int.
					if (alarmTypeStr.indexOf("-")>=0) {
						String[] alarmTypeForStr = alarmTypeStr.split("-");
						alarmTypeForInt=Integer.parseInt(alarmTypeForStr[0]);
					}else {
						alarmTypeForInt = item.getInt("status");
					}
					rec.direction = alarmTypeForInt;
					records.add(rec);
				}
				// 清空设备列表
				devices.clear();
				devices.addAll(records);
				// The marker rebuild runs through deviceHandler on the main thread.
				deviceHandler.sendEmptyMessage(0);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else if (requestCode == 1) {
			// Code 1 is the address reply; an empty reply hides the status line instead of showing
			// an empty address.
			if (response.length() > 0) {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(AppSettings.getInstance(MonitoringG.this)
						.getSelectedDeviceName()
						+ ":" + response);
				address = response;
				deviceHandler.sendEmptyMessage(0);
			} else {
				statusText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:// 退出
			finish();
			break;
		case R.id.refresh:
			// Refresh marks the next request as a first request and sets the countdown to 1, so
			// the tick sent here requests at once.
			firstRequest = true;
			showAddressLoading = true;
			countdown = 1;
			countdownHandler.sendEmptyMessage(0);
			break;
		case R.id.nextDevice:
			if (devices.size() <= 0)
				break;
			selectedIndex++;
			if (selectedIndex >= devices.size()) {
				selectedIndex = 0;
			}
			showDevice(String.valueOf(devices.get(selectedIndex).id));
			if (map != null && selectedLocation != null) {
				// CameraPosition takes target, zoom, tilt and bearing, so this moves to zoom 16
				// with no tilt and a 30 degree bearing over 1000 ms.
				map.animateCamera(
						CameraUpdateFactory.newCameraPosition(new CameraPosition(
								selectedLocation, 16, 0, 30)), 1000, null);
			}
			selectedMarker = markers.get(String.valueOf(devices
					.get(selectedIndex).id));
			// No marker exists for the device while there is no map.
			if (selectedMarker != null) {
				selectedMarker.showInfoWindow();
			}
			break;
		case R.id.directions:
			// Clears the selection and fits the camera to all devices and the user's location.
			selectedIndex = -1;
			if (selectedMarker != null) {
				selectedMarker.hideInfoWindow();
				selectedMarker = null;
			}
			zoomToDevices();
			break;
		case R.id.my_location:
			if (selectedMarker != null) {
				selectedMarker.hideInfoWindow();
				selectedMarker = null;
			}
			// myLocation is set only by a callback registered on the map, so map is non-null here.
			if (myLocation != null) {
				map.animateCamera(
						CameraUpdateFactory.newCameraPosition(new CameraPosition(
								myLocation, 16, 0, 30)), 1000, null);
			}
			selectedIndex = -1;
			break;
		}
	}

}
