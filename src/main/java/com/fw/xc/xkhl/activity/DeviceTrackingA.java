/*
 * Shows one selected tracking device on an AMap map beside the phone's own position, polls a
 * server for the device's position and status on a countdown, and offers a drawer menu of actions
 * that depend on the device model. onResume reads the selected device from AppSettings, resets map
 * state when it has changed, rebuilds the menu and starts a thread that posts a tick to
 * tickHandler each second. When the countdown runs out, GetTracking and GetDeviceStatus requests
 * go out, and onResponse dispatches their replies by request code. A tracking reply fills
 * deviceStatus and posts updateHandler, which redraws the marker, route line and distance hint,
 * while updateAddress looks up an address through the server or the platform Geocoder. The phone's
 * position comes from an AMapLocationClient started in activate and stopped in deactivate, and
 * fields such as deviceLatLng, currentLatLng, deviceStatus, deviceModel and addressString carry
 * state between these paths.
 */
package com.fw.xc.xkhl.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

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
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.fw.gps.model.Device;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.DirectionIcons;
import com.fw.xc.xkhl.R;
import com.fw.xc.xkhl.service.Alert;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the class for API 23 so checkSelfPermission and requestPermissions compile;
 * requestLocationPermission checks the SDK level before calling them at runtime.
 */
@TargetApi(23)
public class DeviceTrackingA extends BaseFragmentActivity implements
        ApiRequest.ResponseListener, View.OnClickListener, LocationSource, AMapLocationListener
{
    /**
     * Device id sent with GetTracking; reloaded from AppSettings on every onResume and 0 before
     * the first resume.
     */
    private int trackedDeviceId = 0;
    /**
     * Seconds between tracking polls; the countdown restarts from this value after each poll.
     */
    private int refreshSeconds = 10;
    /**
     * Lowered by one on each tick; at zero or below, tracking and status are requested. Setting it
     * to 1, as onResume and the refresh button do, makes the next tick poll at once.
     */
    private int countdown = refreshSeconds;
    private DrawerLayout drawerLayout;
    private RelativeLayout menuPanel;
    /**
     * Panel that the menu button toggles; it is set to menuPanel in onCreate and not reassigned to
     * anything else, so the btn_menu check passes.
     */
    private View openPanel;
    /**
     * Whether the menu drawer is open; updated both by the menu button and by DrawerStateListener
     * so the two stay in step.
     */
    private boolean panelOpen = false;
    /**
     * Set by DrawerStateListener whenever a drawer opens or closes.
     */
    private boolean panelClosed = true;
    private TextView timeText;
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private MyLocationStyle locationStyle;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Phone position from the last successful location fix; null until the first fix arrives.
     */
    private LatLng currentLatLng;
    /**
     * Device position built by updateHandler from deviceStatus; cleared in onResume when the
     * selected device changes.
     */
    private LatLng deviceLatLng;
    /**
     * The straight line joining device and phone; drawRouteLine removes it before drawing a new
     * one, so only one exists at a time.
     */
    private Polyline trackLine;
    /**
     * The single device marker: created on the first update, then moved, re-iconed and re-titled;
     * removed when the selected device changes.
     */
    private Marker deviceMarker;
    /**
     * Inflated afresh on each update and rendered to a bitmap that becomes the marker icon.
     */
    private View infoWindowView;
    /**
     * Last parsed GetTracking reply. Its fields carry data other than their names: signal holds
     * the battery percentage, imei holds positionTime, location holds serverTime, time holds
     * course, direction holds the status code, battery holds isGPS, state holds batdj, gpsSignal
     * holds zfj, valid holds isStop and address holds stm.
     */
    private LocationRecord deviceStatus;
    /**
     * Numeric model of the selected device, looked up in onResume; it decides the menu rows, which
     * buttons are visible and which command strings are sent.
     */
    private int deviceModel;
    
    /**
     * True after a device change until the first tracking reply is handled; makes that update
     * animate to the device and open its info window.
     */
    boolean firstFit = true;
    private TextView addressText;
    /**
     * Details from GetDeviceDetail; null until that reply arrives and again after a device change,
     * so some actions test it for null before use.
     */
    Device device;
    
    /**
     * Ticker thread started in each onResume and interrupted in onPause.
     */
    private Thread refreshThread = null;
    private TextView warningText;
    /**
     * These view and button references are reassigned from the info window layout each time
     * DeviceInfoWindowAdapter fills it.
     */
    private TextView nameText = null;
    private ImageView batteryIcon = null;
    private TextView batteryPercentText = null;
    Button navButton;
    Button audioButton;
    Button historyButton;
    Button settingsButton;
    /**
     * Address text shown in the marker snippet; initMap sets it to the "getting address" string,
     * and server or Geocoder replies replace it.
     */
    private String addressString = "";
    
    /**
     * REQUEST_TRACKING and REQUEST_ADDRESS are the codes matched in onResponse for tracking and
     * address replies.
     */
    public final int REQUEST_TRACKING = 0;
    public final int REQUEST_ADDRESS = 1;
    public final int REQUEST_SET_INFO = 2;
    public final int REQUEST_OTHER = 3;
    
    /**
     * One drawer row. Type 0 (the default) is an icon row using iconRes and titleRes, 1 a divider,
     * 2 a thin line and 3 the logout button layout; MenuAdapter picks the layout from the type,
     * and a tap runs action when it is set.
     */
    class MenuItem
    {
        public int type;
        int iconRes;
        int titleRes;
        MenuAction action;
    }
    
    /**
     * Callback run when its drawer row is tapped.
     */
    interface MenuAction
    {
        void perform();
    }
    
    /**
     * Holds the icon and title views of an icon row while getView fills them; it is not kept on
     * the view.
     */
    class MenuItemHolder
    {
        ImageView icon;
        TextView title;
    }
    
    /**
     * Backing list for MenuAdapter; rebuilt by buildMenuItems whenever the selected device
     * changes.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuAdapter menuAdapter;
    private ListView menuListView;
    /**
     * Device the screen last loaded; onResume compares it with the AppSettings selection to detect
     * a change. It starts at 0, so the first resume loads the device unless the selected id is
     * also 0.
     */
    int currentDeviceId;
    private int permissionRequestCode = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_device);
        
        // 功能分类菜单
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_main);
        // menuPanel and openPanel both refer to the drawer panel, which the btn_menu handler
        // relies on.
        openPanel = menuPanel = (RelativeLayout)findViewById(R.id.panel_menu);
                
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The listener keeps panelOpen in step however the drawer opens or closes.
        drawerLayout.setDrawerListener(new DrawerStateListener());
        //禁止菜单滑动控制
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
        // 定位到自己的位置
        findViewById(R.id.btn_track_me).setOnClickListener(this);
        // 定位到地图上所有设备
        findViewById(R.id.btn_track_all).setOnClickListener(this);
        // 定位到选择的设备位置
        findViewById(R.id.btn_track_selected).setOnClickListener(this);
        // Opens the command confirmation through commandHandler; onResume shows this button only
        // for some models.
        findViewById(R.id.btn_monitor).setOnClickListener(this);
        // 全景
        findViewById(R.id.btn_pano).setOnClickListener(this);
        // 展开功能列表
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_list).setOnClickListener(this);
        // 发送唤醒命令
        findViewById(R.id.btn_wakeup).setOnClickListener(this);
        // 刷新追踪
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        // 跳转到导航
        findViewById(R.id.btn_nav_pano).setOnClickListener(this);
        
        // Header that shows the selected device name, then the address; the placeholder text stays
        // until an address arrives.
        addressText = (TextView)findViewById(R.id.txt_device_real_time);
        addressText.setText(
                AppSettings.getInstance(this).getSelectedDeviceName() + ":" + 
                getResources().getString(R.string.text_getting_address)
                );
        timeText = (TextView)findViewById(R.id.txt_time);
        // No position is known yet, so this hides the bottom distance panel.
        updateDistanceHint();
        
        // 选择地图类型
        CheckBox cb = (CheckBox)findViewById(R.id.check_map_type);
        // The map is switched between satellite and normal view; aMap is set by initMap later in
        // onCreate, before any tap can reach this listener.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// 选中时显示卫星地图
            	if (((CheckBox)findViewById(R.id.check_map_type)).isChecked()) {
            		aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            	} else {
            		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            	}
            }
        });
        
        // 地图
        mapView = (MapView)findViewById(R.id.txt_map);
        // MapView needs the activity's lifecycle calls forwarded; onCreate must reach it before
        // initMap calls getMap, and the other callbacks are forwarded further down.
        mapView.onCreate(savedInstanceState);
        initMap();
        
        //功能列表菜单
        menuListView = (ListView)findViewById(R.id.list_menu);
        menuAdapter = new MenuAdapter(this);
        menuListView.setAdapter(menuAdapter);
        // The clicked position indexes menuItems directly; divider and line rows have no action,
        // so tapping them does nothing.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapters, View v, int pos, long id) {
                if (menuItems.get(pos).action != null)
                    menuItems.get(pos).action.perform();
            }
        });
        
        warningText = (TextView)findViewById(R.id.text_warning);
        
        // Starts the Alert service with an intent bound to this app's package each time the
        // activity is created.
        Intent intent = new Intent(this, Alert.class);
        intent.setPackage(getPackageName());
        startService(intent);
        
        // Asks for location permission; the location client is started by activate whatever the
        // outcome.
        requestLocationPermission();
        
        TextView servicetext = (TextView)findViewById(R.id.text_service_end);
        // The service-end notice is shown only when the lowercased default locale contains "zh";
        // LinkMovementMethod makes links in the HTML text tappable, and the text turns blue if the
        // HTML carries a colour span.
        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            servicetext.setMovementMethod(LinkMovementMethod.getInstance());
            
            Spanned servicespa = Html.fromHtml(getResources().getString(R.string.text_service_end));
            if(servicespa.getSpans(0, servicespa.length(), ForegroundColorSpan.class).length > 0) {
                servicetext.setTextColor(Color.BLUE);
            }
            servicetext.setText(servicespa);
        }
        else {
            servicetext.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the drawer rows for the current deviceModel, so deviceModel must be set first, as
     * onResume does. Order: a settings row that depends on the model, geo zone, an optional audio
     * row, messages, device info, optional control and factory-reset rows, a divider, my devices
     * for login type 0 only, recharge, alarms, password, a divider and logout. Most icon rows are
     * followed by a type 2 line.
     */
    private void buildMenuItems() {
        // Cleared first so that repeated calls after device changes do not pile up rows.
        menuItems.clear();
        if ((deviceModel == 700) || (deviceModel == 150) 
                || (deviceModel == 151) || (deviceModel == 166) 
                || (deviceModel == 75) || (deviceModel == 76)) {
            MenuItem menuItem1 = new MenuItem();
            menuItem1.iconRes = R.drawable.ic_panel_item_settings;
            menuItem1.titleRes = R.string.text_settings;
            // Opens Setting2 with the type "alarm_shock" and no device extra.
            menuItem1.action = new MenuAction() { public void perform() {
                Intent intent = new Intent();
                intent.setClass(DeviceTrackingA.this, Setting2.class);
                intent.putExtra("type", "alarm_shock");
                startActivity(intent);
            }};
            
            menuItems.add(menuItem1);
            
            menuItem1 = new MenuItem();
            menuItem1.type = 2;
            menuItems.add(menuItem1);
        }
        else if ((deviceModel == 127) || (deviceModel == 140) || (deviceModel == 20) || (deviceModel == 12) 
                || (deviceModel == 172) || (deviceModel == 260)) {
            // 这些型号没有设置项
        }
        else {
            MenuItem menuItem1 = new MenuItem();
            menuItem1.iconRes = R.drawable.ic_panel_item_settings;
            menuItem1.titleRes = R.string.text_settings;
            menuItem1.action = new MenuAction() { public void perform() {
                // device arrives asynchronously from GetDeviceDetail; until then tapping this row
                // does nothing.
                if (device != null) {
                    // Marks the shared Device object with sendtype 1 before handing it to Setting.
                    device.sendtype = 1;
                    Intent intent = new Intent(DeviceTrackingA.this, Setting.class);
                    intent.putExtra("type",2);
                    intent.putExtra("device",device);
                    startActivity(intent);
                }
            }};
            menuItems.add(menuItem1);

            menuItem1 = new MenuItem();
            menuItem1.type = 2;
            menuItems.add(menuItem1);
        }
        
        MenuItem menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_zone;
        menuItem.titleRes = R.string.text_geo_zone;
        menuItem.action = new MenuAction() {
            public void perform() {
                Intent intent = new Intent(DeviceTrackingA.this, DeviceZone.class);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        menuItem = new MenuItem();
        menuItem.type = 2;
        menuItems.add(menuItem);
        
        if (deviceModel == 164 || deviceModel == 21 || deviceModel == 63 || deviceModel == 72
                || deviceModel == 124 || deviceModel == 130 || deviceModel == 125 || deviceModel == 129
                || deviceModel == 92 || deviceModel == 166) {
            // 录音/话筒
            menuItem = new MenuItem();
            menuItem.iconRes = R.drawable.ic_panel_item_mic;
            menuItem.titleRes = R.string.hint_record_mic;
            menuItem.action = new MenuAction() {
                public void perform() {
                    Intent intent = new Intent(DeviceTrackingA.this, Audio.class);
                    // device is passed as it stands, which is null before GetDeviceDetail has
                    // replied.
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            };
            menuItems.add(menuItem);
            
            menuItem = new MenuItem();
            menuItem.type = 2;
            menuItems.add(menuItem);
        }
        
        // 信息订阅
        menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_message;
        menuItem.titleRes = R.string.text_sub_message;
        menuItem.action = new MenuAction() {
            public void perform() {
                Intent intent = new Intent(DeviceTrackingA.this, DeviceMessage.class);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        menuItem = new MenuItem();
        menuItem.type = 2;
        menuItems.add(menuItem);
        
        
        // 设备信息
        menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_info;
        menuItem.titleRes = R.string.text_device_info;
        menuItem.action = new MenuAction() {
            public void perform() {
                Intent intent = new Intent(DeviceTrackingA.this, DeviceInfo.class);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        
        menuItem = new MenuItem();
        menuItem.type = 2;
        menuItems.add(menuItem);
        
        // The control row and the factory-reset row each add their own line first; for these
        // models that puts two lines in a row after device info.
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
            menuItem = new MenuItem();
            menuItem.type = 2;
            menuItems.add(menuItem);
            // 远程控制
            menuItem = new MenuItem();
            menuItem.iconRes = R.drawable.ic_panel_item_control;
            menuItem.titleRes = R.string.text_control_tracker;
            menuItem.action = new MenuAction() {
                public void perform() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingA.this);  
                    builder.setTitle(R.string.text_control_tracker).setMessage(R.string.confirm_command).setNegativeButton(
                            getString(R.string.text_no), null)
                      .setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              // The outer check admits 700, 150, 151 and 260, so 150, 151 and 260
                              // get RESET and model 700 gets K5CONTROL with parameter "02".
                              if (deviceModel == 150 || deviceModel == 151 
                                      || deviceModel == 260) {
                                  sendCommand("RESET", "");
                              }
                              else {
                                  sendCommand("K5CONTROL", "02");
                              }
                          }  
                      });
                    
                    builder.create();
                    builder.show();  
                }
            };
            menuItems.add(menuItem);
        }
        
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 260) { // 恢复出厂设置
            menuItem = new MenuItem();
            menuItem.type = 2;
            menuItems.add(menuItem);
            
            menuItem = new MenuItem();
            menuItem.iconRes = R.drawable.ic_panel_item_refresh;
            menuItem.titleRes = R.string.text_reset_factory;
            menuItem.action = new MenuAction() {
                public void perform() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingA.this);  
                    builder.setTitle(R.string.text_reset_factory).setMessage(R.string.confirm_command).setNegativeButton(
                            getString(R.string.text_no), null)
                      .setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) { 
                              // As with the control row: FACTORY for 150, 151 and 260, and
                              // K5CONTROL with "03" for model 700.
                              if (deviceModel == 150 || deviceModel == 151 
                                      || deviceModel == 260) {
                                  sendCommand("FACTORY", "");
                              }
                              else {
                                  sendCommand("K5CONTROL", "03");
                              }
                          }  
                      });
                    
                    builder.create();
                    builder.show();  
                }
            };
            menuItems.add(menuItem);
        }
        
        // 分割栏
        menuItem = new MenuItem();
        menuItem.type = 1;
        menuItems.add(menuItem);
        
        // 终端监控
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            menuItem = new MenuItem();
            menuItem.iconRes = R.drawable.ic_panel_item_device_monitor;
            menuItem.titleRes = R.string.text_my_device;
            menuItem.action = new MenuAction() {
                public void perform() {
                    Intent intent = new Intent(DeviceTrackingA.this, MonitoringA.class);
                    startActivity(intent);
                }
            };
            menuItems.add(menuItem);
            
            menuItem = new MenuItem();
            menuItem.type = 2;
            menuItems.add(menuItem);
        }
        
        // 续费
        menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_recharge;
        menuItem.titleRes = R.string.text_device_recharge;
        menuItem.action = new MenuAction() {
            public void perform() {
                Intent intent = new Intent(DeviceTrackingA.this, Recharge.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        menuItem = new MenuItem();
        menuItem.type = 2;
        menuItems.add(menuItem);
        
        // 闹钟
        menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_alarms;
        menuItem.titleRes = R.string.text_alarms;
        menuItem.action = new MenuAction() {
            public void perform() {
                // 进入设置闹钟页
                Intent intent = new Intent(DeviceTrackingA.this, AlarmSet.class);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        menuItem = new MenuItem();
        menuItem.type = 2;
        menuItems.add(menuItem);
        
        // 修改密码
        menuItem = new MenuItem();
        menuItem.iconRes = R.drawable.ic_panel_item_password;
        menuItem.titleRes = R.string.text_change_password;
        menuItem.action = new MenuAction() {
            public void perform() {
                Intent intent = new Intent(DeviceTrackingA.this, Password.class);
                startActivity(intent);
            }
        };
        menuItems.add(menuItem);
        
        // Divider
        menuItem = new MenuItem();
        menuItem.type = 1;
        menuItems.add(menuItem);
        
        // 注销
        menuItem = new MenuItem();
        // Type 3 renders the logout button layout; its action asks for confirmation before
        // Application logs the user out.
        menuItem.type = 3;
        menuItem.action = new MenuAction() {
            public void perform() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingA.this);  
                builder.setMessage(R.string.confirm_logout);  
                builder.setTitle(R.string.logout);
                builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        Application.getInstance().logout();
                    }  
                });
                builder.setNegativeButton(R.string.text_no, null);
                builder.create().show();   
            }
        };
        menuItems.add(menuItem);
        
        // Tells the ListView that the rows changed so it redraws the drawer.
        menuAdapter.notifyDataSetChanged();
    }
    
    private void initMap() {
        // The setup runs only once; setLocationSource(this) makes AMap call activate and
        // deactivate, and setMyLocationEnabled(true) triggers activate.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
            aMap.getUiSettings().setZoomControlsEnabled(true);
            aMap.setMyLocationEnabled(true);
            
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker)
                {
                    if (marker != null) {
                        marker.showInfoWindow();
                    }
                    
                    // Returning true marks the marker click as handled after the info window is
                    // shown here.
                    return true;
                }
            });
            
            // The device info window's view comes from DeviceInfoWindowAdapter, which reads
            // deviceStatus.
            aMap.setInfoWindowAdapter(new DeviceInfoWindowAdapter());
            
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                // Tapping empty map hides the device info window.
                public void onMapClick(LatLng p) {
                    if (deviceMarker != null) {
                        deviceMarker.hideInfoWindow();
                    }
                }
            });
        }
        
        // Resets the address placeholder on every call, even when the map was already set up.
        addressString = getResources().getString(R.string.text_getting_address);
    }
    
    private void requestLocationPermission() {
        // Before API 23 location permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        
        if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
                || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are requested together if either one is missing.
            requestPermissions(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION }, permissionRequestCode);
        }
    }
    
    private void openNavigation() {
        // Without a device position there is nothing to navigate to.
        if (deviceLatLng == null) {
            return;
        }
        
        try {
            // Builds a geo URI such as "geo:22.5,114.0" from the device position and lets any
            // installed map app handle it; with no such app ActivityNotFoundException is logged
            // and nothing else happens.
            Uri mUri = Uri.parse("geo:" + deviceLatLng.latitude + "," + deviceLatLng.longitude);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } 
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set from the isGJ value of GetDeviceSetInfo; 0 until that reply arrives.
     */
    private int gjFlag;
    /**
     * Sends command cmd for the selected device through SendCommandByAPP with request code 101 and
     * a progress indicator; onResponse turns the result code into a toast.
     */
    private void sendCommand(String cmd, String params) {
        // For model 76 no command is sent while gjFlag is 1; a toast is shown instead.
        if (deviceModel == 76) {
            if (gjFlag == 1) {
                Toast.makeText(this, R.string.text_tracking_disabled, Toast.LENGTH_LONG).show();
                return;
            }
        }
        
        // Remembered so the -5 reply can be told apart for K5WAKE.
        commandType = cmd;
        ApiRequest request = new ApiRequest(this, 101, true, "SendCommandByAPP");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // SN is sent empty; the device is identified by DeviceID.
        map.put("SN", "");
        map.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        map.put("CommandType", cmd); // 指令内容
        map.put("Model", String.valueOf(deviceModel));
        map.put("Paramter", params);// 指令参数 非必填项
        request.setResponseListener(this);
        request.execute(map);
    }
    
    String commandType;
    /**
     * Posted from the monitor button; asks for confirmation, then sends a model-specific command:
     * CR for 159, 150, 151 and 260, K5DW for 700 and 701, and S71DM for all others.
     */
    Handler commandHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingA.this);  
                builder.setMessage(R.string.confirm_command).setNegativeButton(
                        getString(R.string.text_no), null)
                  .setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {  
                      public void onClick(DialogInterface dialog, int which) {  
                          if (deviceModel == 159 || deviceModel == 150 
                                  || deviceModel == 151 || deviceModel == 260) {
                              sendCommand("CR", "");
                          }
                          else if (deviceModel == 700 || deviceModel == 701) {
                              sendCommand("K5DW", "");
                          }
                          else {
                              sendCommand("S71DM", "");
                          }
                      }  
                  });
                
                builder.create();
                builder.show();  
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Shows how far the device is from the phone. The panel is hidden when either position is
     * missing or when the phone's latitude or longitude equals 0 or -1. It is also hidden at
     * 3,000,000 m or more. From 1000 m up it shows whole kilometres, truncated, so 2499 m shows
     * "2km".
     */
    private void updateDistanceHint() {
        if (deviceLatLng == null || currentLatLng == null || currentLatLng.latitude == 0 
                || currentLatLng.longitude == 0 || currentLatLng.latitude == -1 
                || currentLatLng.longitude == -1) {
            findViewById(R.id.panel_bottom).setVisibility(View.GONE);
            return;
        }
        
        findViewById(R.id.panel_bottom).setVisibility(View.VISIBLE);
        
        double distance = calculateDistance(
                deviceLatLng.latitude, deviceLatLng.longitude ,
                currentLatLng.latitude, currentLatLng.longitude
                );
        if (distance >= 3000000) {
            findViewById(R.id.panel_bottom).setVisibility(View.GONE);
            return;
        }
        
        // Under 1 km the metre distance is shown when the gpsSignal field is not 1, when the
        // positioning type in the battery field is 0 and the distance is over 500 m, when it is 1,
        // or when it is 2 and over 200 m. Otherwise a "device location" text replaces it: type 2
        // at 150 m with gpsSignal 1 gives that text. deviceStatus is set whenever deviceLatLng is,
        // because updateHandler builds one from the other.
        if (distance < 1000) {
            if (deviceStatus.gpsSignal != 1 || (deviceStatus.battery == 0 && distance > 500) || (deviceStatus.battery == 1) || (deviceStatus.battery == 2 && distance > 200)) {		
            	((TextView)findViewById(R.id.txt_dist)).setText(getResources().getString(R.string.text_distance) + " "
                        + (int) distance + "m");
            } else {
            	findViewById(R.id.panel_bottom).setVisibility(View.VISIBLE);
            	((TextView)findViewById(R.id.txt_dist)).setText(R.string.text_device_location);
            }
        } else {
        	((TextView)findViewById(R.id.txt_dist)).setText(getResources().getString(R.string.text_distance) + " "
                    + (int) (distance / 1000) + "km");
        }
    }
    
    /**
     * Equatorial radius in metres, used as the radius of a spherical Earth.
     */
    private static final double EARTH_RADIUS = 6378137.0;    //赤道半径(单位m)
    
    //计算两点之间地理距离 
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {    
        double radLat1 = lat1 * Math.PI / 180.0;  
        double radLat2 = lat2 * Math.PI / 180.0;    
        double a = radLat1 - radLat2;  
        double b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;    
        // Haversine formula on degrees converted to radians, giving metres. Example: two points
        // one degree of latitude apart on one meridian give a = 0.017453 rad, s =
        // 2·asin(sin(0.0087266)) = 0.017453, and times 6,378,137 that is about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + 
         Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b/2),2)));    
        s = s *EARTH_RADIUS;    
        return s;  
    }
    
    /**
     * Checks run in order. When both positions are known, both are framed with 50 px padding.
     * Otherwise the camera animates to the device if only the phone position is missing, or to the
     * phone if only the device position is missing. The animation uses zoom 16, tilt 0 and bearing 30,
     * over 1000 ms.
     */
    private void fitCameraToMarkers() {
        // With neither position known, no branch runs and the camera stays where it is.
        if ((currentLatLng != null) && (deviceLatLng != null)) {
            LatLngBounds bounds = LatLngBounds.builder()
                    .include(currentLatLng).include(deviceLatLng).build();
            // moveCamera jumps at once, unlike the animated single-position branches.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            
            return;
        }
        else if (deviceLatLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)), 1000, null);
            return;
        }
        else if (currentLatLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)), 1000, null);
            return;
        }
    }
    
    /**
     * Two-digit countdown display, so 9 shows as "09".
     */
    DecimalFormat countFormat = new DecimalFormat("00");
    
    /**
     * Gets one message per second from refreshThread, plus one from the refresh button. With
     * countdown 1 the tick drops it to 0, sends both requests and resets it to 10, so "10" is
     * shown.
     */
    Handler tickHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                
                countdown--;
                if (countdown <= 0) {
                    requestTracking();
                    requestDeviceStatus();
                    countdown = refreshSeconds;
                }
                
                // 秒钟显示
                timeText.setText(countFormat.format(countdown));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * True for the first tracking request after creation and after the refresh button;
     * requestTracking clears it, so later polls show no progress indicator.
     */
    boolean showProgress = true;
    /**
     * When true, updateAddress first resets the header to "getting address"; it is cleared after
     * each lookup and set again by the refresh button.
     */
    boolean fetchAddress = true;
    
    /**
     * Receives the Geocoder result from the worker thread so the header is updated on the main
     * thread, stores the address, then reposts updateHandler so the marker snippet includes it.
     */
    Handler addressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                
                addressText.setText(AppSettings.getInstance(DeviceTrackingA.this).getSelectedDeviceName() + ":" + msg.obj);
                addressString = (String) msg.obj;
                updateHandler.sendEmptyMessage(0);
                
                System.out.println("addressHandler:" + addressString);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private void updateAddress(final double latitude, final double longitude) {
        // Skips coordinates equal to the last ones looked up, so a device that has not moved is
        // looked up once. addressLat and addressLng start at 0.0, so a device reported at exactly
        // 0,0 is never looked up.
        if (addressLat == latitude && addressLng == longitude) {
            return;
        }
        
        addressLat = latitude;
        addressLng = longitude;
        
        if (fetchAddress) {
            addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + 
                    ":" + getResources().getString(R.string.text_getting_address));
        }
        
        // For locales containing "zh" the server resolves the address and the reply comes back as
        // REQUEST_ADDRESS; otherwise the platform Geocoder runs on a new thread, since
        // getFromLocation blocks on network I/O.
        if (Locale.getDefault().toString().contains("zh")) {
            ApiRequest req = new ApiRequest(this, REQUEST_ADDRESS,
                    false,
                    "GetAddressByLatlng"
                    );
            HashMap<String, Object> params = new HashMap<String, Object>();
            
            // 纬度和经度
            params.put("Lat", String.valueOf(latitude));
            params.put("Lng", String.valueOf(longitude));
            
            params.put("MapType", "Google");
            // 语言类型
            params.put("Language", getResources().getConfiguration().locale.getLanguage());
            
            req.setResponseListener(this);
            req.execute(params);
        }
        else {
            new Thread(new Runnable() {
                public void run() {
                    Geocoder geocoder = new Geocoder(DeviceTrackingA.this);
                    try {
                        // Up to five results are asked for, but only the first address line of the
                        // first result is used; an empty result leaves the address unchanged.
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
                        if (addresses != null && addresses.size() > 0) {
                            Message msg = new Message();
                            addressString = addresses.get(0).getAddressLine(0);
                            msg.obj = addresses.get(0).getAddressLine(0);
                            addressHandler.sendMessage(msg);
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        
        // Cleared whichever branch ran, so only the first lookup after a refresh resets the header
        // text.
        fetchAddress = false;
    }
    
    // 请求设备最新位置
    private void requestTracking() {
        // Returns before the map exists; the reply is handled in the REQUEST_TRACKING branch of
        // onResponse.
        if (aMap == null) {
            return;
        }

        ApiRequest req = new ApiRequest(this, REQUEST_TRACKING,
                showProgress,
                "GetTracking"
                );
        HashMap<String, Object> params = new HashMap<String, Object>();
        // DeviceID, 设备ID
        params.put("DeviceID", trackedDeviceId);
        // 设备型号
        params.put("Model", 0);
        // 时区
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // 地图类型
        params.put("MapType", "Google");
        // 语言类型
        params.put("Language", getResources().getConfiguration().locale.getLanguage());
        
        req.setResponseListener(this);
        req.execute(params);
        
        showProgress = false;
    }
    
    /**
     * Request codes for device detail and device status, distinct from 0, 1 and 101 so onResponse
     * can tell the replies apart.
     */
    int deviceInfoRequest = 51;
    int statusRequest = 52;
    
    /**
     * Fetches the selected device's details; the reply builds device and sets the wakeup button's
     * visibility.
     */
    private void requestDeviceDetail() {
        ApiRequest req = new ApiRequest(this, deviceInfoRequest, true,
                "GetDeviceDetail"
                );
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        // 时区
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        
        
        req.setResponseListener(this);
        req.execute(params);
    }
    
    private void requestDeviceSetInfo() {
        // Request code 0 equals REQUEST_TRACKING, but this request has its own listener, so its
        // reply never reaches onResponse. An absent or empty isGJ leaves gjFlag
        // unchanged.
        ApiRequest req = new ApiRequest(this, 0, false,
                "GetDeviceSetInfo"
                );
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        
        req.setResponseListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(String action, int what, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("state") == 0) {
                        if (json.has("isGJ") && json.getString("isGJ").length() > 0) {
                            gjFlag = Integer.parseInt(json.getString("isGJ"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        req.execute(params);
    }
    
    /**
     * Fetches the latest warning for the selected device, filtered by the alarm settings; the
     * reply shows or hides warningText.
     */
    private void requestDeviceStatus() {
        ApiRequest req = new ApiRequest(this, statusRequest, false,
                "GetDeviceStatus"
                );
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        // 时区
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // 报警筛选条件
        params.put("FilterWarn", AppSettings.getInstance(this).getAlarmset());
        // 语言类型
        params.put("Language", getResources().getConfiguration().locale.getLanguage());
        
        req.setResponseListener(this);
        req.execute(params);
    }
    
    /**
     * 监听返回--是否退出程序
     */
    protected void showExitDialog() {
        // Yes dismisses the dialog and exits the whole app through Application; No only dismisses
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage(R.string.confirm_exit);  
        builder.setTitle(R.string.logout);  
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                Application.getInstance().exitApp();
            }  
        });  
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        builder.create().show();  
    }
    
    // 绘制设备与当前位置之间的连线
    public void drawRouteLine() {
        // Needs both positions; called after each phone fix and each device update.
        if ((deviceLatLng == null) || (null == currentLatLng)) {
            return;
        }
        
        if (null != trackLine) {
            trackLine.remove();
        }
        
        // Green line, 5 px wide, drawn from device to phone.
        int COLOR3 = Color.rgb(0, 255, 51); //线条颜色-RGB
        PolylineOptions polylineOptions = (new PolylineOptions())
                .add(deviceLatLng).add(currentLatLng);
        polylineOptions.color(COLOR3).width(5);
        trackLine = aMap.addPolyline(polylineOptions);
    }
    
    /**
     * Coordinates last passed to updateAddress; both start at 0.0.
     */
    double addressLat;
    double addressLng;
    
    public static Bitmap getViewBitmap(View v2)
    {
        // Measuring with UNSPECIFIED lets the detached view take its wrapped content size; it is
        // then laid out at that size so its drawing cache holds the rendered bitmap.
        v2.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v2.layout(0, 0, v2.getMeasuredWidth(), v2.getMeasuredHeight());
        
        v2.buildDrawingCache();
        
        Bitmap bitmap = v2.getDrawingCache();
        
        return bitmap;
    }
    
    /**
     * Rebuilds the marker from deviceStatus; posted after each tracking reply and each address
     * reply, so deviceStatus must already be set. Any exception, such as a non-numeric course, is
     * logged and the previous marker stays.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                
                deviceLatLng = new LatLng(
                        deviceStatus.latitude, deviceStatus.longitude
                        );
                
                // The direction icon is chosen from the course (held in the time field) parsed as
                // an int and from the status code held in the direction field.
                Drawable dirItem = 
                        getResources().getDrawable(DirectionIcons.getDirectionIconForType(Integer.parseInt(deviceStatus.time), deviceStatus.direction));
                
                infoWindowView = getLayoutInflater().inflate(R.layout.window_dev_info, null);
                
                ((ImageView)infoWindowView.findViewById(R.id.img_dir)).setImageDrawable(dirItem);
                
                String status = "";
                // Status codes 0 to 4 map to a label followed by the alarm text; any other code
                // leaves the status empty.
                switch (deviceStatus.direction)
                {
                    case 0:
                        status = getResources().getString(R.string.text_tracking) + " " + deviceStatus.alarmType;
                        break;
                    case 1:
                        status = getResources().getString(R.string.text_stoped) + " " + deviceStatus.alarmType;
                        break;
                    case 2:
                        status = getResources().getString(R.string.text_offline) + " " + deviceStatus.alarmType;
                        break;
                    case 3:
                        status = getResources().getString(R.string.text_inactive) + " " + deviceStatus.alarmType;
                        break;
                    case 4:
                        status = getResources().getString(R.string.alert) + " " + deviceStatus.alarmType;
                        break;
                }
                
                String loca = "";
                // The battery field holds the isGPS positioning type: 0, 1 and 2 get a label, and
                // other values leave it blank.
                switch (deviceStatus.battery) {
                    case 0:
                        loca = getString(R.string.text_gps);
                        break;
                    case 1:
                        loca = "GPS+北斗";
                        break;
                    case 2:
                        loca = "WIFI";
                        break;
                    default:
                        break;
                }
                
                // The snippet lines are joined with newlines and stored as the marker title, which
                // DeviceInfoWindowAdapter copies into the info window.
                String snippet = getResources().getString(R.string.snippet_device) + "："
                        + deviceStatus.imei + "\n";
                snippet += getResources().getString(R.string.snippet_locate) + "："
                        + deviceStatus.location + "\n";
                // For these models the device's own IMEI from GetDeviceDetail is added; while
                // device is null the line is skipped.
                if(device != null && (device.model.equals("150") || device.model.equals("701")
                		|| device.model.equals("90") || device.model.equals("21")
                    	|| device.model.equals("75") || device.model.equals("76"))){
                    snippet += getString(R.string.tracker_sign) + "："
                    		+ device.imei + "\n";
                }
                snippet += getString(R.string.snippet_state) + status + "\n";
                snippet += getString(R.string.snippet_locate_type) + "："
                        + loca + "\n";
                snippet += getString(R.string.text_direction) + ":"
                		+ getString(DirectionIcons.getDirectionName(Integer.parseInt(deviceStatus.time))) + "\n";
                snippet += getString(R.string.text_speed) + ":"
                        + deviceStatus.speed + "Km/h";
                
                // Shown only when isStop was 1 and stm is not empty; stm is split as minutes.
                // Example: 1530 gives 1 day, (1530 − 1440) / 60 = 1 hour and 1530 − 1440 − 60 = 30
                // minutes. Hours appear when they or the days are non-zero, so 1440 gives 1 day 0
                // hours 0 minutes.
                if (deviceStatus.valid && deviceStatus.address != null && deviceStatus.address.length() > 0) {
                    int days = Integer.parseInt(deviceStatus.address) / 1440;
                    int hours = (Integer.parseInt(deviceStatus.address) - days * 24 * 60) / 60;
                    int mins = Integer.parseInt(deviceStatus.address) - days * (24 * 60) - hours * 60;
                    snippet += "\n" + getResources().getString(R.string.text_stoped_time) + "："
                            + (days > 0 ? days + getResources().getString(R.string.text_day) : "")
                            + (hours > 0 || days > 0 ? hours + getResources().getString(R.string.text_hour) : "") + mins + getResources().getString(R.string.text_minute);
                }
                // Falls back to the "no location" text when no address has been stored.
                snippet += "\n" + getResources().getString(R.string.text_address) + "："
                        + (TextUtils.isEmpty(addressString) ? getString(R.string.no_locate) : addressString) + 
                        "\n";
                
                // The rendered info layout, direction icon included, becomes the marker icon.
                Bitmap bmap = getViewBitmap(infoWindowView);
                
                // An existing marker is reused so that only one device marker is ever on the map.
                if (deviceMarker != null) {
                    deviceMarker.setPosition(deviceLatLng);
                    deviceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmap));
                    deviceMarker.setTitle(snippet);
                }
                else {
                    deviceMarker = aMap.addMarker(new MarkerOptions().position(deviceLatLng)
                            .title(snippet)
                            .icon(BitmapDescriptorFactory.fromBitmap(bmap))
                            .anchor((float) ((float) dirItem.getIntrinsicWidth() / 2.0 / (float) bmap.getWidth()), (float)0.5)
                            );
                }
                
                drawRouteLine();
                updateDistanceHint();
                
                if (firstFit && deviceLatLng != null) {
                	aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)), 1000, null);
                }
                
                // Showing the window again after the title changed refreshes its contents; an open
                // window stays open, a closed one stays closed, and the first update opens it.
                if (firstFit || deviceMarker.isInfoWindowShown()) {
                    deviceMarker.showInfoWindow();
                }
                else {
                    deviceMarker.hideInfoWindow();
                }
                
                firstFit = false;
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };

    @Override
    public void onResponse(String action, int requestCode, String data) {
        // State 3001 logs the user out; any other non-zero state frames the camera once if the
        // phone's position is known and leaves the device data as it was.
        if (requestCode == REQUEST_TRACKING) {
            try {
                JSONObject json = new JSONObject(data);
                int state = json.getInt("state");
                if (state != 0) {
                    if (state == 3001) {
                        Application.getInstance().logout();
                        return;
                    }
                    
                    if ((firstFit) && (currentLatLng != null)) {
                        fitCameraToMarkers();
                        firstFit = false;
                    }
                    return;
                }
                
                // A fresh record per reply, so updateHandler never mixes fields from two replies.
                deviceStatus = new LocationRecord();
                deviceStatus.signal = json.getInt("battery");
                deviceStatus.id = AppSettings.getInstance(this).getSelectedDevice();
                deviceStatus.name = AppSettings.getInstance(this).getSelectedDeviceName();
                deviceStatus.imei = json.getString("positionTime");
                deviceStatus.location = json.getString("serverTime");
                deviceStatus.longitude = Double.parseDouble(json.getString("lng"));
                deviceStatus.latitude = Double.parseDouble(json.getString("lat"));
                deviceStatus.time = json.getString("course");
                deviceStatus.speed = Double.parseDouble(json.getString("speed"));
                
                deviceStatus.valid = json.getInt("isStop") == 1;
                // stm is optional; without it address stays null and the stop-time line is left
                // out.
                try {
                	deviceStatus.address = json.getString("stm");
                } catch (Exception e) {
                }
                
                // If isGPS or status cannot be read, neither the redraw nor the address lookup
                // runs for this reply, although deviceStatus has already been replaced.
                try {
                	// 定位方式
                	deviceStatus.battery = json.getInt("isGPS");
                	deviceStatus.alarmType = ""; 
                	// A status like "4-text" splits into code 4 and alarm text "text"; a plain
                	// status is read as a number.
                	if (json.getString("status").indexOf("-") >= 0) {
                		String[] splList = json.getString("status").split("-");
                		deviceStatus.direction = Integer.parseInt(splList[0]);
                		if (splList.length > 1) {
                			deviceStatus.alarmType = splList[1];
                		}
                	} else {
                		deviceStatus.direction = json.getInt("status");
                	}
                	// batdj and zfj are optional; when they are missing the new record keeps its
                	// starting values.
                	if (json.has("batdj")) {
                		deviceStatus.state = json.getInt("batdj");
                	}
                	if (json.has("zfj")) {
                		deviceStatus.gpsSignal = json.getInt("zfj");
                	}
                    // The redraw is posted before the address lookup, so it shows the previous
                    // address until the lookup's reply posts another redraw.
                    updateHandler.sendEmptyMessage(0);
                    
                    // runOnUiThread makes updateAddress change addressText on the main thread,
                    // whichever thread delivers this reply.
                    runOnUiThread(new Runnable(){
                        public void run() {
                            updateAddress(deviceStatus.latitude, deviceStatus.longitude);
                        }
                    });
                    
                    
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == REQUEST_ADDRESS) {
            // An empty reply is ignored and the placeholder stays in the header.
            if (data.length() > 0) {
                addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + 
                        ":" + data);
                
                addressString = data;
                updateHandler.sendEmptyMessage(0);
            }
        }
        else if (requestCode == 101) {
            if (data.equals("-1"))
                Toast.makeText(this, R.string.error_send_command, 3000).show();
            else if (data.equals("-2"))
                Toast.makeText(this, R.string.error_valid_command, 3000).show();
            else if (data.equals("-3"))
                Toast.makeText(this, R.string.error_offine_command, 3000).show();
            else if (data.equals("-4"))
                Toast.makeText(this, R.string.error_no_regist_command, 3000).show();
            else if (data.equals("-5") && commandType.equals("K5WAKE"))
                Toast.makeText(this, R.string.error_no_wake_command, 3000).show();
        }
        else if (requestCode == deviceInfoRequest) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.getInt("state") == 0) {
                    device = new Device();
                    
                    device.model = json.getString("model");
                    // Model code to devicetype: 71 gives 2, 123 gives 4, 114 gives 5, 162 to 164
                    // give 6, 90 gives 7 and anything else gives 1.
                    if(Integer.parseInt(device.model) == 71) {
                    	device.devicetype = 2;
                    }
                    else if(Integer.parseInt(device.model) == 123){
                    	device.devicetype = 4;
                    }
                    else if(Integer.parseInt(device.model) == 114){
                    	device.devicetype = 5;
                    }
                    else if(Integer.parseInt(device.model) == 162 || Integer.parseInt(device.model) == 163 || Integer.parseInt(device.model) == 164){
                    	device.devicetype = 6;
                    }
                    else if(Integer.parseInt(device.model) == 90){
                    	device.devicetype = 7;
                    }
                    else {
                    	device.devicetype = 1;
                    }
                    device.name = json.getString("name");
                    device.model = json.getString("model");
                    device.mobile = json.getString("phone");
                    device.imei = json.getString("sn");
                    device.deviceId = Integer.parseInt(json.getString("id"));
                    // The wakeup button is visible for models 701, 150, 151, 75 and 76 and hidden
                    // for all others.
                    findViewById(R.id.btn_wakeup).setVisibility(device.model.equals("701") ? View.VISIBLE : (device.model.equals("150") 
                    		|| device.model.equals("151") || device.model.equals("75") || device.model.equals("76") ? View.VISIBLE : View.GONE));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestCode == statusRequest){
            try {
            	JSONObject json = new JSONObject(data);
                //请求状态处理
            	if((json.getString("warnTxt") != null)
                		&& (json.getString("warnTxt").length() > 0)){
                	// The warning shows when warnTime is less than 172,800,000 ms (48 × 3600 ×
                	// 1000) before now, and also when it lies in the future. A warnTime that
                	// cannot be parsed gives a difference of 0 and is shown.
                	if (timeDifference("", json.getString("warnTime")) < 172800000) { // 48小时内
                		warningText.setVisibility(View.VISIBLE);
                        warningText.setText(json.getString("warnTime") + " " + json.getString("warnTxt"));
                	} else {
                		warningText.setVisibility(View.GONE);
                	}
                }else{
                	warningText.setVisibility(View.GONE);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        } 
    }
    
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        
        //设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        if (locationStyle == null) {
        	locationStyle = new MyLocationStyle();
        	locationStyle.interval(2000);
        	locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            aMap.setMyLocationStyle(locationStyle);
        }
        
        // The client is created only when absent; deactivate sets it back to null, so the next
        // activate starts a new one.
        if (locationClient == null) {
            //定位回调监听
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            
            locationClient.setLocationListener(this);
            
            //设置高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            
            //启动定位
            locationClient.startLocation();
        }
    }
    
    /**
     * Returns t1 minus t2 in milliseconds, both in "yyyy/MM/dd HH:mm" form, with an empty t1
     * meaning now: two hours after t2 gives 7,200,000. A parse failure returns 0.
     */
    public long timeDifference(String t1, String t2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date d1 = null;
        Date d2 = null;
        long diff = 0;
        try {
            if (!TextUtils.isEmpty(t1)) {
                d1 = format.parse(t1);
            } else {
                d1 = new Date();
            }
            d2 = format.parse(t2);
            //毫秒ms
            diff = d1.getTime() - d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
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
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationChangedListener != null && amapLocation != null) {
            // Only successful fixes (error code 0) are used; each is forwarded to AMap to draw the
            // phone's dot, then the line and distance hint are redrawn from the new position.
            if (amapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(amapLocation);
                
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                drawRouteLine();
                updateDistanceHint();
            }
        }
    }

    // 点击按钮
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_refresh:
                // Forces a poll now: countdown 1 plus an immediate tick sends both requests with a
                // progress indicator and resets the address header.
                showProgress = true;
                fetchAddress = true;
                countdown = 1;
                tickHandler.sendEmptyMessage(0);
                break;
            case R.id.btn_wakeup: {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingA.this);  
                // Models 150 and 151 get the generic confirmation and the others a wake-up wait
                // message. The command sent is CR for 150, 151 and 260, N1SMSWAKE for 75 and 76,
                // and K5WAKE otherwise; sendCommand may still block model 76.
                builder.setMessage(deviceModel == 150 || deviceModel == 151 ? 
                		R.string.confirm_command : R.string.snippet_wait_wake).setNegativeButton(
                        getString(R.string.text_no), null)
                  .setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {  
                      public void onClick(DialogInterface dialog, int which) {  
                          if (deviceModel == 150 || deviceModel == 151 
                          		|| deviceModel == 260) {
                              sendCommand("CR", "");
                          }else {
                        	  if(deviceModel == 75 || deviceModel == 76){
                        		  sendCommand("N1SMSWAKE", "");
                        	  } else {
	                              sendCommand("K5WAKE", "");
                        	  }
                          }
                      }  
                  });
                
                builder.create();
                builder.show();
            }
            break;
            case R.id.btn_nav_pano: {
                openNavigation();
            }
            break;
            case R.id.btn_pano: {
                Intent intent = new Intent(DeviceTrackingA.this, PanoView.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_monitor: {
                // The handler shows a confirmation before any command goes out.
                commandHandler.sendEmptyMessage(0);
            }
            
            break;
            case R.id.btn_track_me: {
                if (currentLatLng != null) {
                	aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)), 1000, null);
                }
            }
            break;
            case R.id.btn_track_all: {
                fitCameraToMarkers();
            }
            break;
            case R.id.btn_track_selected: {
                if (deviceLatLng != null) {
                	aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)), 1000, null);
                }
            }
            break;
            case R.id.btn_menu: {
                // The drawer is locked closed in onCreate, so this button opens it in code;
                // panelOpen decides whether this tap opens or closes it.
                if (openPanel == menuPanel) {
                    if (!panelOpen) {
                        drawerLayout.openDrawer(menuPanel);
                        panelOpen = true;
                        openPanel = menuPanel;
                    }
                    else {
                        drawerLayout.closeDrawer(menuPanel);
                        panelOpen = false;
                    }
                }
            }
            
            break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the exit dialog; repeats from a held key are ignored.
        // Back returns true, so it never reaches the default handling; other keys do.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (refreshThread != null) {
            // Interrupting breaks the ticker's sleep, and its InterruptedException handler ends
            // the loop.
            refreshThread.interrupt();
        }
        // Turning off my-location and calling deactivate stop location updates while the screen is
        // not visible.
        aMap.setMyLocationEnabled(false);
        mapView.onPause();
        deactivate();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map resumes drawing, matching the other lifecycle calls forwarded to
        // MapView.
        mapView.onResume();
        trackedDeviceId = AppSettings.getInstance(this).getSelectedDevice();
        // The first tick after resuming polls at once.
        countdown = 1;
        // Cleared so activate applies the location style again.
        locationStyle = null;
        if (aMap != null) {
            // Enabling my-location again makes AMap call activate, which creates a new location
            // client after onPause destroyed the old one.
            aMap.setMyLocationEnabled(true);
        }
        
        // On a device change the old marker, line and details are dropped, details are fetched
        // again, the model is looked up and the menu is rebuilt; on the same device the marker
        // stays and firstFit is not reset.
        if (currentDeviceId != AppSettings.getInstance(this).getSelectedDevice()) {
            currentDeviceId = AppSettings.getInstance(this).getSelectedDevice();
            firstFit = true;
            if (trackLine != null) {
                trackLine.remove();
                trackLine = null;
            }
            if (deviceMarker != null) {
                deviceMarker.remove();
                deviceMarker = null;
            }
            deviceLatLng = null;
            device = null;
            requestDeviceDetail();
            
            if (AppSettings.getInstance(this).getLoginType() == 0) {
                // For login type 0 the model comes from the cached device list by id; with no
                // matching entry deviceModel keeps its earlier value.
                for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
                    try {
                        JSONObject jsonObject = Application.getDeviceListJson().getJSONObject(i);
                        if (AppSettings.getInstance(this).getSelectedDevice() == jsonObject.getInt("id")) {
                            deviceModel = jsonObject.getInt("model");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                deviceModel = AppSettings.getInstance(this).getSelectedDeviceModel();
            }
            buildMenuItems();
        }
        
        // 每秒刷新倒计时
        refreshThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        tickHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
        refreshThread.start();
        
        // The monitor button is visible only for models 67, 69, 159 and 260.
        if (deviceModel == 67 || deviceModel == 69 || deviceModel == 159 || deviceModel == 260) {
            findViewById(R.id.btn_monitor).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.btn_monitor).setVisibility(View.GONE);
        }
        
        // The navigation button is visible only for models 75 and 76.
        if (deviceModel == 75 || deviceModel == 76) {
            findViewById(R.id.btn_nav_pano).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.btn_nav_pano).setVisibility(View.GONE);
        }
        
        // Fetches isGJ into gjFlag, which sendCommand checks for model 76.
        requestDeviceSetInfo();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, so the bundle is passed on to it as well.
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets MapView free its map resources when the activity ends.
        mapView.onDestroy();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                    String[] permissions, int[] grantResults) {
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            }
        }
    }
    
    /**
     * Keeps panelOpen and panelClosed matching the drawer's actual state when it opens or closes
     * by any means.
     */
    private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
        
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        	
        }
        
        @Override
        public void onDrawerOpened(View drawerView) {
            panelClosed = false;
            
            if (drawerView == menuPanel) {
                panelOpen = true;
            }
        }
        
        @Override
        public void onDrawerClosed(View drawerView) {
            panelClosed = true;
            
            if (drawerView == menuPanel) {
                panelOpen = false;
            }
        }
    }
    
    /**
     * Lists menuItems in the drawer; getItem and getItemId both return the position itself.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;
        
        public MenuAdapter(Context context) {
            this.context = context;
        }
        
        public int getCount() {
            return menuItems.size();
        }
        
        public Object getItem(int i) {
            return i;
        }
        
        public long getItemId(int i) {
            return i;
        }
        
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = null;
            // A new view is inflated on every call, with the layout chosen by the item's type.
            if (menuItems.get(i).type == 1) { // divider
                view = LayoutInflater.from(context).inflate(R.layout.item_panel_menu_sep, parent, false);
            }
            else if (menuItems.get(i).type == 2) { // line
                view = LayoutInflater.from(context).inflate(R.layout.item_panel_menu_line, parent, false);
            }
            else if (menuItems.get(i).type == 3) { // button
                view = LayoutInflater.from(context).inflate(R.layout.item_panel_menu_btn, parent, false);
            }
            else {
                MenuItemHolder holder = new MenuItemHolder();
                
                view = LayoutInflater.from(context).inflate(R.layout.item_panel_menu, parent, false);
                holder.icon = (ImageView)view.findViewById(R.id.img_menu_icon);
                holder.title = (TextView)view.findViewById(R.id.txt_menu_title);
                
                holder.icon.setImageResource(menuItems.get(i).iconRes);
                holder.title.setText(menuItems.get(i).titleRes);
            }
            return view;
        }
    }
    
    /**
     * One info view is inflated in the constructor and reused for every marker; getInfoWindow and
     * getInfoContents both fill and return it.
     */
    class DeviceInfoWindowAdapter implements AMap.InfoWindowAdapter {

        private final View infoView;
        
        public DeviceInfoWindowAdapter(){
            infoView = getLayoutInflater().inflate(R.layout.map_device_info, null);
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
        
        /**
         * Reads deviceStatus, which is set before the marker that opens this window exists. The
         * click listeners are bound again on each fill.
         */
        private void fillInfoWindow(Marker marker, View view) {
            TextView title = (TextView) view.findViewById(R.id.txt_title);
            nameText = (TextView) view.findViewById(R.id.text_battery);
            batteryPercentText = (TextView) view.findViewById(R.id.battery_percent) ;
            batteryIcon = (ImageView) view.findViewById(R.id.img_battery) ;
            
            navButton = (Button)view.findViewById(R.id.btn_nav) ;
            historyButton = (Button)view.findViewById(R.id.btn_history) ;
            audioButton = (Button)view.findViewById(R.id.btn_audio) ;
            // For these models the audio button is labelled as a recording action.
            if ((deviceModel == 700) || (deviceModel == 75) 
            		|| (deviceModel == 76) || (deviceModel == 260)) {
                audioButton.setText(getResources().getString(R.string.text_record));
            }
            settingsButton = (Button)view.findViewById(R.id.btn_settings) ;
            
            // 设置标题
            int bat = deviceStatus.signal;
            nameText.setText(deviceStatus.name);
            
            // Model 140 uses the batdj level (0 to 5) held in state for the icon and hides the
            // percentage; level 4 picks the 90 or the 80 icon at random.
            if (deviceModel == 140) {
                batteryPercentText.setVisibility(View.INVISIBLE);
                batteryIcon.setVisibility(View.VISIBLE);
                
                if (deviceStatus.state == 0) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_0);
                }
                else if (deviceStatus.state == 5) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_100);
                }
                else if (deviceStatus.state == 1) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_20);
                }
                else if (deviceStatus.state == 2) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_40);
                }
                else if (deviceStatus.state == 3) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_60);
                }
                else if (deviceStatus.state == 4) {
                    if (new Random().nextInt(2) < 1)
                        batteryIcon.setImageResource(R.drawable.ic_battery_90);
                    else
                        batteryIcon.setImageResource(R.drawable.ic_battery_80);
                }
            }
            else {
                if (bat == -1) {
                	batteryPercentText.setVisibility(View.GONE);
                	batteryIcon.setVisibility(View.GONE);
                } else {
                	batteryPercentText.setVisibility(View.VISIBLE);
                	batteryIcon.setVisibility(View.VISIBLE);
                }
                batteryPercentText.setText(bat + "%");
                // Percentages map to icons by range, so 35 gives the 40 icon and 85 gives the 90
                // icon; values outside 0 to 100 leave the previous icon.
                if (bat == 0) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_0);
                }
                else if (bat == 100) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_100);
                }
                else if (bat > 0 && bat <= 20) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_20);
                }
                else if (bat > 20 && bat <= 40) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_40);
                }
                else if (bat > 40 && bat <= 60) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_60);
                }
                else if (bat > 60 && bat <= 80) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_80);
                }
                else if (bat > 80 && bat <= 100) {
                    batteryIcon.setImageResource(R.drawable.ic_battery_90);
                }
            }
            
            // For models 75 and 76 this button opens DeviceInfo under a panorama label; for others
            // it starts external navigation.
            if (deviceModel == 75 || deviceModel == 76) {
            	navButton.setText(R.string.text_look_pano);
            }
            navButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if ((deviceModel == 75) || (deviceModel == 76)) {
                        startActivity(new Intent(DeviceTrackingA.this, DeviceInfo.class));
                    }
                    else {
                        openNavigation();
                    }
	            }});
            
            historyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DeviceTrackingA.this, DeviceHistory.class);
                    startActivity(intent);
	            }});
            
            // For 700, 75, 76 and 260 this opens the audio screen with device, which may still be
            // null; the others open DeviceInfo.
            audioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((deviceModel == 700) || (deviceModel == 75) || (deviceModel == 76) 
                    		|| (deviceModel == 260)) {
                        Intent intent = new Intent(DeviceTrackingA.this, Audio.class);
                        intent.putExtra("device", device);
                        startActivity(intent);
                    }
                    else {
                        startActivity(new Intent(DeviceTrackingA.this, DeviceInfo.class));
                    }
	            }});
            
            settingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Models in this list open Setting2 with the device as it stands; any other
                    // model opens Setting with type 0, but only once device has loaded.
                    if ((deviceModel == 127) || (deviceModel == 140) || (deviceModel == 20) || (deviceModel == 12) 
                    		|| (deviceModel == 172) || (deviceModel == 700) || (deviceModel == 701) || (deviceModel == 92)
                    		|| (deviceModel == 150) || (deviceModel == 151) || (deviceModel == 166) || (deviceModel == 75)
                    		|| (deviceModel == 76) || (deviceModel == 260)) {
                    	// 设备联动列表
                    	Intent intent = new Intent();
                        intent.putExtra("device", device);
                        intent.setClass(DeviceTrackingA.this, Setting2.class);
                        startActivity(intent);
                    }
                    else if (device != null) { 
                        device.sendtype = 1;
                        Intent intent = new Intent();
                        intent.setClass(DeviceTrackingA.this, Setting.class);
                        intent.putExtra("type",0);
                        intent.putExtra("device",device);
                        startActivity(intent);
                    }
	            }});
            
            // The title text is the snippet that updateHandler stored as the marker title.
            title.setText(marker.getTitle());
        }
    }
}
