/*
 * Shows tracked devices as markers on an AMap map, refreshes them from the server on a ten-tick
 * countdown, and follows the phone's own position. onResume starts a thread that posts to
 * refreshHandler once a second. When the countdown reaches zero, requestMonitorData asks for the
 * device list, onResponse parses it into devices, and devicesHandler creates or updates one marker
 * per device, keyed by device id in markersById. A marker tap or the cycling button selects a
 * device through showDevice, which stores it in AppSettings and starts an address lookup; the
 * result, from a server reply or the Geocoder, lands in currentAddress and triggers another marker
 * pass. The map, location client and refresh thread follow the activity lifecycle, so onCreate
 * runs initMap before the map is used and onPause stops what onResume starts.
 */
package com.fw.xc.xkhl.activity;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.ApiRequest;
import com.fw.xc.xkhl.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringA extends BaseFragmentActivity implements ApiRequest.ResponseListener, View.OnClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener {

    /**
     * The map hands this in through activate, and forwarding fixes to it draws the my-location
     * dot. deactivate clears it, so onLocationChanged stops forwarding.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created lazily in activate and destroyed in deactivate, so a non-null value means location
     * updates are running.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Built once per resume: onResume sets it to null so that the next activate applies the style
     * again.
     */
    MyLocationStyle locationStyle;



    MapView mapView = null;
    private AMap map;
    /**
     * True until the first marker pass, which then fits the camera to all markers once.
     */
    boolean firstLoad=true;

    /**
     * The latest device list from the server, in reply order. devicesHandler and the info window
     * read it, and btnPreviousDevice indexes it with currentIndex.
     */
    private List<LocationRecord> devices;
    /**
     * Both maps are keyed by the device id as a decimal string, the same key stored in each
     * marker's snippet.
     */
    private HashMap<String, LocationRecord> devicesById;
    private HashMap<String, Marker> markersById;

    private TextView countdownText;
    /**
     * Ticks between automatic fetches. countdown starts at this value and drops by one on each
     * refreshHandler tick.
     */
    private int refreshSeconds = 10;
    private int countdown = refreshSeconds;

    /**
     * The phone's last fix. It stays null until the first successful location, and zoomToFit and
     * btnCenter check for that.
     */
    private LatLng myLocation;
    private LatLng selectedLocation;

    /**
     * Posts a tick each second while the activity is resumed; onPause interrupts it.
     */
    private Thread refreshThread = null;

    /**
     * Position in devices of the device last shown by btnPreviousDevice. -1 means none, so the
     * next press starts at index 0.
     */
    private int currentIndex = -1;
    private Marker selectedMarker;

    private TextView addressText;
    private LinearLayout infoPanel;
    private TextView nameText = null;
    private ImageView batteryIcon = null;
    private TextView batteryText = null;

    /**
     * The handler is created with the activity on the main thread, so each tick may touch views.
     * Example: after onResume sets countdown to 1, the first tick lowers it to 0, fetches at once
     * and resets it to 10; later fetches follow every tenth tick.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                countdown--;
                if (countdown <= 0) {
                    requestMonitorData();
                    countdown=refreshSeconds;
                }

                // Each tick puts the remaining count in place of #n in the countdown string.
                countdownText.setText(getResources().getString(R.string.Monitoring_Countdown).replace("#n",String.valueOf(countdown)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs only once. It makes this activity the location source and the marker, info window and
     * map click listener, and it hides the built-in location button because btnCenter does that
     * job.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            map.setLocationSource(this);// 设置定位监听
            map.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
            map.setOnMapClickListener(this);
        }
    }

    /**
     * One inflated view is reused for every info window and refilled for whichever marker is being
     * shown.
     */
    class MarkerInfoAdapter implements AMap.InfoWindowAdapter {
        private final View infoView;

        public MarkerInfoAdapter() {
            infoView = getLayoutInflater().inflate(R.layout.map_info_window, null);
        }

        /**
         * Finds the device whose id matches the marker's snippet and fills in its name and
         * battery. The address line gets the marker title that devicesHandler built. The name and
         * battery views are stored in the activity's fields, not in locals.
         */
        private void fillInfoWindow(Marker marker, View infoWindow) {
            TextView addressText = (TextView) infoWindow.findViewById(R.id.address);
            nameText = (TextView) infoWindow.findViewById(R.id.getName);
            batteryText = (TextView) infoWindow.findViewById(R.id.battery);
            batteryIcon = (ImageView) infoWindow.findViewById(R.id.batteryIcon);
            // devicesHandler sets the snippet to the device id, so Integer.parseInt receives a
            // decimal id.
            String key = marker.getSnippet();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).id != Integer.parseInt(key)) {
                    continue;
                }

                int signal = devices.get(i).signal;
                nameText.setText(devices.get(i).name);

                // A signal of -1 hides both battery views; any other value shows them.
                if (signal == -1) {
                    batteryText.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.GONE);
                } else {
                    batteryText.setVisibility(View.VISIBLE);
                    batteryIcon.setVisibility(View.VISIBLE);
                }
                batteryText.setText(signal + "%");
                // 0 and 100 have their own icons, and 1–20 up to 81–99 fall into bands of twenty;
                // for example, 55 falls in 41–60 and gets battery_3. A value below -1 or above 100
                // still shows its text but keeps whatever icon the view last had.
                if (signal == 0) {
                    batteryIcon.setImageResource(R.drawable.battery_0);
                } else if (signal == 100) {
                    batteryIcon.setImageResource(R.drawable.ic_power6_normal);
                } else if (signal > 0 && signal <= 20) {
                    batteryIcon.setImageResource(R.drawable.battery_1);
                } else if (signal > 20 && signal <= 40) {
                    batteryIcon.setImageResource(R.drawable.battery_2);
                } else if (signal > 40 && signal <= 60) {
                    batteryIcon.setImageResource(R.drawable.battery_3);
                } else if (signal > 60 && signal <= 80) {
                    batteryIcon.setImageResource(R.drawable.battery_4);
                } else if (signal > 80 && signal <= 100) {
                    batteryIcon.setImageResource(R.drawable.battery_5);
                }

                break;
            }
            addressText.setText(marker.getTitle());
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

    /**
     * Moves the camera at once to the smallest bounds that hold the phone's position and every
     * marker, with 50 px of padding.
     */
    private void zoomToFit() {
        // With no position and no marker there is nothing to fit, and build would throw.
        if (myLocation == null && markersById.isEmpty()) {
            return;
        }
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        if (myLocation != null) {
            boundBuilder.include(myLocation);
        }

        // 查看地图范围
        Iterator iter = markersById.keySet().iterator();
        // Each marker adds its current position, so the bounds follow the latest refresh.
        while (iter.hasNext()) {
            Object key = iter.next();
            boundBuilder.include(markersById.get(key).getPosition());
        }

        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), 50));
    }

    /**
     * Makes the device with this id the selected one and starts its address lookup. addressText is
     * cleared at the end, and the lookup result fills it when it arrives. The key must be present
     * in devicesById.
     */
    private void showDevice(String key) {
        boolean isCommand = false;
        // Set to true so that requestAddress may write its placeholder line for this selection.
        showAddress = true;
        Log.e("print","---showDevice-");
        // The placeholder replaces the address only for a new position, the only one that
        // requestAddress looks up.
        if (lastLat != devicesById.get(key).latitude || lastLng != devicesById.get(key).longitude)
            currentAddress=getResources().getString(R.string.Dialog_Gather_Address);
        requestAddress(devicesById.get(key).latitude, devicesById.get(key).longitude);
        // Later lookups and marker passes read the selected id and name from AppSettings, not from
        // this activity.
        AppSettings.getInstance(this).setSelectedDevice(
                devicesById.get(key).id);
        AppSettings.getInstance(this).setSelectedDeviceName(
                devicesById.get(key).name);
        
        //添加发送命令
        // Copies the selected device's sendCommand from the stored device list. If no entry
        // matches, or every match fails to parse, "0-0-0-0-0" is stored instead.
        for(int i=0;i<Application.getDeviceListJson().length();i++){
        	
        	try {
				JSONObject obj=Application.getDeviceListJson().getJSONObject(i);
				if(AppSettings.getInstance(MonitoringA.this).getSelectedDevice()==obj.getInt("id")){
					AppSettings.getInstance(MonitoringA.this).setCommand(obj.getString("sendCommand"));
					isCommand=true;
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        }
        if(!isCommand)
        	AppSettings.getInstance(MonitoringA.this).setCommand("0-0-0-0-0");
        addressText.setText("");
        infoPanel.setVisibility(View.GONE);
        // btnPreviousDevice animates the camera to this position right after the call.
        selectedLocation = new LatLng(devicesById.get(key).latitude,
                devicesById.get(key).longitude);
    }

    /**
     * Passed as ApiRequest's third argument. It is true for the first fetch and after btnRefresh,
     * and false for every other fetch.
     */
    private boolean needRequest = true;
    /**
     * When true, the next requestAddress writes a placeholder address line. requestAddress then
     * sets it back to false.
     */
    private boolean showAddress = true;

    /**
     * Sends the device-list request with msgType 0, so its reply is handled by the first branch of
     * onResponse. The user id and time zone come from AppSettings and the language from the
     * current locale.
     */
    private void requestMonitorData() {
        ApiRequest apiRequest = new ApiRequest(this, 0, needRequest, "GetMonitorByUserID");
        HashMap params = new HashMap();
        params.put("UserID", AppSettings.getInstance(this).getUserId());
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // The map type is sent as the fixed value "Google" here and in the address request.
        params.put("MapType", "Google");
        params.put("Language", getResources().getConfiguration().locale.getLanguage());


        apiRequest.setResponseListener(this);
        apiRequest.execute(params);

        needRequest = false;
    }

    /**
     * Receives the first Geocoder address line from the worker thread. Because the handler was
     * created on the main thread, this runs there.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            try {
                super.handleMessage(message);
                addressText.setText(AppSettings.getInstance(MonitoringA.this).getSelectedDeviceName() + ":" + message.obj);
                currentAddress = (String) message.obj;
                // Markers are rebuilt so that the selected device's title picks up currentAddress.
                devicesHandler.sendEmptyMessage(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Coordinates of the last lookup. Both start at 0.0, so a first request for exactly (0, 0)
     * returns without any lookup.
     */
    private double lastLat;
    private double lastLng;
    /**
     * The last address received, shown in the selected device's marker title. onCreate starts it
     * as the placeholder string.
     */
    private String currentAddress = "";

    /**
     * Returns early when the coordinates equal the last ones looked up, so selecting the same
     * device again keeps currentAddress and does no new lookup.
     */
    private void requestAddress(double lat, double lng) {
        if (lastLat == lat && lastLng == lng) {
            return;
        }
        lastLat = lat;
        lastLng = lng;
        if (showAddress) {
        	 addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() +
                    ":" + getResources().getString(R.string.Dialog_Gather_Address));
		}
       
        // A Chinese default locale asks the server (reply arrives as msgType 1). Any other locale
        // uses the platform Geocoder on a worker thread and hands the result to addressHandler,
        // so the view is only touched on the main thread.
        if(Locale.getDefault().toString().contains("zh")){
        	 ApiRequest apiRequest = new ApiRequest(this, 1, false, "GetAddressByLatlng");
             HashMap params = new HashMap();
             params.put("Lat", String.valueOf(lat));
             params.put("Lng", String.valueOf(lng));
             params.put("MapType", "Google");
             params.put("Language", getResources().getConfiguration().locale.getLanguage());
             apiRequest.setResponseListener(this);
             apiRequest.execute(params);
        }else{
        	
        	new Thread(new Runnable(){

				@Override
				public void run() {
					Geocoder gc=new Geocoder(MonitoringA.this);
	        		List<Address> addList=null;
					try {
						// Asks for up to five matches but uses only the first address line of the
						// first one. An empty result or an IOException sends nothing, so the
						// placeholder stays.
						addList = gc.getFromLocation(lat, lng, 5);
						if(addList != null && addList.size()>0){
	        				Message msg=new Message();
	        				msg.obj=addList.get(0).getAddressLine(0);
	        				addressHandler.sendMessage(msg);
	        				
	        			}
					} catch (IOException e) {
						e.printStackTrace();
					}
	        		
	        		
				}    		
        		
        	}).start();
        }
       
        // The placeholder is written at most once per showDevice call or refresh press.
        showAddress = false;

    }


    /**
     * Posted after each device-list reply and each address result. It runs on the main thread and
     * brings every marker in line with devices.
     */
    Handler devicesHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                for (int i = 0; i < devices.size(); i++) {
                    String key = String.valueOf(devices.get(i).id);
                    LatLng latLng = new LatLng(devices.get(i).latitude, devices.get(i).longitude);
                    // time holds the course from the reply; it is parsed as an int and passed with
                    // direction to pick the arrow icon.
                    Drawable drawable = getResources().getDrawable(DirectionIcons.getDirectionIconForType(Integer.parseInt(devices.get(i).time), devices.get(i).direction));
                    if (AppSettings.getInstance(MonitoringA.this).getSelectedDevice() == devices.get(i).id) {
                        selectedLocation = latLng;
                    }
                    // A fresh view for each device carries its icon and name and becomes the
                    // marker bitmap.
                    View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                    ImageView imageView = (ImageView) infoWindow.findViewById(R.id.markerIcon);
                    TextView nameText = (TextView) infoWindow.findViewById(R.id.markerName);
                    imageView.setImageDrawable(drawable);
                    nameText.setText(devices.get(i).name);
                    infoWindow.setTag(i);
                    devicesById.put(key, devices.get(i));

                    //显示报警信息
                    String info="";
                    // direction holds the leading number of status. Values 0–4 pick an alarm label
                    // followed by alarmType, which onResponse sets to empty; any other value
                    // leaves info empty.
                    switch (devices.get(i).direction) {
                        case 0:info=getResources().getString(R.string.Extend_Speeding)+" "+devices.get(i).alarmType; break;
                        case 1:info=getResources().getString(R.string.Extend_PowerOff)+" "+devices.get(i).alarmType; break;
                        case 2:info=getResources().getString(R.string.Extend_EnterleaveFence)+" "+devices.get(i).alarmType; break;
                        case 3:info=getResources().getString(R.string.Extend_EnterinFence)+" "+devices.get(i).alarmType; break;
                        case 4:info=getResources().getString(R.string.Extend_SwitchOff)+" "+devices.get(i).alarmType; break;
                    }
                    //显示GPS信号信息
                    String gpsSignal = "";
                    // battery holds isGPS from the reply: 0 shows the base-station label, 1 a
                    // fixed label and 2 "WIFI"; any other value leaves it empty.
                    switch (devices.get(i).battery) {
                        case 0:
                            gpsSignal = getString(R.string.DeviceDetail_LbsBts);
                            break;
                        case 1:
                            gpsSignal = "GPS+\u5317\u6597";
                            break;
                        case 2:
                            gpsSignal = "WIFI";
                            break;
                        default:
                            break;
                    }
                    // imei and location carry the reply's positionTime and serverTime (see
                    // onResponse), so those two lines show these values.
                    String title = getResources().getString(R.string.Extend_Imei)+"："+devices.get(i).imei+"\n" + getResources().getString(R.string.Monitoring_Station)+"："+devices.get(i).location + "\n" +
                           getResources().getString(R.string.Extend_caseInfo)+info+ "\n" +
                            getResources().getString(R.string.Extend_GpsSignal)+"："+ gpsSignal + " \n" +
                            getResources().getString(R.string.DeviceDetail_Direction)+"："+ getResources().getString(DirectionIcons.getDirectionName(Integer.parseInt(devices.get(i).time))) + "\n" +
                            getResources().getString(R.string.DeviceDetail_Speed)+"："+ devices.get(i).speed + "Km/h  ";

                    // valid is isStop == 1, and address holds stm read as minutes. Example: 1500
                    // gives day 1, hour (1500 − 1440) / 60 = 1 and minute 0, so it reads 1 day 1
                    // hour 0 minute; 125 gives 2 hour 5 minute with no day part. The hour is shown
                    // when either hour or day is above zero.
                    if (devices.get(i).valid) {
                        int day = Integer.parseInt(devices.get(i).address) / 1440;
                        int hour = (Integer.parseInt(devices.get(i).address) - day * 24 * 60) / 60;
                        int minute = Integer.parseInt(devices.get(i).address) - day * 24 * 60 - hour * 60;
                        title += "\n"+getResources().getString(R.string.Extend_Stimulus) + "："+(day > 0 ? day+ getResources().getString(R.string.Extend_day) : "") + (hour > 0 ||day > 0 ? hour  + getResources().getString(R.string.Extend_hour) : "") + minute + getResources().getString(R.string.Extend_minute);
                    }

                    // The address is the selected device's, so only its title shows it.
                    if (AppSettings.getInstance(MonitoringA.this).getSelectedDevice() == devices.get(i).id)
                        title+= "\n"+getResources().getString(R.string.Extend_Address)+"："+currentAddress;
                    // Existing markers are moved and redrawn instead of replaced, so
                    // selectedMarker and the snippet keys stay valid across refreshes.
                    if (markersById.containsKey(key)) {
                        markersById.get(key).setPosition(latLng);
                        markersById.get(key).setIcon(BitmapDescriptorFactory.fromView(infoWindow));
                        markersById.get(key).setTitle(title);
                    } else {
                        MarkerOptions newMarker = new MarkerOptions();
                        newMarker.position(latLng);
                        newMarker.title(title);
                        // Horizontal anchor is half the icon width as a fraction of the whole view
                        // width. For example, a 40 px icon in a 200 px view gives 0.1. The freshly
                        // inflated view is measured first, as it has no width before.
                        infoWindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        float anchor=(float)(((float)drawable.getIntrinsicWidth()/2.0)/infoWindow.getMeasuredWidth());
                        newMarker.anchor(anchor, 0.5f);
                        newMarker.icon(BitmapDescriptorFactory.fromView(infoWindow));
                        // Shifts the info window by half the icon width minus half the view width.
                        // For example, a 40 px icon in a 200 px view gives 20 − 100 = −80, which
                        // moves it left over the icon.
                        newMarker.setInfoWindowOffset((drawable.getIntrinsicWidth()/2) - (infoWindow.getMeasuredWidth()/2),0);
                        Marker marker = map.addMarker(newMarker);
                        // fillInfoWindow and onMarkerClick find the device through this snippet
                        // key.
                        marker.setSnippet(key);//设置ID
                        markersById.put(key, marker);

                    }

                    // Showing the window again makes an open window pick up the updated title.
                    if(selectedMarker!=null)
                        selectedMarker.showInfoWindow();
                }

                if(firstLoad){
                    firstLoad=false;
                    zoomToFit();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    @Override
    public void onResponse(String tag, int msgType, String response) {
        if (msgType == 0) {
            try {

                JSONObject result = new JSONObject(response);

                // The reply is read into a new list, which replaces devices only once every record
                // has been read. A JSONException part way keeps the previous list and markers.
                List<LocationRecord> records = new LinkedList<>();

                JSONArray arrDevices = result.getJSONArray("devices");

                int len = arrDevices.length();

                for (int i = 0; i < len; i++) {
                    JSONObject item = arrDevices.getJSONObject(i);

                    LocationRecord record = new LocationRecord();
                    record.id = item.getInt("id");
                    record.name = item.getString("name");
                    // The fields are filled from the reply keys shown here, whatever their names
                    // suggest: imei from positionTime, location from serverTime, time from course,
                    // battery from isGPS, address from stm and signal from battery.
                    record.imei = item.getString("positionTime");
                    record.location = item.getString("serverTime");
                    record.longitude = Double.parseDouble(item.getString("lng"));
                    record.latitude = Double.parseDouble(item.getString("lat"));
                    record.time = item.getString("course");
                    record.speed = Double.parseDouble(item.getString("speed"));
                    record.battery = item.getInt("isGPS");
                    record.valid = (item.getInt("isStop") == 1);
                    record.address = item.getString("stm");
                    record.signal = item.getInt("battery");
                    record.alarmType="";
                    // A status such as "3-1" keeps only the part before the first dash, giving 3;
                    // a status without a dash is read whole as an int.
                    if(item.getString("status").indexOf("-")>=0){
                        record.direction = Integer.parseInt((item.getString("status").split("-"))[0]);
                    }else
                        record.direction = item.getInt("status");

                    records.add(record);
                }
                devices.clear();
                devices.addAll(records);
                devicesHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == 1) {
            // An empty reply hides the address line and leaves currentAddress as it was.
            if (response.length() > 0) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + response);
                currentAddress = response;
                // Re-runs the marker update so the selected device's title carries the new address.
                devicesHandler.sendEmptyMessage(0);
            } else {
                addressText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.interval(2000);
            locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            map.setMyLocationStyle(locationStyle);
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCenter:
                // Animates to the phone's fix at zoom 16, bearing 0 and tilt 30 over 1000 ms, only
                // if a fix exists. The selection is cleared either way.
                if (myLocation != null) {
                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(myLocation, 16, 0, 30)), 1000, null);
                }

                currentIndex = -1;

                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }

                break;
            case R.id.btnFit:

                currentIndex = -1;

                if (selectedMarker != null) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }

                zoomToFit();
                break;
            case R.id.btnPreviousDevice:
                if (devices.size() <= 0) {
                    return;
                }

                // The pre-increment wraps around. With 3 devices, -1 becomes 0 and 2 becomes 0
                // again. After a marker tap the index equals the list size, so the next press also
                // starts at the first device.
                currentIndex = ++currentIndex >= devices.size() ? 0 : currentIndex;
                showDevice(String.valueOf(devices.get(currentIndex).id));

                if (selectedLocation != null) {
                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(selectedLocation, 16, 0, 30)), 1000, null);
                }
                // Looks up the marker by the same id key that devicesHandler stored.
                selectedMarker = markersById.get(String.valueOf((devices.get(currentIndex).id)));
                selectedMarker.showInfoWindow();

                break;
            case R.id.btnRefresh:
                needRequest = true;
                showAddress = true;
                // With countdown at 1, the immediate tick drops it to 0, fetches now and resets it
                // to 10. needRequest is true for that fetch.
                countdown = 1;
                refreshHandler.sendEmptyMessage(0);
                break;
            case R.id.closeButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView; Android rejects the request
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The collections are created before initMap so that map callbacks and handlers find them
        // ready.
        devices = new LinkedList();
        devicesById = new HashMap();
        markersById = new HashMap();

        setContentView(R.layout.activity_monitoring_a);

        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        findViewById(R.id.btnFit).setOnClickListener(this);
        findViewById(R.id.btnCenter).setOnClickListener(this);
        findViewById(R.id.btnPreviousDevice).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.countdownText);
        infoPanel = (LinearLayout) findViewById(R.id.infoLayout);
        infoPanel.setVisibility(View.GONE);
        addressText = (TextView) findViewById(R.id.marker_address);
        addressText.setText("");
        // The selected device's title shows this placeholder until a lookup returns.
        currentAddress = getResources().getString(R.string.Dialog_Gather_Address);

        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        // mapView.onCreate must run before initMap calls getMap.
        initMap();

        ((CheckBox) findViewById(R.id.btnChangeMapType)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox state to switch between satellite and normal map tiles.
                if (((CheckBox) findViewById(R.id.btnChangeMapType)).isChecked()) {
                    map.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                } else {
                    map.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        // The map view is destroyed after the activity's own teardown.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Hides the window and the info panel and resets currentIndex, so the next cycle press
        // starts at the first device. selectedMarker is kept.
        currentIndex = -1;
        marker.hideInfoWindow();
        infoPanel.setVisibility(View.GONE);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 is forwarded to the map and stored.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // 显示系统小蓝点
                locationChangedListener.onLocationChanged(aMapLocation);
                // The first fix fits the camera to the phone and all markers; later fixes only
                // update myLocation.
                if (myLocation == null) {
                    myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    zoomToFit();
                }
                myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Setting the index to the list size makes the next btnPreviousDevice press wrap to the
        // first device. Returning false leaves the map's default marker handling in place.
        currentIndex = devices.size();
        showDevice(marker.getSnippet());
        selectedMarker = marker;
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the window but keeps selectedMarker, so the next marker pass shows the window
        // again.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }

    }

    @Override
    protected void onPause() {
        // Location display and updates stop before the map pauses. Interrupting the thread ends
        // its sleep loop, so refresh ticks stop until the next resume.
        map.setMyLocationEnabled(false);
        mapView.onPause();
        deactivate();
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
        // Clearing the style makes activate apply it again when location is re-enabled. countdown
        // is set to 1 so that the first tick fetches at once.
        locationStyle = null;
        map.setMyLocationEnabled(true);
        countdown = 1;
        refreshHandler.sendEmptyMessage(0);
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loops until onPause interrupts it: the interrupt makes sleep throw
                    // InterruptedException, which exits the loop.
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

        super.onResume();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);

    }

   
}
