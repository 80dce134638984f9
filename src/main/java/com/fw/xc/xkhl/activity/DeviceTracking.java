/*
 * Keeps the selected device's latest position on the Baidu map. While the screen is resumed a
 * worker thread posts one tick a second, and each time the countdown reaches zero GetTracking and
 * GetDeviceStatus are fetched. A tracking reply becomes a LocationRecord that markerHandler turns
 * into the marker, popup text, route line and distance label; each new position also starts an
 * address lookup whose result rebuilds the marker again. Phone fixes from LocationClient feed the
 * same route and label. onResume spots a device switch, clears the map, fetches detail, picks
 * deviceModel and rebuilds the drawer; deviceModel then decides which buttons, commands and
 * screens appear. All replies arrive on the main thread through onResponse, told apart by request
 * id.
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.model.Device;
import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.GeoUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live tracking of the selected device on the Baidu map, with the same server calls, buttons and
 * drawer menu as DeviceTrackingG and DeviceTrackingA.
 */
public class DeviceTracking extends BaseActivity implements
        ApiRequest.ResponseListener, View.OnClickListener {
    /**
     * Mirrors the drawer state so the menu button knows whether to open or close.
     */
    private boolean drawerOpen = false;
    private int deviceId = 0;
    /**
     * Seconds between automatic fetches; countdown runs from here down to zero.
     */
    private int refreshSeconds = 10;
    /**
     * Set to 1 by onResume and the countdown link, so the next tick fetches at once.
     */
    private int countdown = refreshSeconds;
    /**
     * True until the first tracking reply after start or a device switch has been handled; it
     * decides the camera jump and the automatic popup.
     */
    boolean firstFix = true;
    /**
     * Sends ticks while resumed; onPause interrupts it and onResume starts a new one.
     */
    private Thread refreshThread = null;
    /**
     * Last resolved address, used in the popup text; onCreate seeds it with the getting-address
     * text.
     */
    private String address = "";
    /**
     * The phone's own position from the last fix; null until the first one arrives.
     */
    private LatLng currentLatLng;
    /**
     * The device position from the last tracking reply; cleared on a device switch.
     */
    private LatLng deviceLatLng;
    private RelativeLayout drawerPanel;
    private TextView addressText;
    private TextView countdownText;
    private TextView warnText;
    private DrawerLayout drawerLayout;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    /**
     * The only marker on the map; removed and set to null on a device switch, then created again
     * by the next rebuild.
     */
    private Marker deviceMarker;
    private InfoWindow infoWindow;
    /**
     * Tracks whether the user has the popup open, so each refresh reopens it with fresh data
     * instead of closing it.
     */
    private boolean infoShown = false;
    // Distance in pixels from the marker position up to the top of the marker bitmap, where the
    // info window hangs.
    private int infoOffset = 0;
    private Overlay routeOverlay;
    /**
     * Latest tracking record; null until the first successful GetTracking reply. The marker
     * rebuild, distance label and popup all read it.
     */
    private LocationRecord deviceInfo;
    /**
     * Filled by the GetDeviceDetail reply; null before it arrives and right after a device switch.
     */
    Device device;
    String pendingCommand;
    /**
     * Chosen in onResume from the device list or the settings; 0 until then. Buttons, menu entries
     * and command names all branch on it.
     */
    private int deviceModel;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuAdapter menuAdapter;
    /**
     * The device whose data is on the map, compared in onResume with the selected one. Starting at
     * 0, the first resume counts as a switch for any non-zero selected id.
     */
    int currentDeviceId;
    private int permissionRequestCode = 1;
    /**
     * Coordinates of the last address lookup; both start at 0.
     */
    private double lastLat;
    private double lastLng;
    /**
     * Shows the loading dialog on the next tracking fetch only; requestTrackingData clears it.
     */
    private boolean showProgress = true;
    /**
     * isGJ from GetDeviceSetInfo; 0 until a reply sets it, and sendCommand reads it for model 76.
     */
    private int gjFlag;
    /**
     * True when the next lookup should first show the getting-address placeholder; true at start
     * and after a manual refresh.
     */
    private boolean addressPending = true;
    /**
     * Request ids that tell the detail and status replies apart in onResponse from 0, 1 and 101.
     */
    int deviceDetailCode = 51;
    int statusRequestCode = 52;
    /**
     * Two digits, so 9 seconds shows as 09.
     */
    DecimalFormat countdownFormat = new DecimalFormat("00");

    /**
     * Opens the reboot confirmation. The command sent depends on the model.
     */
    private Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
                builder.setMessage(R.string.confirm_reboot)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Same CR group as the wake button except that 159 is in it here;
                                // 700 and 701 get K5DW, every other model S71DM.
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

    /**
     * One tick per second from refreshThread. At zero it fetches tracking and status and restarts
     * the cycle at refreshSeconds.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Runs on the main thread, so countdown is only ever changed there. With countdown
                // 1 the next tick reaches 0, fetches, and starts over at 10.
                countdown = countdown - 1;
                if (countdown <= 0) {
                    requestTrackingData();
                    requestDeviceStatus();
                    countdown = refreshSeconds;
                }
                // Set after the reset, so a fetch tick shows 10 rather than 00.
                countdownText.setText(countdownFormat.format(countdown));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Gets Geocoder results from the worker thread and applies them on the main thread, then
     * rebuilds the marker so the popup text carries the new address.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                addressText.setText(AppSettings.getInstance(DeviceTracking.this).getSelectedDeviceName() + ":" + msg.obj);
                address = (String) msg.obj;
                markerHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the device marker from deviceInfo: direction icon and name as the marker bitmap,
     * the multi-line info text as the marker title.
     */
    private Handler markerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                deviceLatLng = new LatLng(deviceInfo.latitude, deviceInfo.longitude);
                // time holds the reply's course, so the icon follows the heading; a course that is
                // not a whole number throws and the catch skips the whole rebuild.
                Drawable drawable = getResources().getDrawable(DirectionIcons.getDirectionIconForType(
                        Integer.parseInt(deviceInfo.time), deviceInfo.direction));
                View tooltipView = getLayoutInflater().inflate(R.layout.map_tooltip, null);
                TextView textView = (TextView) tooltipView.findViewById(R.id.icon_text);
                ImageView imageView = (ImageView) tooltipView.findViewById(R.id.icon_image);
                imageView.setImageDrawable(drawable);
                textView.setText(deviceInfo.name);
                String stautsString = "";
                // direction holds the reply's status code. Codes outside 0 to 4 leave the status
                // text empty; the alarm suffix follows the label.
                switch (deviceInfo.direction) {
                    case 0:
                        stautsString = getString(R.string.nrml) + " " + deviceInfo.alarmType;
                        break;
                    case 1:
                        stautsString = getString(R.string.fencein) + " " + deviceInfo.alarmType;
                        break;
                    case 2:
                        stautsString = getString(R.string.fenceout) + " " + deviceInfo.alarmType;
                        break;
                    case 3:
                        stautsString = getString(R.string.alarm) + " " + deviceInfo.alarmType;
                        break;
                    case 4:
                        stautsString = getString(R.string.anis) + " " + deviceInfo.alarmType;
                        break;
                }
                String signal = "";
                // battery holds the reply's isGPS and picks the signal source label; values other
                // than 0, 1 and 2 leave it empty.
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
                // imei holds positionTime and location serverTime, so the first two lines are the
                // position time and the server time.
                String string = getString(R.string.imei) + "：" + deviceInfo.imei + "\n"
                        + getString(R.string.time) + "：" + deviceInfo.location + "\n";
                // For these models the popup also shows the sn from the detail reply, which is
                // kept in device.imei and labelled as SIM number.
                if (device != null && (device.model.equals("150") || device.model.equals("701") || device.model.equals("90")
                        || device.model.equals("21") || device.model.equals("75") || device.model.equals("76"))) {
                    string += getString(R.string.sim_number) + "：" + device.imei + "\n";
                }
                string += getString(R.string.status) + stautsString + "\n"
                        + getString(R.string.gmz) + "：" + signal + "\n"
                        + getString(R.string.direction) + ":" + getString(DirectionIcons.getDirectionName(Integer.parseInt(deviceInfo.time))) + "\n"
                        + getString(R.string.speed) + ":" + deviceInfo.speed + "Km/h";
                // valid holds isStop and address holds stm, so the stop line shows only for a
                // stopped device whose reply had stm.
                if (deviceInfo.valid && deviceInfo.address != null && deviceInfo.address.length() > 0) {
                    // stm is the stop duration in minutes, shown as days, hours and minutes.
                    int stm = Integer.parseInt(deviceInfo.address);
                    // E.g. stm 1565: day 1, hour (1565 - 1440) / 60 = 2, minute 1565 - 1440 - 120
                    // = 5, shown as 1 day, 2 hours, 5 minutes with the day, ss and minute labels.
                    int day = stm / 1440;
                    int hour = (stm - day * 24 * 60) / 60;
                    String str_hour = "";
                    // Hours show whenever days or hours are non-zero, so stm 1440 gives 1 day, 0
                    // hours and 0 minutes, and stm 45 gives 45 minutes alone.
                    if (hour > 0 || day > 0) {
                        str_hour = hour + getString(R.string.ss);
                    }
                    int minute = stm - day * 24 * 60 - hour * 60;
                    String day_text = "";
                    if (day > 0) {
                        day_text = day + getString(R.string.day);
                    }
                    string += "\n" + getString(R.string.stop_status) + "：" + day_text +
                            str_hour + minute + getString(R.string.minute);
                }
                // An empty address shows the not-found text; at start address holds the
                // getting-address text, so that shows until a lookup answers.
                string += "\n" + getString(R.string.address) + "：" +
                        (TextUtils.isEmpty(address) ? getString(R.string.address_not_found) : address) + "\n";
                // The inflated tooltip, icon plus name, becomes the marker bitmap; its width sets
                // the anchor, e.g. a 40 px icon in a 200 px bitmap gives 40 / 2 / 200 = 0.1, so
                // the point sits under the icon's centre.
                Bitmap bitmap = Monitoring.viewToBitmap(tooltipView);
                if (deviceMarker == null) {
                    // Anchored at the centre of the direction icon, not of the whole bitmap.
                    deviceMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(deviceLatLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor((float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()), 0.5f)
                            .zIndex(9));
                } else {
                    deviceMarker.setPosition(deviceLatLng);
                    deviceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                // The title carries the popup text, which bindInfoView reads back.
                deviceMarker.setTitle(string);
                // Negative half the bitmap height, since the anchor is at mid-height; e.g. a 120
                // px bitmap gives -60.
                infoOffset = -bitmap.getHeight() / 2;
                drawRoute();
                updateDistanceLabel();
                // The camera jumps to the device only on the first fix after start or a device
                // switch, and the popup opens then. Later refreshes keep it as the user left it.
                if (firstFix) {
                    centerOn(deviceLatLng);
                }
                if (firstFix || infoShown) {
                    showInfoWindow();
                }
                firstFix = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Phone fixes: the blue dot, then the route line and the distance label.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }
            // The accuracy circle uses the fix's radius; the direction is a constant.
            MyLocationData myLocData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(myLocData);
            // Kept for the distance label, the route line and the my-location button.
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            drawRoute();
            updateDistanceLabel();
        }
    }

    /**
     * Rebuilds the drawer. type 1 is a group separator, 2 a small separator, 3 the logout row,
     * and 0 a normal entry.
     */
    private void buildMenu() {
        // Cleared first, because it runs again on every device switch.
        menuItems.clear();
        // These models get the Setting2 shortcut with type alarm_shock. The six models excluded by
        // the next check get no settings entry at all.
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 166 || deviceModel == 75
                || deviceModel == 76) {
            addMenuItem(R.drawable.settings_icon, R.string.menu_setting, new ItemAction() {
                @Override
                public void execute() {
                    Intent intent = new Intent(DeviceTracking.this, Setting2.class);
                    intent.putExtra("type", "alarm_shock");
                    startActivity(intent);
                }
            });
        } else if (deviceModel != 127 && deviceModel != 140 && deviceModel != 20 && deviceModel != 12 && deviceModel != 172 && deviceModel != 260) {
            addMenuItem(R.drawable.settings_icon, R.string.menu_setting, new ItemAction() {
                @Override
                public void execute() {
                    // Does nothing until the detail reply has filled device.
                    if (device != null) {
                        // sendtype is set to 1 on the shared Device object before it is passed on.
                        device.sendtype = 1;
                        Intent intent = new Intent(DeviceTracking.this, Setting.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("device", device);
                        startActivity(intent);
                    }
                }
            });
        }
        addMenuItem(R.drawable.geofence_icon, R.string.menu_geofence, new ItemAction() {
            @Override
            public void execute() {
                startActivity(new Intent(DeviceTracking.this, DeviceZone.class));
            }
        });
        // Only these models list the platform's voice recordings in the menu.
        if (deviceModel == 164 || deviceModel == 21 || deviceModel == 63 || deviceModel == 72 || deviceModel == 124
                || deviceModel == 130 || deviceModel == 125 || deviceModel == 129 || deviceModel == 92 || deviceModel == 166) {
            addMenuItem(R.drawable.sound_recording_icon, R.string.menu_listen2, new ItemAction() {
                @Override
                public void execute() {
                    Intent intent = new Intent(DeviceTracking.this, Audio.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            });
        }
        addMenuItem(R.drawable.message_icon, R.string.menu_message, new ItemAction() {
            @Override
            public void execute() {
                startActivity(new Intent(DeviceTracking.this, DeviceMessage.class));
            }
        });
        addMenuItem(R.drawable.device_info_icon2, R.string.menu_device_info, new ItemAction() {
            @Override
            public void execute() {
                startActivity(new Intent(DeviceTracking.this, DeviceInfo.class));
            }
        });
        // Only these models get the protect and factory entries; confirmCommand still sends
        // K5CONTROL for 700.
        if (deviceModel == 700 || deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
            addMenuItem(R.drawable.device_protect_icon, R.string.device_protect, new ItemAction() {
                @Override
                public void execute() {
                    confirmCommand(R.string.device_protect, "RESET", "02");
                }
            });
            addMenuItem(R.drawable.factory_setting_icon, R.string.factory_setting, new ItemAction() {
                @Override
                public void execute() {
                    confirmCommand(R.string.factory_setting, "FACTORY", "03");
                }
            });
        }
        // Replaces nothing: the device group's last entry keeps its small separator, and this
        // group separator follows it.
        addSeparator(1);
        // The device list entry appears only for login type 0.
        if (AppSettings.getInstance(this).getLoginType() == 0) {
            addMenuItem(R.drawable.my_devices_icon, R.string.menu_my_devices, new ItemAction() {
                @Override
                public void execute() {
                    startActivity(new Intent(DeviceTracking.this, Monitoring.class));
                }
            });
        }
        addMenuItem(R.drawable.recharge_menu_icon, R.string.menu_recharge, new ItemAction() {
            @Override
            public void execute() {
                Intent intent = new Intent(DeviceTracking.this, Recharge.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        addMenuItem(R.drawable.alarmset_menu_icon, R.string.menu_alarmset, new ItemAction() {
            @Override
            public void execute() {
                startActivity(new Intent(DeviceTracking.this, AlarmSet.class));
            }
        });
        addMenuItem(R.drawable.change_password_icon, R.string.menu_change_password, new ItemAction() {
            @Override
            public void execute() {
                startActivity(new Intent(DeviceTracking.this, Password.class));
            }
        });
        // The last entry of the group takes the group separator instead of a small one.
        menuItems.remove(menuItems.size() - 1);
        addSeparator(1);
        // type 3 picks the drawer_logout layout, so iconRes and labelRes stay unused.
        MenuItem item = new MenuItem();
        item.type = 3;
        item.action = new ItemAction() {
            @Override
            public void execute() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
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
        // Makes the list redraw the rebuilt entries.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Adds an entry followed by a small separator.
     */
    private void addMenuItem(int iconRes, int labelRes, ItemAction action) {
        MenuItem item = new MenuItem();
        item.iconRes = iconRes;
        item.labelRes = labelRes;
        item.action = action;
        menuItems.add(item);
        addSeparator(2);
    }

    /**
     * Separators carry no action, so taps on them do nothing.
     */
    private void addSeparator(int type) {
        MenuItem item = new MenuItem();
        item.type = type;
        menuItems.add(item);
    }

    /**
     * Device protect and factory reset: models 150, 151 and 260 take their own command, the
     * others K5CONTROL with the given parameter.
     */
    private void confirmCommand(int titleRes, final String command, final String paramter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
        // Both commands reuse the reboot confirmation text under their own title.
        builder.setTitle(titleRes).setMessage(R.string.confirm_reboot)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // E.g. protect on model 150 sends RESET, on model 700 K5CONTROL with 02.
                        if (deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                            sendCommand(command, "");
                        } else {
                            sendCommand("K5CONTROL", paramter);
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    private void requestLocationPermission() {
        // Runtime permissions exist only from API 23; earlier versions grant them at install.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Asks for both whenever either one is missing.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
        }
    }

    /**
     * Renders menuItems by type and inflates a new view for every row, since rows of different
     * types use different layouts.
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
            // Returns the position itself; the click listener reads menuItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so a recycled row of another type cannot show the wrong
            // layout.
            MenuItem item = menuItems.get(position);
            if (item.type == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_sep, parent, false);
            } else if (item.type == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_small_sep, parent, false);
            } else if (item.type == 3) {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_logout, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
                ((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(item.iconRes);
                ((TextView) convertView.findViewById(R.id.item_label)).setText(item.labelRes);
            }
            return convertView;
        }
    }

    /**
     * Hands the device position to any app that handles geo: URIs; nothing happens without a
     * position or without such an app.
     */
    private void openNavigation() {
        if (deviceLatLng == null) {
            return;
        }
        try {
            // E.g. a device at 39.9, 116.4 gives geo:39.9,116.4.
            Uri mapUri = Uri.parse("geo:" + deviceLatLng.latitude + "," + deviceLatLng.longitude);
            startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void sendCommand(String command, String paramters) {
        // For model 76, the isGJ flag from GetDeviceSetInfo blocks every command with a notice.
        if (deviceModel == 76 && gjFlag == 1) {
            Toast.makeText(DeviceTracking.this, R.string.unsupport_func7, Toast.LENGTH_LONG).show();
            return;
        }
        // Kept so the -5 reply can be matched to the command that caused it.
        pendingCommand = command;
        // Reply id 101 routes the result code to the command branch of onResponse.
        ApiRequest task = new ApiRequest(DeviceTracking.this, 101, true, "SendCommandByAPP");
        HashMap<String, Object> param = new HashMap<String, Object>();
        // SN is always sent empty; the device is named by DeviceID.
        param.put("SN", "");
        param.put("DeviceID", AppSettings.getInstance(DeviceTracking.this).getSelectedDevice());
        param.put("CommandType", command);
        param.put("Model", String.valueOf(deviceModel));
        param.put("Paramter", paramters);
        task.setResponseListener(this);
        task.execute(param);
    }

    /**
     * Keeps drawerOpen in step when the drawer closes by other means than the menu button.
     */
    private class DrawerCallbacks extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerClosed(View view) {
            drawerOpen = false;
        }

        @Override
        public void onDrawerOpened(View view) {
            drawerOpen = true;
        }
    }

    /**
     * Work run when a drawer row is tapped.
     */
    interface ItemAction {
        void execute();
    }

    /**
     * type 0 rows use iconRes and labelRes; the other types use only their layout.
     */
    class MenuItem {
        int iconRes;
        int labelRes;
        public int type;
        ItemAction action;
    }

    /**
     * Hidden until both positions are known. A phone location with a coordinate of exactly 0 or -1
     * is treated as no fix.
     */
    private void updateDistanceLabel() {
        View distanceLayout = findViewById(R.id.distance_layout);
        TextView distanceText = (TextView) findViewById(R.id.distance);
        if (deviceLatLng == null || currentLatLng == null || currentLatLng.latitude == 0 ||
                currentLatLng.longitude == 0 || currentLatLng.latitude == -1 || currentLatLng.longitude == -1) {
            distanceLayout.setVisibility(View.GONE);
            return;
        }
        // Straight-line distance in metres between device and phone.
        double distance = GeoUtils.distanceMeters(deviceLatLng.latitude, deviceLatLng.longitude, currentLatLng.latitude, currentLatLng.longitude);
        // 3000 km or more hides the label.
        if (distance >= 3000000) {
            distanceLayout.setVisibility(View.GONE);
            return;
        }
        distanceLayout.setVisibility(View.VISIBLE);
        // Under 1 km with gpsSignal (zfj) 1, the parking text shows for isGPS 0 within 500 m,
        // isGPS 2 within 200 m and any isGPS other than 0, 1 or 2; isGPS 1 never shows it.
        if (distance >= 1000) {
            // Whole kilometres, truncated: 2750 m shows as 2km.
            distanceText.setText(getString(R.string.distanc) + " " + (int) (distance / 1000) + "km");
        } else if (deviceInfo.gpsSignal == 1 && !((deviceInfo.battery == 0 && distance > 500) || deviceInfo.battery == 1
                || (deviceInfo.battery == 2 && distance > 200))) {
            // zfj 1 and a device this close: the parking text replaces the distance.
            distanceText.setText(R.string.car_parking);
        } else {
            // Whole metres, truncated: 742.9 m shows as 742m.
            distanceText.setText(getString(R.string.distanc) + " " + (int) distance + "m");
        }
    }

    private void lookupAddress(final double lat, final double lng) {
        // Repeated fixes at the same coordinates skip the address lookup.
        if (lastLat == lat && lastLng == lng) {
            return;
        }
        // Stored before the lookup finishes, so a failed lookup is not retried for the same point.
        lastLat = lat;
        lastLng = lng;
        // Shown only on the first lookup and after a manual refresh; later ones update in place.
        if (addressPending) {
            addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + getString(R.string.getting_address));
        }
        // Chinese locales ask the server (reply id 1), the others the platform Geocoder on a
        // worker thread.
        if (!Locale.getDefault().toString().contains("zh")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Geocoder works over the network and blocks, hence the worker thread; up to 5
                    // results are asked for, and only the first line of the first is used.
                    Geocoder geocoder = new Geocoder(DeviceTracking.this);
                    try {
                        List<Address> result = geocoder.getFromLocation(lat, lng, 5);
                        // No result or an IOException sends nothing, so the previous address
                        // stays.
                        if (result != null && result.size() > 0) {
                            Message msg = new Message();
                            msg.obj = result.get(0).getAddressLine(0);
                            addressHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // No dialog; id 1 brings the plain address text back to onResponse.
            ApiRequest task = new ApiRequest(DeviceTracking.this, 1, false, "GetAddressByLatlng");
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("Lat", String.valueOf(lat));
            param.put("Lng", String.valueOf(lng));
            param.put("MapType", "Baidu");
            param.put("Language", getResources().getConfiguration().locale.getLanguage());
            task.setResponseListener(this);
            task.execute(param);
        }
        // Cleared right away, so later automatic lookups update without the placeholder.
        addressPending = false;
    }

    private void requestTrackingData() {
        ApiRequest task = new ApiRequest(DeviceTracking.this, 0, showProgress, "GetTracking");
        HashMap<String, Object> param = new HashMap<String, Object>();
        // deviceId is refreshed from the settings in onResume.
        param.put("DeviceID", deviceId);
        param.put("Model", 0);
        param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        param.put("MapType", "Baidu");
        param.put("Language", getResources().getConfiguration().locale.getLanguage());
        task.setResponseListener(this);
        task.execute(param);
        // Only the first fetch after start or a manual refresh shows the progress indicator.
        showProgress = false;
    }

    /**
     * Zoom 16 every time, replacing whatever zoom the user had chosen.
     */
    private void centerOn(LatLng latLng) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(16f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Shows both positions when both are known, otherwise centres on whichever one is present.
     */
    private void fitMapCamera() {
        if (currentLatLng != null && deviceLatLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currentLatLng);
            builder.include(deviceLatLng);
            // The bounds fit both points into the view, at whatever zoom that needs.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        } else if (deviceLatLng != null) {
            centerOn(deviceLatLng);
        } else if (currentLatLng != null) {
            centerOn(currentLatLng);
        }
    }

    private void requestDeviceDetail() {
        // Shows the loading dialog; the reply under deviceDetailCode fills device.
        ApiRequest task = new ApiRequest(DeviceTracking.this, deviceDetailCode, true, "GetDeviceDetail");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTracking.this).getSelectedDevice());
        param.put("TimeZones", AppSettings.getInstance(DeviceTracking.this).getTimeZone());
        task.setResponseListener(this);
        task.execute(param);
    }

    private void requestDeviceSetInfo() {
        ApiRequest task = new ApiRequest(DeviceTracking.this, 0, false, "GetDeviceSetInfo");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTracking.this).getSelectedDevice());
        // Request id 0 is also GetTracking's, so this reply gets its own listener.
        task.setResponseListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(String method, int id, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing or empty isGJ keeps the previous gjFlag.
                    if (obj.getInt("state") == 0 && obj.has("isGJ") && obj.getString("isGJ").length() > 0) {
                        gjFlag = Integer.parseInt(obj.getString("isGJ"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(param);
    }

    private void requestDeviceStatus() {
        ApiRequest task = new ApiRequest(DeviceTracking.this, statusRequestCode, false, "GetDeviceStatus");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", AppSettings.getInstance(DeviceTracking.this).getSelectedDevice());
        param.put("TimeZones", AppSettings.getInstance(DeviceTracking.this).getTimeZone());
        // FilterWarn is the four-character alarmset that AlarmSet derives from the alarm flags.
        param.put("FilterWarn", AppSettings.getInstance(DeviceTracking.this).getAlarmset());
        param.put("Language", getResources().getConfiguration().locale.getLanguage());
        task.setResponseListener(this);
        task.execute(param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_tracking);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPanel = (RelativeLayout) findViewById(R.id.drawer_panel);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // DrawerCallbacks keeps drawerOpen right when the drawer closes without the menu button.
        drawerLayout.setDrawerListener(new DrawerCallbacks());
        // Locked closed, so only the menu button opens the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.zoom_button).setOnClickListener(this);
        findViewById(R.id.my_location_button).setOnClickListener(this);
        findViewById(R.id.locate_button).setOnClickListener(this);
        findViewById(R.id.refresh_button).setOnClickListener(this);
        findViewById(R.id.street_view_button).setOnClickListener(this);
        findViewById(R.id.menu_button).setOnClickListener(this);
        findViewById(R.id.wake_button).setOnClickListener(this);
        findViewById(R.id.refresh_countdown).setOnClickListener(this);
        findViewById(R.id.nav_button).setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.address);
        addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + getString(R.string.getting_address));
        countdownText = (TextView) findViewById(R.id.countdown);
        warnText = (TextView) findViewById(R.id.warn_text);
        // No position exists yet, so this hides the label.
        updateDistanceLabel();

        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();
        mapView.showScaleControl(true);
        mapView.showZoomControls(true);
        // Until a lookup succeeds, the popup's address line shows the "getting address" text.
        address = getString(R.string.getting_address);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new LocationReceiver());
        // A phone fix every 2 s in bd09ll coordinates, matching the map, with GPS on; the client
        // runs between onResume and onPause.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        locationClient.setLocOption(option);
        // Shows the phone's blue dot once setMyLocationData gives it a position.
        baiduMap.setMyLocationEnabled(true);
        // The device marker is the only marker, so any marker tap opens the device popup;
        // returning true consumes the tap.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow();
                return true;
            }
        });
        // Tapping the map or a point of interest closes the popup and clears infoShown, so
        // refreshes stop reopening it.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {
                hideInfoWindow();
            }
        });
        // Checked shows satellite imagery, unchecked the normal map.
        CheckBox mapType = (CheckBox) findViewById(R.id.map_type);
        mapType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                baiduMap.setMapType(isChecked ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
            }
        });

        ListView listView = (ListView) findViewById(R.id.drawer_list_view);
        menuAdapter = new MenuAdapter(this);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separator rows have no action and ignore taps.
                if (menuItems.get(position).action != null) {
                    menuItems.get(position).action.execute();
                }
            }
        });
        // Started explicitly within this package, so the Alert service runs while tracking is
        // open.
        Intent intent = new Intent(this, Alert.class);
        intent.setPackage(getPackageName());
        startService(intent);
        requestLocationPermission();
        TextView robotText = (TextView) findViewById(R.id.robot_text);
        // The support text is shown only in Chinese locales.
        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            robotText.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned result = Html.fromHtml(getString(R.string.robot_support));
            // Blue is used only when the support HTML carries colour spans of its own.
            if (result.getSpans(0, result.length(), ForegroundColorSpan.class).length > 0) {
                robotText.setTextColor(Color.BLUE);
            }
            robotText.setText(result);
        } else {
            robotText.setVisibility(View.GONE);
        }
    }

    /**
     * Back asks before leaving the app and is reported as handled; other keys take their default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key repeats without opening a second dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
        }
        // true for back keeps the default handling from finishing the screen; the dialog decides.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Titled as logout but worded as exit; confirming ends the whole app through exitApp, not just
     * this screen.
     */
    protected void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
        builder.setMessage(R.string.exit_confirm);
        builder.setTitle(R.string.menu_logout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Application.getInstance().exitApp();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * One device-to-phone segment, replaced on every redraw.
     */
    public void drawRoute() {
        // Both ends are needed; one missing leaves any earlier line in place.
        if (deviceLatLng == null || currentLatLng == null) {
            return;
        }
        if (routeOverlay != null) {
            routeOverlay.remove();
        }
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(deviceLatLng);
        points.add(currentLatLng);
        routeOverlay = baiduMap.addOverlay(new PolylineOptions().points(points).width(5));
    }

    /**
     * A fresh popup view is bound on every show, so no label stays from a previous device.
     */
    private void showInfoWindow() {
        if (deviceMarker == null || deviceInfo == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.marker_info_window, null);
        bindInfoView(view);
        // infoOffset lifts the popup above the marker bitmap instead of over it.
        infoWindow = new InfoWindow(view, deviceMarker.getPosition(), infoOffset);
        baiduMap.showInfoWindow(infoWindow);
        infoShown = true;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            baiduMap.hideInfoWindow(infoWindow);
        }
        // Cleared even when no popup was ever made, so it always matches what the user sees.
        infoShown = false;
    }

    @Override
    public void onResponse(String method, int id, String result) {
        if (id == 0) {
            try {
                JSONObject obj = new JSONObject(result);
                int state = obj.getInt("state");
                if (state != 0) {
                    // State 3001 ends the session. Any other non-zero state carries no fix.
                    if (state == 3001) {
                        Application.getInstance().logout();
                        return;
                    }
                    // Without a device fix the camera still moves once, to the phone's position
                    // when it is known, and firstFix is spent.
                    if (firstFix && currentLatLng != null) {
                        fitMapCamera();
                        firstFix = false;
                    }
                    return;
                }
                // The reply keys go to the LocationRecord fields as in DeviceTrackingG: battery
                // to signal, positionTime to imei, serverTime to location, course to time, isStop
                // to valid, stm to address, isGPS to battery, status to direction, batdj to state
                // and zfj to gpsSignal.
                LocationRecord record = new LocationRecord();
                record.signal = obj.getInt("battery");
                // id and name come from the settings, not from the reply.
                record.id = AppSettings.getInstance(this).getSelectedDevice();
                record.name = AppSettings.getInstance(this).getSelectedDeviceName();
                record.imei = obj.getString("positionTime");
                record.location = obj.getString("serverTime");
                // lat and lng arrive as strings and are parsed here.
                record.longitude = Double.parseDouble(obj.getString("lng"));
                record.latitude = Double.parseDouble(obj.getString("lat"));
                record.time = obj.getString("course");
                record.speed = Double.parseDouble(obj.getString("speed"));
                record.valid = obj.getInt("isStop") == 1;
                // A missing stm leaves address null, which hides the stop line.
                record.address = obj.optString("stm", null);
                record.battery = obj.getInt("isGPS");
                record.alarmType = "";
                // A status like "3-12" is a status code and an alarm suffix.
                String status = obj.getString("status");
                if (status.indexOf("-") >= 0) {
                    String[] parts = status.split("-");
                    // E.g. 3-12 gives direction 3 and alarmType 12; 3- gives direction 3 and no
                    // suffix, since split drops the trailing empty part.
                    record.direction = Integer.parseInt(parts[0]);
                    if (parts.length > 1) {
                        record.alarmType = parts[1];
                    }
                } else {
                    record.direction = obj.getInt("status");
                }
                // batdj and zfj are optional; without them state and gpsSignal keep their initial
                // values.
                if (obj.has("batdj")) {
                    record.state = obj.getInt("batdj");
                }
                if (obj.has("zfj")) {
                    record.gpsSignal = obj.getInt("zfj");
                }
                deviceInfo = record;
                // Every successful reply rebuilds the marker and asks for an address;
                // lookupAddress skips unchanged coordinates.
                markerHandler.sendEmptyMessage(0);
                lookupAddress(deviceInfo.latitude, deviceInfo.longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == 1) {
            // An empty address reply is ignored, so the previous address stays.
            if (result.length() > 0) {
                addressText.setText(AppSettings.getInstance(this).getSelectedDeviceName() + ":" + result);
                address = result;
                markerHandler.sendEmptyMessage(0);
            }
        } else if (id == 101) {
            // -1 to -4 each have a message; -5 is shown only after K5WAKE, and any other reply
            // shows nothing.
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.send_command_failed1, 3000).show();
            } else if (result.equals("-2")) {
                Toast.makeText(this, R.string.send_command_failed2, 3000).show();
            } else if (result.equals("-3")) {
                Toast.makeText(this, R.string.device_is_offline2, 3000).show();
            } else if (result.equals("-4")) {
                Toast.makeText(this, R.string.device_is_offline, 3000).show();
            } else if (result.equals("-5") && "K5WAKE".equals(pendingCommand)) {
                Toast.makeText(this, R.string.device_is_busy, 3000).show();
            }
        } else if (id == deviceDetailCode) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("state") == 0) {
                    Device detail = new Device();
                    detail.model = obj.getString("model");
                    // A model that is not a number throws here, and device stays null.
                    int model = Integer.parseInt(detail.model);
                    // 71, 123 and 114 give devicetype 2, 4 and 5; 162 to 164 give 6; 90 gives 7;
                    // all others 1.
                    if (model == 71) {
                        detail.devicetype = 2;
                    } else if (model == 123) {
                        detail.devicetype = 4;
                    } else if (model == 114) {
                        detail.devicetype = 5;
                    } else if (model == 162 || model == 163 || model == 164) {
                        detail.devicetype = 6;
                    } else if (model == 90) {
                        detail.devicetype = 7;
                    } else {
                        detail.devicetype = 1;
                    }
                    detail.name = obj.getString("name");
                    detail.mobile = obj.getString("phone");
                    // sn is kept in imei, which the popup shows as SIM number for some models.
                    detail.imei = obj.getString("sn");
                    detail.deviceId = Integer.parseInt(obj.getString("id"));
                    device = detail;
                    // Judged by the detail reply's model text, while the command the button sends
                    // follows deviceModel.
                    findViewById(R.id.wake_button).setVisibility(device.model.equals("701") || device.model.equals("150") || device.model.equals("151")
                            || device.model.equals("75") || device.model.equals("76") ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == statusRequestCode) {
            try {
                JSONObject obj = new JSONObject(result);
                // The banner shows a warning younger than two days.
                if (obj.getString("warnTxt").length() > 0
                        && timeDifference(obj.getString("warnTime")) < 1000L * 60 * 60 * 24 * 2) {
                    // E.g. a warning 30 hours old shows and one 49 hours old hides; a warnTime
                    // that does not parse counts as 0 and shows.
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setText(obj.getString("warnTime") + " " + obj.getString("warnTxt"));
                } else {
                    warnText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Milliseconds from warnTime (yyyy/MM/dd HH:mm) to now, or 0 if it does not parse.
     */
    public long timeDifference(String warnTime) {
        try {
            // Parsed in the phone's default time zone; a warnTime in the future gives a negative
            // value, which also shows.
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(warnTime);
            return new Date().getTime() - date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zoom_button:
                fitMapCamera();
                break;
            case R.id.my_location_button:
                // Nothing happens before the first phone fix.
                if (currentLatLng != null) {
                    centerOn(currentLatLng);
                }
                break;
            case R.id.nav_button:
                openNavigation();
                break;
            case R.id.locate_button:
                if (deviceLatLng != null) {
                    centerOn(deviceLatLng);
                }
                break;
            case R.id.wake_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
                // Models 150 and 151 show the reboot wording. Other models show the wake wording.
                builder.setMessage((deviceModel == 150) || (deviceModel == 151) ? R.string.confirm_reboot : R.string.confirm_pz)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The command follows deviceModel, not the detail reply: CR for
                                // 150, 151 and 260, N1SMSWAKE for 75 and 76, K5WAKE otherwise.
                                if (deviceModel == 150 || deviceModel == 151 || deviceModel == 260) {
                                    sendCommand("CR", "");
                                } else if (deviceModel == 75 || deviceModel == 76) {
                                    sendCommand("N1SMSWAKE", "");
                                } else {
                                    sendCommand("K5WAKE", "");
                                }
                            }
                        });
                builder.create();
                builder.show();
                break;
            case R.id.menu_button:
                // Toggles by drawerOpen, since the locked drawer can only be opened from here.
                if (!drawerOpen) {
                    drawerLayout.openDrawer(drawerPanel);
                    drawerOpen = true;
                } else {
                    drawerLayout.closeDrawer(drawerPanel);
                    drawerOpen = false;
                }
                break;
            case R.id.street_view_button:
                startActivity(new Intent(this, PanoView.class));
                break;
            case R.id.refresh_button:
                // Posted to confirmHandler, so the dialog opens after this click returns.
                confirmHandler.sendEmptyMessage(0);
                break;
            // Forces an immediate fetch with progress shown, and shows the "getting address"
            // placeholder again.
            case R.id.refresh_countdown:
                showProgress = true;
                addressPending = true;
                countdown = 1;
                tickHandler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    protected void onPause() {
        if (refreshThread != null) {
            // Interrupting ends the sleep loop, so no ticks arrive while paused.
            refreshThread.interrupt();
        }
        mapView.onPause();
        // Stops phone fixes while the screen is not visible.
        locationClient.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        locationClient.start();
        // Picks up a device chosen on another screen.
        deviceId = AppSettings.getInstance(this).getSelectedDevice();
        // The first tick after resume fetches tracking and status at once.
        countdown = 1;
        // On a device switch, nothing from the previous device stays on the map.
        if (currentDeviceId != AppSettings.getInstance(this).getSelectedDevice()) {
            currentDeviceId = AppSettings.getInstance(this).getSelectedDevice();
            // The next tracking reply then centres the camera and opens the popup.
            firstFix = true;
            if (routeOverlay != null) {
                routeOverlay.remove();
                routeOverlay = null;
            }
            if (deviceMarker != null) {
                deviceMarker.remove();
                deviceMarker = null;
            }
            // Closes a popup left over from the previous device.
            hideInfoWindow();
            deviceLatLng = null;
            // Until the new detail reply, Recharge and Audio get a null device extra; Audio then
            // falls back to the selected device.
            device = null;
            // Fetched again on every switch; the reply also sets the wake button's visibility.
            requestDeviceDetail();
            if (AppSettings.getInstance(this).getLoginType() == 0) {
                // When the selected id is not in the device list, deviceModel keeps its value.
                JSONArray list = Application.getDeviceListJson();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject jsonObject = list.optJSONObject(i);
                    if (jsonObject != null && currentDeviceId == jsonObject.optInt("id")) {
                        deviceModel = jsonObject.optInt("model");
                        break;
                    }
                }
            } else {
                // Other login types read the model stored with the selected device.
                deviceModel = AppSettings.getInstance(this).getSelectedDeviceModel();
            }
            // Rebuilt only on a switch, since the entries depend on deviceModel and the login
            // type.
            buildMenu();
        }
        // A new thread on every resume: it posts a tick, then sleeps 1 s, until onPause interrupts
        // it.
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
        // The refresh button opens the reboot confirmation and is shown only for these models.
        findViewById(R.id.refresh_button).setVisibility(deviceModel == 67 || deviceModel == 69 || deviceModel == 159
                || deviceModel == 260 ? View.VISIBLE : View.GONE);
        // For models 75 and 76 the popup's navigate button opens device info, so this one
        // navigates.
        findViewById(R.id.nav_button).setVisibility(deviceModel == 75 || deviceModel == 76 ? View.VISIBLE : View.GONE);
        // Fetched on every resume, so a changed isGJ is picked up.
        requestDeviceSetInfo();
    }

    @Override
    protected void onDestroy() {
        // The MapView needs the activity's lifecycle calls passed on to it.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void bindInfoView(View view) {
        TextView infoTitleText = (TextView) view.findViewById(R.id.title);
        TextView infoBatteryText = (TextView) view.findViewById(R.id.battery_text);
        ImageView infoBatteryIcon = (ImageView) view.findViewById(R.id.battery_icon);
        Button navigateButton = (Button) view.findViewById(R.id.navigate_button);
        Button historyButton = (Button) view.findViewById(R.id.history_button);
        Button infoButton = (Button) view.findViewById(R.id.info_button);
        Button settingsButton = (Button) view.findViewById(R.id.settings_button);
        // signal holds the reply's battery percentage.
        int battery = deviceInfo.signal;
        infoTitleText.setText(deviceInfo.name);
        // Model 140 shows a battery icon chosen by level (batdj) and hides the percentage.
        if (deviceModel == 140) {
            infoBatteryText.setVisibility(View.INVISIBLE);
            // Indexed by batdj from 0 to 5; other values keep the layout's default icon.
            int[] levelIcons = {R.drawable.battery_icon1, R.drawable.battery_icon3, R.drawable.battery_icon4,
                    R.drawable.battery_icon5, R.drawable.battery_icon7, R.drawable.battery_icon2};
            if (deviceInfo.state >= 0 && deviceInfo.state <= 5) {
                infoBatteryIcon.setImageResource(levelIcons[deviceInfo.state]);
            }
        } else if (battery == -1) {
            // -1 means no battery reading.
            infoBatteryText.setVisibility(View.GONE);
            infoBatteryIcon.setVisibility(View.GONE);
        } else {
            infoBatteryText.setText(battery + "%");
            // 0 and 100 have their own icons, other values fall into 20-point bands.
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
        // For these models the info button opens the recordings instead, and its label says so.
        if (deviceModel == 700 || deviceModel == 75 || deviceModel == 76 || deviceModel == 260) {
            infoButton.setText(R.string.monitor);
        }
        if (deviceModel == 75 || deviceModel == 76) {
            navigateButton.setText(R.string.device_info);
        }
        // The info window view is a live view on the Baidu map, so plain click listeners work.
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 75 and 76 the navigation moves to the separate nav button shown by onResume.
                if (deviceModel != 75 && deviceModel != 76) {
                    openNavigation();
                } else {
                    startActivity(new Intent(DeviceTracking.this, DeviceInfo.class));
                }
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceTracking.this, DeviceHistory.class));
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same model list as the label change above.
                if (deviceModel == 700 || deviceModel == 75 || deviceModel == 76 || deviceModel == 260) {
                    Intent intent = new Intent(DeviceTracking.this, Audio.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(DeviceTracking.this, DeviceInfo.class));
                }
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These models open Setting2 even before the detail reply. All other models open
                // Setting once the detail reply has filled device.
                if (deviceModel == 127 || deviceModel == 140 || deviceModel == 20 || deviceModel == 12 || deviceModel == 172
                        || deviceModel == 700 || deviceModel == 701 || deviceModel == 92 || deviceModel == 150 || deviceModel == 151
                        || deviceModel == 166 || deviceModel == 75 || deviceModel == 76 || deviceModel == 260) {
                    Intent intent = new Intent(DeviceTracking.this, Setting2.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                } else if (device != null) {
                    // sendtype is set to 1 on the shared Device object before Setting opens with
                    // type 0.
                    device.sendtype = 1;
                    Intent intent = new Intent(DeviceTracking.this, Setting.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            }
        });
        ((TextView) view.findViewById(R.id.marker_info)).setText(deviceMarker.getTitle());
    }
}
