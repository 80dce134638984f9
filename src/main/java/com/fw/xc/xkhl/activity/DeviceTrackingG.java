/*
 * Shows one selected tracker on a Google map and keeps it current. A background thread posts a
 * tick each second to tickHandler, and when the countdown runs out the activity asks the server
 * for the latest track point and alarm status. onResponse sorts each server reply by request id
 * and fills deviceInfo, the Device record, the warning banner or the address. markerHandler then
 * rebuilds the marker icon, the tooltip text, the route line to the phone and the distance label
 * from that shared state. The drawer menu, command dialogs and info-window buttons vary with the
 * numeric device model, which onResume loads before it builds the menu whenever the selected
 * device changes.
 */
package com.fw.xc.xkhl.activity;

import android.Manifest;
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
import android.location.Location;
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
import android.util.DisplayMetrics;
import android.util.Log;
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
import androidx.lifecycle.Lifecycle;

import com.fw.gps.model.Device;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.MapWrapperLayout;
import com.fw.gps.util.MarkerTouchListener;
import com.fw.xc.xkhl.R;
import com.fw.xc.xkhl.service.Alert;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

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
 * The Handlers below are made with the no-argument constructor while the activity is constructed,
 * so they are tied to the main looper and their handleMessage bodies run on the UI thread,
 * whatever thread sent the message. This activity is the response listener for every request
 * except GetDeviceSetInfo, which has its own listener.
 */
public class DeviceTrackingG extends BaseFragmentActivity implements
        ApiRequest.ResponseListener, View.OnClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {
    public final int modeNone = 0;
    public final int modeGps = 1;
    public final int modeWifi = 2;
    public final int modeHybrid = 3;
    private boolean drawerOpen = false;
    private boolean drawerClosed = true;
    /**
     * Set from the selected device in each onResume and sent as DeviceID in GetTracking; the other
     * requests read the selection from AppSettings directly.
     */
    private int deviceId = 0;
    /**
     * Poll period in seconds; countdown is reloaded with it after each fetch, so tracking and
     * status are requested about every 10 ticks.
     */
    private int refreshSeconds = 10;
    private int countdown = refreshSeconds;
    /**
     * True until the first marker render (or the first failed tracking reply) has run, and set
     * back to true when onResume sees a new device. While true, the camera zooms to the device and
     * the info window is forced open.
     */
    boolean firstFix = true;
    /**
     * Recreated in every onResume and interrupted in onPause, so at most one ticking loop is
     * expected while the activity is in the foreground.
     */
    private Thread refreshThread = null;
    Button navigateButton;
    Button historyButton;
    Button infoButton;
    Button settingsButton;
    private TextView infoTitleText = null;
    private ImageView infoBatteryIcon = null;
    private TextView infoBatteryText = null;
    /**
     * Latest resolved address, written by the geocoder worker, addressHandler and the id 1
     * response; markerHandler puts it in the tooltip, or shows address_not_found when it is empty.
     */
    private String address = "";
    /**
     * Phone position from the map's my-location layer; null until the first location callback.
     */
    private LatLng currentLatLng;
    /**
     * Device position set by markerHandler from deviceInfo; reset to null when the selected device
     * changes, which hides the route and the distance label.
     */
    private LatLng deviceLatLng;
    private RelativeLayout drawerPanel;
    private View activeDrawerView;
    private ListView listView;
    private TextView addressText;
    private TextView countdownText;
    private DrawerLayout drawerLayout;
    private Marker deviceMarker;
    private GoogleMap map;
    private View infoWindowView;
    private Polyline routePolyline;
    /**
     * Last successful tracking reply; replaced with a new object on each reply with state 0, and
     * never cleared when the device changes.
     */
    private LocationRecord deviceInfo;
    /**
     * Filled from GetDeviceDetail; it stays null until that reply arrives, so menu and info-window
     * actions that pass it as an extra can send null.
     */
    Device device;
    /**
     * The command code from the last sendCommand call; the id 101 reply handler reads it to decide
     * whether result -5 gets a toast.
     */
    String pendingCommand;
    /**
     * Numeric model used for every per-model branch in this activity; onResume sets it when the
     * device changes, either from the cached device list or from AppSettings.
     */
    private int deviceModel;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuAdapter menuAdapter;
    /**
     * Device id last loaded. It starts at 0, so the first onResume resets state and loads details
     * unless the selected id is itself 0.
     */
    int currentDeviceId;
    private int permissionRequestCode = 1;
    /**
     * Shows a confirmation dialog on the main thread; the message content is ignored. It is
     * triggered by the refresh button, which onResume shows only for some models.
     */
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
                builder.setMessage(R.string.confirm_reboot)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The confirmed command code depends on the model: one code for
                                // the first four models, another for 700 and 701, and a default
                                // for the rest. No parameter is sent.
                                if (deviceModel == 159 || deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                                    sendCommand("CR", "");
                                } else if (deviceModel == 700 || deviceModel == 701) {
                                    sendCommand("K5DW", "");
                                } else {
                                    sendCommand("S71DM", "");
                                }
                            }
                        });
                builder.create();
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TextView warnText;
    DecimalFormat countdownFormat = new DecimalFormat("00");
    /**
     * Runs once per message from refreshThread, or once directly from a tap on the countdown. Each
     * run lowers the countdown, fires both requests when it reaches zero or below, reloads it, and
     * shows the value.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                countdown = countdown - 1;
                // Example: after onResume sets countdown to 1, the first tick takes it to 0, sends
                // GetTracking and GetDeviceStatus, reloads 10, and the label shows "10"; the next
                // ticks show 09, 08 and so on.
                if (countdown <= 0) {
                    // requestTrackingData returns early while the map is not ready, but the
                    // countdown is still reloaded, so a tick before onMapReady delays the first
                    // track fetch by a full period.
                    requestTrackingData();
                    requestDeviceStatus();
                    countdown = refreshSeconds;
                }
                // The "00" pattern pads to two digits, so 5 is shown as "05".
                countdownText.setText(countdownFormat.format(countdown));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Coordinates of the last address lookup; lookupAddress compares exact doubles against them so
     * a stationary device is not looked up again on every poll.
     */
    private double lastLat;
    private double lastLng;
    /**
     * Makes the next GetTracking show a progress indicator; requestTrackingData clears it after
     * each call, and a tap on the countdown sets it again.
     */
    private boolean showProgress = true;
    /**
     * Read from the isGJ field of GetDeviceSetInfo; when it is 1 on model 76, sendCommand shows a
     * toast and sends nothing.
     */
    private int gjFlag;
    /**
     * While true, the next lookup with new coordinates first writes the "getting address"
     * placeholder into the address bar; lookupAddress clears it and a tap on the countdown sets it
     * again.
     */
    private boolean addressPending = true;
    /**
     * Receives the geocoder result from the worker thread so the address bar is updated on the UI
     * thread, then asks markerHandler to rebuild the tooltip so it includes the new address.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                addressText.setText(AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceName() + ":" + msg.obj);
                address = (String) msg.obj;
                markerHandler.sendEmptyMessage(0);
                System.out.println("addressHandler:" + address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Request ids for GetDeviceDetail and GetDeviceStatus; onResponse tells replies apart by these
     * ids together with 0 (tracking), 1 (address) and 101 (command).
     */
    int deviceDetailCode = 51;
    int statusRequestCode = 52;

    /**
     * Renders deviceInfo onto the map. It needs a non-null deviceInfo and map, so it is only
     * messaged after a successful tracking reply or after an address arrives. Any exception, such
     * as a course that does not parse as an int, is printed and the render is skipped.
     */
    private Handler markerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                deviceLatLng = new LatLng(deviceInfo.latitude, deviceInfo.longitude);
                // The icon is picked from the course (kept in deviceInfo.time) and the status code
                // (kept in deviceInfo.direction).
                Drawable drawable = getResources().getDrawable(DirectionIcons.getDirectionIconForType(
                        Integer.parseInt(deviceInfo.time), deviceInfo.direction));
                infoWindowView = getLayoutInflater().inflate(R.layout.map_tooltip, null);
                TextView textView = (TextView) infoWindowView.findViewById(R.id.icon_text);
                ImageView imageView = (ImageView) infoWindowView.findViewById(R.id.icon_image);
                imageView.setImageDrawable(drawable);
                textView.setText(deviceInfo.name);
                String stautsString = "";
                // Status codes 0 to 4 each pick a label followed by the alarm text split from the
                // status; any other code leaves the status part empty.
                switch (deviceInfo.direction) {
                    case 0:
                        stautsString = getResources().getString(R.string.nrml)  + " "
                                + deviceInfo.alarmType;
                        break;
                    case 1:
                        stautsString = getResources().getString(R.string.fencein)
                                + " " + deviceInfo.alarmType;
                        break;
                    case 2:
                        stautsString = getResources().getString(R.string.fenceout) + " "
                                + deviceInfo.alarmType;
                        break;
                    case 3:
                        stautsString = getResources().getString(R.string.alarm) + " "
                                + deviceInfo.alarmType;
                        break;
                    case 4:
                        stautsString = getResources().getString(R.string.anis) + " " + deviceInfo.alarmType;
                        break;
                }
                String signal = "";
                // deviceInfo.battery holds the server's isGPS value, the positioning mode: 0 uses
                // the gps string, 1 and 2 fixed labels, and anything else leaves the mode empty.
                switch (deviceInfo.battery) {
                    case 0:
                        signal = getString(R.string.gps);
                        break;
                    case 1:
                        signal = "GPS+北斗";
                        break;
                    case 2:
                        signal = "WIFI";
                        break;
                }
                // The labelled lines show deviceInfo.imei and deviceInfo.location, which
                // onResponse fills from positionTime and serverTime.
                String string = getResources().getString(R.string.imei) +
                        "：" + deviceInfo.imei + "\n"
                        + getResources().getString(R.string.time) + "：" + deviceInfo.location + "\n";
                // For the listed models an extra line shows device.imei, which GetDeviceDetail
                // fills from sn; it is skipped while device is still null.
                if (device != null && (device.model.equals("150") || device.model.equals("701")||device.model.equals("90")||device.model.equals("21")||device.model.equals("75")||device.model.equals("76"))) {
                    string += getString(R.string.sim_number) + "：" + device.imei + "\n";
                }
                string += getString(R.string.status) + stautsString + "\n"
                        + getString(R.string.gmz) + "：" + signal + "\n"
                        + getString(R.string.direction) + ":" + getString(DirectionIcons.getDirectionName(Integer.parseInt(deviceInfo.time))) + "\n"
                        + getString(R.string.speed) + ":" + deviceInfo.speed + "Km/h";
                // The stop duration is shown only when isStop was 1 and stm was present. stm is
                // minutes: 1500 gives day 1, hour (1500 - 1440) / 60 = 1, minute 0; 90 gives no
                // day, hour 1, minute 30; 45 gives just "45" and the minute unit. A non-numeric
                // stm throws and skips the render.
                if (deviceInfo.valid && deviceInfo.address != null && deviceInfo.address.length() > 0) {
                    int day = Integer.parseInt(deviceInfo.address) / 1440;
                    int hour = (Integer.parseInt(deviceInfo.address) - day * 24 * 60) / 60;
                    String str_hour = "";
                    // The hour part is shown when there is a day part even if the hour is 0, so
                    // 1445 minutes gives "1 day 0 hour 5 minute".
                    if (hour > 0 || day > 0) {
                        str_hour = hour + getResources().getString(R.string.ss);
                    }
                    int minute = Integer.parseInt(deviceInfo.address) - day * 24 * 60 - hour * 60;
                    String day_text = "";
                    if (day > 0) {
                        day_text = day + getResources().getString(R.string.day);
                    }
                    string += "\n" + getResources().getString(R.string.stop_status) + "：" + day_text +
                            str_hour + minute + getResources().getString(R.string.minute);
                }
                string += "\n" + getResources().getString(R.string.address) + "：" +
                        (TextUtils.isEmpty(address) ? getString(R.string.address_not_found) : address) + "\n";
                // The tooltip layout is turned into a bitmap because marker icons take bitmaps,
                // not views.
                Bitmap bitmap = captureView(infoWindowView);
                if (deviceMarker == null) {
                    // The full text is stored as the marker title; DeviceInfoWindowAdapter reads
                    // it back with getTitle when it draws the window.
                    MarkerOptions options = new MarkerOptions().position(deviceLatLng).title(string)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor((float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()), 0.5f)
                            .infoWindowAnchor((float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()), 0);
                    deviceMarker = map.addMarker(options);
                } else {
                    deviceMarker.setPosition(deviceLatLng);
                    deviceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    deviceMarker.setTitle(string);
                }
                drawRoute();
                updateDistanceLabel();
                if (firstFix && deviceLatLng != null) {
                    map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)),
                            1000, null);
                }
                // After the first render the window is re-shown only if it was already open, which
                // redraws it with the new title; otherwise it is hidden.
                if (firstFix || deviceMarker.isInfoWindowShown()) {
                    deviceMarker.showInfoWindow();
                } else {
                    deviceMarker.hideInfoWindow();
                }
                firstFix = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    MapWrapperLayout mapWrapper;

    /**
     * Measures with UNSPECIFIED so the view takes its natural size, lays it out at that size and
     * returns its drawing cache. The view must not already be attached, since the layout here
     * ignores any parent.
     */
    public static Bitmap captureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Rebuilds the drawer list for deviceModel and must run after menuAdapter is created, because
     * it ends with notifyDataSetChanged. Entries with type 0 are tappable rows, type 2 is a small
     * separator, type 1 a group separator and type 3 the logout row.
     */
    private void buildMenu() {
        menuItems.clear();
        // These models get a settings row that opens Setting2 with type "alarm_shock"; models
        // outside both lists get the Setting row instead, and models in the exclusion list get no
        // settings row.
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 166||deviceModel == 75
                ||deviceModel == 76) {
            MenuItem item = new MenuItem();
            item.iconRes = R.drawable.settings_icon;
            item.labelRes = R.string.menu_setting;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    Intent intent = new Intent();
                    intent.setClass(DeviceTrackingG.this, Setting2.class);
                    intent.putExtra("type", "alarm_shock");
                    startActivity(intent);
                }
            };
            menuItems.add(item);
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
        } else if (deviceModel != 127 && deviceModel != 140 && deviceModel != 20 && deviceModel != 12 && deviceModel != 172 &&deviceModel != 260) {
            MenuItem item = new MenuItem();
            item.iconRes = R.drawable.settings_icon;
            item.labelRes = R.string.menu_setting;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    // The Setting row does nothing until GetDeviceDetail has filled device.
                    if (device != null) {
                        device.sendtype = 1;
                        Intent intent = new Intent(DeviceTrackingG.this, Setting.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("device", device);
                        startActivity(intent);
                    }
                }
            };
            menuItems.add(item);
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
        }
        MenuItem item = new MenuItem();
        item.iconRes = R.drawable.geofence_icon;
        item.labelRes = R.string.menu_geofence;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, DeviceZone.class);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 2;
        menuItems.add(item);
        // Only these models get the audio row, which passes the current device, possibly still
        // null, to Audio.
        if (deviceModel == 164 || deviceModel == 21 || deviceModel == 63 || deviceModel == 72 || deviceModel == 124
                || deviceModel == 130 || deviceModel == 125 || deviceModel == 129 || deviceModel == 92 || deviceModel == 166) {
            item = new MenuItem();
            item.iconRes = R.drawable.sound_recording_icon;
            item.labelRes = R.string.menu_listen2;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    Intent intent = new Intent(DeviceTrackingG.this, Audio.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            };
            menuItems.add(item);
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
        }
        item = new MenuItem();
        item.iconRes = R.drawable.message_icon;
        item.labelRes = R.string.menu_message;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, DeviceMessage.class);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 2;
        menuItems.add(item);
        item = new MenuItem();
        item.iconRes = R.drawable.device_info_icon2;
        item.labelRes = R.string.menu_device_info;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, DeviceInfo.class);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 2;
        menuItems.add(item);
        // Device protect and factory settings share one model list, and each confirms before
        // sending; three of the models use plain commands, model 700 sends K5CONTROL with 02 or
        // 03.
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
            item = new MenuItem();
            item.iconRes = R.drawable.device_protect_icon;
            item.labelRes = R.string.device_protect;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
                    builder.setTitle(R.string.device_protect).setMessage(R.string.confirm_reboot)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                                        sendCommand("RESET", "");
                                    } else {
                                        sendCommand("K5CONTROL", "02");
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            };
            menuItems.add(item);
        }
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151|| deviceModel == 260) {
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
            item = new MenuItem();
            item.iconRes = R.drawable.factory_setting_icon;
            item.labelRes = R.string.factory_setting;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
                    builder.setTitle(R.string.factory_setting)
                            .setMessage(R.string.confirm_reboot)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                                        sendCommand("FACTORY", "");
                                    } else {
                                        sendCommand("K5CONTROL", "03");
                                    }
                                }
                            });
                    builder.create();
                    builder.show();
                }
            };
            menuItems.add(item);
        }
        item = new MenuItem();
        item.type = 1;
        menuItems.add(item);
        // The my-devices row appears only for login type 0, and opens the Google map list or the
        // other list depending on the saved map type.
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            item = new MenuItem();
            item.iconRes = R.drawable.my_devices_icon;
            item.labelRes = R.string.menu_my_devices;
            item.action = new ItemAction() {
                @Override
                public void execute() {
                    Intent intent;
                    if (AppSettings.getInstance(DeviceTrackingG.this).getMapType() == 1) {
                        intent = new Intent(DeviceTrackingG.this, MonitoringG.class);
                    } else {
                        intent = new Intent(DeviceTrackingG.this, Monitoring.class);
                    }
                    startActivity(intent);
                }
            };
            menuItems.add(item);
            item = new MenuItem();
            item.type = 2;
            menuItems.add(item);
        }
        item = new MenuItem();
        item.iconRes = R.drawable.recharge_menu_icon;
        item.labelRes = R.string.menu_recharge;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, Recharge.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 2;
        menuItems.add(item);
        item = new MenuItem();
        item.iconRes = R.drawable.alarmset_menu_icon;
        item.labelRes = R.string.menu_alarmset;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, AlarmSet.class);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 2;
        menuItems.add(item);
        item = new MenuItem();
        item.iconRes = R.drawable.change_password_icon;
        item.labelRes = R.string.menu_change_password;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTrackingG.this, Password.class);
                startActivity(intent);
            }
        };
        menuItems.add(item);
        item = new MenuItem();
        item.type = 1;
        menuItems.add(item);
        // The logout row has no icon or label, since MenuAdapter inflates its own layout for type
        // 3.
        item = new MenuItem();
        item.type = 3;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
                builder.setMessage(R.string.logout_confirm);
                builder.setTitle(R.string.menu_logout);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Application.getInstance().logout();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        };
        menuItems.add(item);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Below API 23 location permission is granted at install, so nothing is asked. The request
     * asks for fine and coarse together if either one is missing.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        int perm = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int perm2 = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (perm != PackageManager.PERMISSION_GRANTED || perm2 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        if (grantResults.length == 1) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Adapter over menuItems, read live, so any change to the list shows after
     * notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new view is inflated on every call and convertView is never reused, so rows of
         * different types are never given each other's layouts.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (menuItems.get(position).type == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_sep, parent, false);
            } else {
                ItemViewHolder viewHolder = null;
                if (menuItems.get(position).type == 2) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_small_sep, parent, false);
                } else if (menuItems.get(position).type == 3) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.drawer_logout, parent, false);
                } else {
                    viewHolder = new ItemViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                    viewHolder.label = (TextView) convertView.findViewById(R.id.item_label);
                    viewHolder.icon.setImageResource(menuItems.get(position).iconRes);
                    viewHolder.label.setText(menuItems.get(position).labelRes);
                }
            }
            return convertView;
        }
    }

    /**
     * Hands the device position to any app that handles a geo URI, such as geo:22.5,114.0. Without
     * a device fix it does nothing, and with no matching app the exception is printed and nothing
     * opens.
     */
    private void openNavigation() {
        if (deviceLatLng == null) {
            return;
        }
        try {
            Uri mapUri = Uri.parse("geo:" + deviceLatLng.latitude + ","
                    + deviceLatLng.longitude);
            Intent mapCall = new Intent(Intent.ACTION_VIEW, mapUri);
            startActivity(mapCall);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a device command through SendCommandByAPP with request id 101, so the reply is read by
     * the 101 branch of onResponse.
     */
    private void sendCommand(String command, String paramters) {
        // Model 76 with isGJ 1 gets only a toast, and pendingCommand is left unchanged.
        if (deviceModel == 76 && gjFlag == 1) {
            Toast.makeText(DeviceTrackingG.this, R.string.unsupport_func7, Toast.LENGTH_LONG).show();
            return;
        }
        // Saved before the request so the reply handler knows which command the result belongs to.
        pendingCommand = command;
        ApiRequest task = new ApiRequest(DeviceTrackingG.this, 101, true,
                "SendCommandByAPP");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("SN", "");
        param.put("DeviceID", AppSettings.getInstance(DeviceTrackingG.this).getSelectedDevice());
        param.put("CommandType", command);
        param.put("Model", String.valueOf(deviceModel));
        param.put("Paramter", paramters);
        task.setResponseListener(this);
        task.execute(param);
    }

    class ItemViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Keeps drawerOpen in step with the panel however the drawer ends up opening or closing, so
     * the menu button's toggle acts correctly on the next tap.
     */
    private class DrawerCallbacks extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerSlide(View view, float slideOffset) {
        }

        @Override
        public void onDrawerClosed(View view) {
            drawerClosed = true;
            if (view == drawerPanel) {
                drawerOpen = false;
            }
        }

        @Override
        public void onDrawerOpened(View view) {
            drawerClosed = false;
            if (view == drawerPanel) {
                drawerOpen = true;
            }
        }
    }

    interface ItemAction {
        void execute();
    }

    /**
     * Type 0, the default, is a tappable row using iconRes and labelRes; only items with a
     * non-null action respond to taps.
     */
    class MenuItem {
        int iconRes;
        int labelRes;
        public int type;
        ItemAction action;
    }

    /**
     * Shows the distance from the phone to the device, or hides it. A missing position on either
     * side, or a phone coordinate of exactly 0 or -1, counts as no fix.
     */
    private void updateDistanceLabel() {
        if (deviceLatLng == null || currentLatLng == null || currentLatLng.latitude == 0 ||
                currentLatLng.longitude == 0 || currentLatLng.latitude == -1 || currentLatLng.longitude == -1) {
            findViewById(R.id.distance_layout).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
        double distance = distanceMeters(deviceLatLng.latitude, deviceLatLng.longitude, currentLatLng.latitude, currentLatLng.longitude);
        // At 3,000,000 m or more the label is hidden.
        if (distance < 3000000) {
            if (distance < 1000) {
                // For very close devices, with zfj equal to 1, the metres are shown only past a
                // threshold that depends on the positioning mode; closer than that, the
                // car_parking text replaces the distance.
                if (deviceInfo.gpsSignal == 1) {
                    // Example: mode 2 at 150 m shows car_parking and at 350 m shows "350m"; mode 0
                    // needs more than 500 m; mode 1 always shows metres.
                    if ((deviceInfo.battery == 0 && distance > 500) ||
                            deviceInfo.battery == 1 ||
                            (deviceInfo.battery == 2 && distance > 200)) {
                        ((TextView) findViewById(R.id.distance)).setText(getResources().getString(R.string.distanc) + " " + (int) distance + "m");
                    } else {
                        findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.distance)).setText(R.string.car_parking);
                    }
                } else {
                    ((TextView) findViewById(R.id.distance)).setText(getResources().getString(R.string.distanc) + " " + (int) distance + "m");
                }
            } else {
                ((TextView) findViewById(R.id.distance)).setText(getResources().getString(R.string.distanc) + " " + (int) (distance / 1000) + "km");
            }
        } else {
            findViewById(R.id.distance_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6,378,137 m. Example: points
     * one degree of latitude apart on the same meridian give an angle of pi / 180 = 0.017453 rad,
     * or about 111,319 m.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = lng1 * Math.PI / 180.0 - lng2 * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    /**
     * Turns off the built-in my-location button because the layout has its own my_location_button,
     * and registers this activity for phone position updates.
     */
    private void setupMapListeners() {
        map.setInfoWindowAdapter(new DeviceInfoWindowAdapter());
        map.setOnMyLocationChangeListener(DeviceTrackingG.this);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Resolves the device address either with the platform Geocoder on a worker thread or with the
     * server, depending on locale. Both paths end in the address bar and in a marker rebuild.
     */
    private void lookupAddress(final double lat, final double lng) {
        Log.e("print", "--bbb-");
        // Runs on the UI thread; onResponse posts it with runOnUiThread because it touches
        // addressText.
        if (lastLat == lat && lastLng == lng) {
            return;
        }
        lastLat = lat;
        lastLng = lng;
        if (addressPending) {
            addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.getting_address));
        }
        // The locale string, such as zh_CN, selects the path: locales containing "zh" use the
        // server lookup, all others the Geocoder.
        if (!Locale.getDefault().toString().contains("zh")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geocoder = new Geocoder(DeviceTrackingG.this);
                    try {
                        // Up to five results are asked for and only the first line of the first is
                        // used; an empty result or an IOException leaves the address bar as it
                        // was.
                        List<Address> result = geocoder.getFromLocation(lat, lng, 5);
                        if (result != null && result.size() > 0) {
                            Message msg = new Message();
                            // address is written here on the worker thread as well as in
                            // addressHandler, which writes it again on the UI thread.
                            address = result.get(0).getAddressLine(0);
                            msg.obj = result.get(0).getAddressLine(0);
                            addressHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Request id 1 with no progress indicator; the reply text itself is the address, read
            // by the id 1 branch of onResponse.
            ApiRequest task = new ApiRequest(DeviceTrackingG.this, 1, false,
                    "GetAddressByLatlng");
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("Lat", String.valueOf(lat));
            param.put("Lng", String.valueOf(lng));
            param.put("MapType", "GaoDe");
            param.put("Language", getResources().getConfiguration().locale.getLanguage());
            task.setResponseListener(this);
            task.execute(param);
        }
        // Cleared even when the lookup fails, so the placeholder is not shown again until a
        // countdown tap sets the flag.
        addressPending = false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // A map that comes after onResume gets the my-location layer that onResume had no map for.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            map.setMyLocationEnabled(true);
        }
        setupMapListeners();
        // mapWrapper was set in initMapFragment before getMapAsync, so it is ready here; the 29 dp
        // value is passed on in pixels.
        mapWrapper.init(map, dpToPx(29));
        address = getResources().getString(R.string.getting_address);
    }

    /**
     * Skipped once a map exists; the result arrives later in onMapReady.
     */
    private void initMapFragment() {
        if (map == null) {
            mapWrapper = (MapWrapperLayout) findViewById(R.id.map_wrapper);
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Asks for the selected device's latest track point under request id 0. Nothing is sent until
     * the map is ready.
     */
    private void requestTrackingData() {
        if (map == null) {
            return;
        }
        ApiRequest task = new ApiRequest(DeviceTrackingG.this, 0,
                showProgress, "GetTracking");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", deviceId);
        param.put("Model", 0);
        param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        param.put("MapType", "Google");
        param.put("Language", getResources().getConfiguration().locale.getLanguage());
        task.setResponseListener(this);
        task.execute(param);
        // Only the first call, or the first after a countdown tap, shows progress; the one-second
        // polls run without it.
        showProgress = false;
    }

    /**
     * Each phone fix redraws the route and distance; both return early until the device position
     * is known.
     */
    @Override
    public void onMyLocationChange(Location location) {
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        drawRoute();
        updateDistanceLabel();
    }

    /**
     * With both positions known it moves the camera without animation to fit both, with 50 px
     * padding. With only one it animates for 1000 ms to that point at zoom 16, tilt 0, bearing 30.
     * With neither it does nothing.
     */
    private void fitMapCamera() {
        if (currentLatLng != null && deviceLatLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currentLatLng);
            builder.include(deviceLatLng);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        } else if (deviceLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)),
                    1000, null);
        } else if (currentLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)),
                    1000, null);
        }
    }

    /**
     * Loads the Device record under deviceDetailCode with a progress indicator; it is called when
     * onResume sees a new selected device.
     */
    private void requestDeviceDetail() {
        ApiRequest task = new ApiRequest(DeviceTrackingG.this, deviceDetailCode,
                true, "GetDeviceDetail");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTrackingG.this).getSelectedDevice());
        param.put("TimeZones", AppSettings.getInstance(DeviceTrackingG.this).getTimeZone());
        task.setResponseListener(this);
        task.execute(param);
    }

    /**
     * Uses request id 0, the same id as GetTracking, so it keeps its own listener; through
     * onResponse the reply would be read as a track point.
     */
    private void requestDeviceSetInfo() {
        ApiRequest task = new ApiRequest(DeviceTrackingG.this, 0,
                false, "GetDeviceSetInfo");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTrackingG.this).getSelectedDevice());
        task.setResponseListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(String method, int id, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // An empty isGJ leaves gjFlag unchanged.
                    if (obj.getInt("state") == 0) {
                        if (obj.has("isGJ") && obj.getString("isGJ").length() > 0) {
                            gjFlag = Integer.parseInt(obj.getString("isGJ"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(param);
    }

    /**
     * Fetches the latest warning for the selected device, filtered by the user's alarm settings,
     * under statusRequestCode.
     */
    private void requestDeviceStatus() {
        ApiRequest task = new ApiRequest(DeviceTrackingG.this, statusRequestCode,
                false, "GetDeviceStatus");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTrackingG.this).getSelectedDevice());
        param.put("TimeZones", AppSettings.getInstance(DeviceTrackingG.this).getTimeZone());
        param.put("FilterWarn", AppSettings.getInstance(DeviceTrackingG.this).getAlarmset());
        param.put("Language", getResources().getConfiguration().locale.getLanguage());
        task.setResponseListener(this);
        task.execute(param);
    }

    /**
     * Wires views, the drawer, the map fragment, the menu list and the alert service; the menu
     * items, the model and the polling are set up later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_tracking_g);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPanel =
                (RelativeLayout) findViewById(R.id.drawer_panel);
        activeDrawerView = drawerPanel;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        drawerLayout.setDrawerListener(new DrawerCallbacks());
        // The drawer is locked closed, so it opens only from the menu button through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.zoom_button).setOnClickListener(this);
        findViewById(R.id.my_location_button).setOnClickListener(this);
        findViewById(R.id.locate_button).setOnClickListener(this);
        findViewById(R.id.refresh_button).setOnClickListener(this);
        findViewById(R.id.street_view_button).setOnClickListener(this);
        findViewById(R.id.menu_button).setOnClickListener(this);
        findViewById(R.id.device_name).setOnClickListener(this);
        findViewById(R.id.wake_button).setOnClickListener(this);
        findViewById(R.id.refresh_countdown).setOnClickListener(this);
        findViewById(R.id.nav_button).setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.address);
        addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.getting_address));
        countdownText = (TextView) findViewById(R.id.countdown);
        // Both positions are null here, so this hides the distance layout until the first fix.
        updateDistanceLabel();
        CheckBox mapType = (CheckBox) findViewById(R.id.map_type);
        mapType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (map == null) {
                    return;
                }
                // The checkbox state picks satellite or normal tiles; taps before the map is ready
                // are ignored.
                if (((CheckBox) findViewById(R.id.map_type)).isChecked()) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        initMapFragment();
        listView = (ListView) findViewById(R.id.drawer_list_view);
        menuAdapter = new MenuAdapter(this);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Separators have no action, so taps on them do nothing.
                if (menuItems.get(position).action != null) {
                    menuItems.get(position).action.execute();
                }
            }
        });
        warnText = (TextView) findViewById(R.id.warn_text);
        Intent intent = new Intent(this, Alert.class);
        // The intent names this app's package, so only this app's Alert service is started.
        intent.setPackage(getPackageName());
        startService(intent);
        requestLocationPermission();
        TextView robotText = (TextView) findViewById(R.id.robot_text);
        // The robot support text is shown only for Chinese locales; if its HTML contains any
        // colour span, the whole text is also made blue.
        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            robotText.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned result = Html.fromHtml(getResources().getString(R.string.robot_support));
            if (result.getSpans(0, result.length(), ForegroundColorSpan.class).length > 0) {
                robotText.setTextColor(Color.BLUE);
            }
            robotText.setText(result);
        } else {
            robotText.setVisibility(View.GONE);
        }
    }

    /**
     * Back is reported as handled, so it never finishes the activity directly; other keys get the
     * default handling. Only the first back event (repeat 0) asks for confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * OK dismisses the dialog and exits the whole app through Application; Cancel only dismisses.
     */
    protected void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
        builder.setMessage(R.string.exit_confirm);
        builder.setTitle(R.string.menu_logout);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Application.getInstance().exitApp();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Draws a single straight green line, 5 px wide, from the device to the phone; without both
     * positions it does nothing.
     */
    public void drawRoute() {
        if (deviceLatLng == null || currentLatLng == null) {
            return;
        }

        // The old line is removed first so each redraw leaves just one route.
        if (routePolyline != null) {
            routePolyline.remove();
        }
        int colour = Color.rgb(0, 255, 51);
        PolylineOptions options = new PolylineOptions().add(deviceLatLng).add(currentLatLng);
        routePolyline = map.addPolyline(options.color(colour).width(5));
    }

    /**
     * Dispatches every reply sent to this listener by request id: 0 tracking, 1 address, 101
     * command result, deviceDetailCode device record, statusRequestCode warning. Unknown ids are
     * ignored.
     */
    @Override
    public void onResponse(String method, int id, String result) {
        if (id == 0) {
            try {
                JSONObject obj = new JSONObject(result);
                int state = obj.getInt("state");
                if (state != 0) {
                    // State 3001 logs the user out.
                    if (state == 3001) {
                        Application.getInstance().logout();
                        return;
                    }
                    // Any other non-zero state on the first reply frames the camera on the phone
                    // if it is known, and clears firstFix so later renders skip the first-fix
                    // zoom.
                    if (firstFix && currentLatLng != null) {
                        fitMapCamera();
                        firstFix = false;
                    }
                    return;
                }
                // Several keys are stored in LocationRecord fields with other names: battery in
                // signal, positionTime in imei, serverTime in location, course in time, stm in
                // address, isGPS in battery, status in direction and alarmType, batdj in state and
                // zfj in gpsSignal. markerHandler and the info window read them by these field
                // names.
                deviceInfo = new LocationRecord();
                deviceInfo.signal = obj.getInt("battery");
                deviceInfo.id = AppSettings.getInstance(this).getSelectedDevice();
                deviceInfo.name = AppSettings.getInstance(this).getSelectedDeviceName();
                deviceInfo.imei = obj.getString("positionTime");
                deviceInfo.location = obj.getString("serverTime");
                deviceInfo.longitude = Double.parseDouble(obj.getString("lng"));
                deviceInfo.latitude = Double.parseDouble(obj.getString("lat"));
                deviceInfo.time = obj.getString("course");
                deviceInfo.speed = Double.parseDouble(obj.getString("speed"));
                if (obj.getInt("isStop") == 1) {
                    deviceInfo.valid = true;
                } else {
                    deviceInfo.valid = false;
                }
                // A missing stm leaves address null, which markerHandler reads as no stop
                // duration.
                try {
                    deviceInfo.address = obj.getString("stm");
                } catch (Exception e) {
                }
                deviceInfo.battery = obj.getInt("isGPS");
                deviceInfo.alarmType = "";
                // A status such as "3-12" gives direction 3 and alarm text "12"; a status without
                // a dash is read whole as an int with no alarm text.
                if (obj.getString("status").indexOf("-") >= 0) {
                    String[] status = obj.getString("status").split("-");
                    deviceInfo.direction = Integer.parseInt(status[0]);
                    if (status.length > 1) {
                        deviceInfo.alarmType = status[1];
                    }
                } else {
                    deviceInfo.direction = obj.getInt("status");
                }
                if (obj.has("batdj")) {
                    deviceInfo.state = obj.getInt("batdj");
                }

                if (obj.has("zfj")) {
                    deviceInfo.gpsSignal = obj.getInt("zfj");
                }
                // The render goes through markerHandler, so it runs after this method returns.
                markerHandler.sendEmptyMessage(0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        lookupAddress(deviceInfo.latitude, deviceInfo.longitude);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == 1) {
            // An empty reply leaves the previous address and the current text in the bar.
            if (result.length() > 0) {
                addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + result);
                address = result;
                markerHandler.sendEmptyMessage(0);
            }
        } else if (id == 101) {
            // Codes -1 to -4 each show their own toast, and -5 shows one only for K5WAKE. Any
            // other result, including success, shows nothing.
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.send_command_failed1,
                        3000).show();
            } else if (result.equals("-2")) {
                Toast.makeText(this, R.string.send_command_failed2,
                        3000).show();
            } else if (result.equals("-3")) {
                Toast.makeText(this, R.string.device_is_offline2,
                        3000).show();
            } else if (result.equals("-4")) {
                Toast.makeText(this, R.string.device_is_offline,
                        3000).show();
            } else if (result.equals("-5")) {
                if (pendingCommand.equals("K5WAKE")) {
                    Toast.makeText(this, R.string.device_is_busy,
                            3000).show();
                    return;
                }
            }
        } else if (id == deviceDetailCode) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("state") == 0) {
                    device = new Device();
                    device.model = obj.getString("model");
                    // devicetype is derived from the model: 71 gives 2, 123 gives 4, 114 gives 5,
                    // 162 to 164 give 6, 90 gives 7, and any other model gives 1. A non-numeric
                    // model throws NumberFormatException, which this catch does not handle.
                    if (Integer.parseInt(device.model) == 71) {
                        device.devicetype = 2;
                    } else if (Integer.parseInt(device.model) == 123) {
                        device.devicetype = 4;
                    } else if (Integer.parseInt(device.model) == 114) {
                        device.devicetype = 5;
                    } else if (Integer.parseInt(device.model) == 162 || Integer.parseInt(device.model) == 163
                            || Integer.parseInt(device.model) == 164) {
                        device.devicetype = 6;
                    } else if (Integer.parseInt(device.model) == 90) {
                        device.devicetype = 7;
                    } else {
                        device.devicetype = 1;
                    }

                    device.name = obj.getString("name");
                    device.model = obj.getString("model");
                    device.mobile = obj.getString("phone");
                    device.imei = obj.getString("sn");
                    device.deviceId = Integer.parseInt(obj.getString("id"));
                    // The wake button is shown only for the listed models, judged by the model
                    // string from this reply rather than deviceModel.
                    findViewById(R.id.wake_button).setVisibility(device.model.equals("701") || device.model.equals("150") || device.model.equals("151")
                            || device.model.equals("75") ||device.model.equals("76") ? View.VISIBLE : View.GONE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == statusRequestCode) {
            try {
                JSONObject obj = new JSONObject(result);
                // Without warning text the banner is hidden.
                if (obj.getString("warnTxt") == null || obj.getString("warnTxt").length() <= 0) {
                    warnText.setVisibility(View.GONE);
                } else {
                    // An empty first argument means the age is measured from the current time.
                    long diff = timeDifference("", obj.getString("warnTime"));
                    // Warnings younger than two days, 172,800,000 ms, are shown as time and text:
                    // a 47-hour-old warning shows and a 49-hour-old one hides. A warnTime in the
                    // future gives a negative age and also shows.
                    if (diff < 1000 * 60 * 60 * 24 * 2) {
                        warnText.setVisibility(View.VISIBLE);
                        warnText.setText(obj.getString("warnTime") + " " + obj.getString("warnTxt"));
                    } else {
                        warnText.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns currentTime minus warnTime in milliseconds, both in yyyy/MM/dd HH:mm form, with the
     * current moment standing in when currentTime is empty. Example: 10:30 against 09:00 on the
     * same day gives 5,400,000. A parse failure returns 0.
     */
    public long timeDifference(String currentTime, String warnTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long sub = 0;
        try {
            Date currentTimeDate;
            if (!TextUtils.isEmpty(currentTime)) {
                currentTimeDate = format.parse(currentTime);
            } else {
                currentTimeDate = new Date();
            }
            Date date = format.parse(warnTime);
            sub = currentTimeDate.getTime() - date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sub;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zoom_button:
                fitMapCamera();
                break;
            case R.id.my_location_button:
                if (currentLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 30)),
                            1000, null);
                }
                break;
            case R.id.nav_button:
                openNavigation();
                break;
            case R.id.locate_button:
                if (deviceLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(deviceLatLng, 16, 0, 30)),
                            1000, null);
                }
                break;
            case R.id.wake_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
                // Models 150 and 151 get the reboot confirmation text and the rest another text.
                // Once confirmed, three models send CR, 75 and 76 send N1SMSWAKE, and the others
                // send K5WAKE.
                builder.setMessage((deviceModel == 150) || (deviceModel == 151) ? R.string.confirm_reboot : R.string.confirm_pz)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                                    sendCommand("CR", "");
                                } else {
                                    if (deviceModel == 75||deviceModel == 76) {
                                        sendCommand("N1SMSWAKE", "");
                                    } else {
                                        sendCommand("K5WAKE", "");
                                    }
                                }
                            }
                        });
                builder.create();
                builder.show();
                break;
            case R.id.menu_button:
                // Toggles the drawer panel and tracks the state itself; DrawerCallbacks also
                // updates drawerOpen when the drawer settles.
                if (drawerPanel == activeDrawerView) {
                    if (!drawerOpen) {
                        drawerLayout.openDrawer(drawerPanel);
                        drawerOpen = true;
                        activeDrawerView = drawerPanel;
                    } else {
                        drawerLayout.closeDrawer(drawerPanel);
                        drawerOpen = false;
                    }
                }
                break;
            case R.id.street_view_button:
                startActivity(new Intent(this, PanoView.class));
                break;
            case R.id.refresh_button:
                // Routes through confirmHandler, which shows the model-specific confirmation
                // dialog.
                confirmHandler.sendEmptyMessage(0);
                break;
            case R.id.refresh_countdown: {
                showProgress = true;
                addressPending = true;
                // Forces an immediate refresh: the direct tick takes the countdown from 1 to 0 and
                // fires both requests with a progress indicator. The address placeholder reappears
                // only if the new fix has moved.
                countdown = 1;
                tickHandler.sendEmptyMessage(0);
                break;
            }
        }
    }

    /**
     * The interrupt makes the loop's sleep throw, which ends the thread; the my-location layer is
     * switched off while paused.
     */
    @Override
    protected void onPause() {
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        if (map != null)
            map.setMyLocationEnabled(false);
        super.onPause();
    }

    /**
     * Starts polling and reloads per-device state when the selection changed since the last
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        deviceId = AppSettings.getInstance(this).getSelectedDevice();
        // Countdown 1 makes the first tick of the new thread fetch at once.
        countdown = 1;
        if (map != null)
            map.setMyLocationEnabled(true);
        // currentDeviceId holds the id of the device last loaded. When the selection differs, the
        // marker, route, camera flag and Device are reset before the detail request, so nothing
        // from the previous device is shown against the new one.
        if (currentDeviceId != AppSettings.getInstance(this).getSelectedDevice()) {
            currentDeviceId = AppSettings.getInstance(this).getSelectedDevice();
            firstFix = true;
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
            if (deviceMarker != null) {
                deviceMarker.remove();
                deviceMarker = null;
            }
            deviceLatLng = null;
            device = null;
            requestDeviceDetail();
            // For login type 0 the model is taken from the cached device list entry whose id
            // matches; if none matches, deviceModel keeps its previous value.
            if (AppSettings.getInstance(this).getLoginType() == 0) {
                for (int i = 0; i < Application.getDeviceListJson().length(); i++) {
                    try {
                        final JSONObject jsonObject = Application.getDeviceListJson().getJSONObject(i);
                        if (AppSettings.getInstance(DeviceTrackingG.this).getSelectedDevice() == jsonObject.getInt("id")) {
                            deviceModel = jsonObject.getInt("model");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                deviceModel = AppSettings.getInstance(DeviceTrackingG.this).getSelectedDeviceModel();
            }
            // deviceModel has been updated by this point, which buildMenu depends on.
            buildMenu();
        }
        // A new ticking thread is started on every resume; it posts one tick per second until
        // onPause interrupts it.
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        tickHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        refreshThread.start();
        // The refresh and nav buttons are shown by model on every resume, using the model just
        // loaded.
        if (deviceModel == 67 || deviceModel == 69 || deviceModel == 159 || deviceModel == 260) {
            findViewById(R.id.refresh_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.refresh_button).setVisibility(View.GONE);
        }
        if (deviceModel == 75||deviceModel == 76) {
            findViewById(R.id.nav_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.nav_button).setVisibility(View.GONE);
        }
        // isGJ is fetched again on each resume, so gjFlag follows server changes.
        requestDeviceSetInfo();
    }

    /**
     * Scales by display density and rounds half up: 29 dp at density 1.5 gives (int)(43.5 + 0.5) =
     * 44 px, and at density 2.0 gives 58 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * One view is inflated per adapter and re-bound for each show, so every render of the window
     * reflects the current deviceInfo and marker title.
     */
    class DeviceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView = getLayoutInflater().inflate(R.layout.marker_info_window, null);

        @Override
        public View getInfoContents(Marker marker) {
            bindInfoView(marker, infoView);
            return infoView;
        }

        /**
         * Returning a view here replaces the whole info window frame, so the map does not call
         * getInfoContents while this returns non-null.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            bindInfoView(marker, infoView);
            // Map info windows are drawn as a static image, so the buttons react through
            // MarkerTouchListener's onMarkerTap, with the wrapper told which marker and view are
            // on screen.
            mapWrapper.setMarkerInfoView(marker, infoView);
            return infoView;
        }

        /**
         * Fills the window from deviceInfo, which is always set by the time the marker exists, and
         * attaches the button handlers again on every bind.
         */
        private void bindInfoView(Marker marker, View view) {
            TextView markerInfoText = (TextView) view.findViewById(R.id.marker_info);
            infoTitleText = (TextView) view.findViewById(R.id.title);
            infoBatteryText = (TextView) view.findViewById(R.id.battery_text);
            infoBatteryIcon = (ImageView) view.findViewById(R.id.battery_icon);
            navigateButton = (Button) view.findViewById(R.id.navigate_button);
            historyButton = (Button) view.findViewById(R.id.history_button);
            infoButton = (Button) view.findViewById(R.id.info_button);
            if (deviceModel == 700 || deviceModel==75||deviceModel==76||deviceModel==260) {
                infoButton.setText(getResources().getString(R.string.monitor));
            }
            settingsButton = (Button) view.findViewById(R.id.settings_button);
            int battery = deviceInfo.signal;
            infoTitleText.setText(deviceInfo.name);

            // Model 140 shows only an icon chosen from the batdj level: 0, 5, 1, 2 and 3 each map
            // to one icon, while 4 picks one of two icons at random on each bind. Any other level
            // keeps the previous icon.
            if (deviceModel == 140) {
                infoBatteryText.setVisibility(View.INVISIBLE);
                infoBatteryIcon.setVisibility(View.VISIBLE);
                if (deviceInfo.state == 0) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon1);
                } else if (deviceInfo.state == 5) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon2);
                } else if (deviceInfo.state == 1) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon3);
                } else if (deviceInfo.state == 2) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon4);
                } else if (deviceInfo.state == 3) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon5);
                } else if (deviceInfo.state == 4) {
                    int n = new Random().nextInt(2);
                    infoBatteryIcon.setImageResource((n < 1) ? R.drawable.battery_icon7 : R.drawable.battery_icon6);
                }

            } else {
                // For other models signal holds a percentage, and -1 hides both the text and the
                // icon.
                if (battery == -1) {
                    infoBatteryText.setVisibility(View.GONE);
                    infoBatteryIcon.setVisibility(View.GONE);
                } else {
                    infoBatteryText.setVisibility(View.VISIBLE);
                    infoBatteryIcon.setVisibility(View.VISIBLE);
                }

                infoBatteryText.setText(battery + "%");
                // Icons by percentage: 0 and 100 have their own, then bands of 1 to 20, 21 to 40,
                // 41 to 60, 61 to 80 and 81 to 99. For example 55 picks battery_icon5. Values
                // outside 0 to 100 keep the previous icon.
                if (battery == 0) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon1);
                } else if (battery == 100) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon2);
                } else if (battery > 0 && battery <= 20) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon3);
                } else if (battery > 20 && battery <= 40) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon4);
                } else if (battery > 40 && battery <= 60) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon5);
                } else if (battery > 60 && battery <= 80) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon6);
                } else if (battery > 80 && battery <= 100) {
                    infoBatteryIcon.setImageResource(R.drawable.battery_icon7);
                }
            }
            if (deviceModel == 75||deviceModel == 76) {
                navigateButton.setText(R.string.device_info);
            }
            navigateButton.setOnTouchListener(new MarkerTouchListener(navigateButton,
                    R.drawable.navigate_button_on, R.drawable.navigate_button_on) {
                @Override
                protected void onMarkerTap(View view, Marker marker) {

                    // Models 75 and 76 relabel this button and open device info instead of
                    // navigation.
                    if (deviceModel != 75 && deviceModel != 76) {
                        openNavigation();
                    } else {
                        startActivity(new Intent(DeviceTrackingG.this, DeviceInfo.class));
                    }
                }
            });
            historyButton.setOnTouchListener(new MarkerTouchListener(historyButton,
                    R.drawable.history_button_on, R.drawable.history_button_on) {
                @Override
                protected void onMarkerTap(View view, Marker marker) {
                    startActivity(new Intent(DeviceTrackingG.this, DeviceHistory.class));
                }
            });
            infoButton.setOnTouchListener(new MarkerTouchListener(infoButton,
                    R.drawable.info_button_on, R.drawable.info_button_on) {
                @Override
                protected void onMarkerTap(View view, Marker marker) {
                    // For these models the info button, relabelled to monitor, opens Audio with
                    // the current device; the others open device info.
                    if (deviceModel == 700 || deviceModel == 75||deviceModel == 76 || deviceModel == 260) {
                        Intent intent = new Intent(DeviceTrackingG.this, Audio.class);
                        intent.putExtra("device", device);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(DeviceTrackingG.this, DeviceInfo.class));
                    }
                }
            });
            settingsButton.setOnTouchListener(new MarkerTouchListener(settingsButton,
                    R.drawable.settings_button_on, R.drawable.settings_button_on) {
                @Override
                protected void onMarkerTap(View view, Marker marker) {
                    // The listed models open Setting2 even while device is still null; the others
                    // open Setting with type 0 only once device is loaded.
                    if (deviceModel == 127 || deviceModel == 140 || deviceModel == 20 || deviceModel == 12 || deviceModel == 172||
                            deviceModel == 700 || deviceModel == 701|| deviceModel == 92|| deviceModel == 150|| deviceModel == 151|| deviceModel == 166
                            || deviceModel == 75 || deviceModel == 76 || deviceModel == 260) {
                        Intent intent = new Intent();
                        intent.putExtra("device", device);
                        intent.setClass(DeviceTrackingG.this, Setting2.class);
                        startActivity(intent);
                    } else if (device != null) {
                        device.sendtype = 1;
                        Intent intent = new Intent();
                        intent.setClass(DeviceTrackingG.this, Setting.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("device", device);
                        startActivity(intent);

                    }
                }
            });
            // The body text is the title markerHandler built, so it changes only when the marker
            // is re-rendered.
            markerInfoText.setText(marker.getTitle());
        }
    }
}
