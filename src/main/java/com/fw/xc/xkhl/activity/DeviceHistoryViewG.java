/*
 * Replays one device's recorded track over a time range on a Google map. A history request fills
 * `points`, and its response draws the route, places start and end markers, finds stops and
 * precomputes cumulative distances. A background thread in `onResume` posts a tick to
 * `playHandler` after each delay taken from the speed bar. While the play box is checked, each
 * tick advances the progress bar by one. Every progress change calls `showPoint`, which moves a
 * rendered marker to that point. A separate request creates a share link for the same range and
 * hands the text to the system share chooser.
 */
package com.fw.xc.xkhl.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.LocationRecord;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.ApiRequest;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.GeoUtils;
import com.fw.xc.xkhl.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends BaseFragmentActivity implements ApiRequest.ResponseListener,
        GoogleMap.OnCameraChangeListener {
    /**
     * Taken from the first loaded point's name and shown as the title of every info window.
     */
    String deviceName;
    private String startTime;
    private String endTime;
    String shareUrl;
    private String shareStartTime;
    private String shareEndTime;

    private GoogleMap map;

    /**
     * Filled only by the history response in `onResponse`. Every index used by the progress bar,
     * `distances` and `stopIndexes` refers to this list.
     */
    private List<LocationRecord> points;

    Marker startMarker;
    Marker endMarker;
    private Marker infoMarker;

    /**
     * Cumulative metres from the first point, one entry per point; `showPoint` reads it, so it
     * must be built before any progress change.
     */
    double[] distances;
    /**
     * Indexes i where the gap to point i+1 exceeds ten minutes, so i+1 is always a valid index.
     */
    List<Integer> stopIndexes;
    private ImageButton backButton;
    private CheckBox playCheckBox;
    private SeekBar progressSeekBar;
    private SeekBar speedSeekBar;
    /**
     * Started in `onResume` and ended in `onPause` by interrupting its sleep.
     */
    private Thread playThread = null;

    /**
     * Makes only the first `showPoint` call zoom to level 15; later calls just recentre when
     * needed.
     */
    private boolean isFirstMove = true;

    /**
     * Cleared when the info adapter renders a stop or endpoint marker and set again when it
     * renders the moving marker. `showPoint` opens the moving marker's window only while it is
     * set.
     */
    boolean showInfoWindow = true;

    /**
     * Created on the thread that constructs the activity, so ticks from `playThread` are handled
     * there and may touch the seek bars.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            try {

                if (playCheckBox.isChecked()) {
                    // At the last index, unchecking the box ends playback rather than looping; the
                    // play listener rewinds on the next start.
                    if (progressSeekBar.getProgress() < progressSeekBar.getMax()) {
                        progressSeekBar.setProgress(progressSeekBar.getProgress() + 1);
                    } else {
                        playCheckBox.setChecked(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        };

    };
    private Polyline polyline;
    private View infoView;
    private RelativeLayout mapLayout;
    private final int shareRequestCode = 11;
    private final int errorRequestCode = 12;

    /**
     * Routes each info window by title prefix: "Midd" marks stop markers, "##" marks start and end
     * markers, and any other title is the moving marker's full text.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private final View contentView;

        MarkerInfoAdapter() {
            // One view is inflated once and refilled for every marker, so only one window's
            // contents exist at a time.
            contentView = getLayoutInflater().inflate(R.layout.infowindow, null);
        }

        private void fillInfoWindow(Marker marker, View view) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            View gpsTipView = view.findViewById(R.id.gps_tip);
            view.findViewById(R.id.red_line).setVisibility(View.GONE);
            gpsTipView.setVisibility(View.GONE);
            tvTitle.setText(deviceName);
            // "Midd" is followed by the stop index. It is parsed back to an int and expanded by
            // `buildPointText`, which also reads the following point.
            if (marker.getTitle().contains("Midd")) {
                showInfoWindow = false;
                ((TextView) view.findViewById(R.id.tv_detail)).setText(buildPointText(Integer
                        .valueOf(marker.getTitle().replace("Midd", ""))));
            } else {
                if (marker.getTitle().contains("##")) {
                    showInfoWindow = false;

                    ((TextView) view.findViewById(R.id.tv_detail)).setText(marker.getTitle()
                            .replace("##", ""));
                } else {
                    showInfoWindow = true;

                    ((TextView) view.findViewById(R.id.tv_detail)).setText(marker.getTitle());
                }

            }

        }

        @Override
        public View getInfoContents(Marker marker) {
            fillInfoWindow(marker, contentView);
            return contentView;
        }

        /**
         * Returning a view here means the map uses it as the whole window frame.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoWindow(marker, contentView);

            return contentView;
        }

    }

    /**
     * Returns date1 minus date2 in milliseconds, using the pattern below. For 12:00:00 and
     * 11:45:00 on the same day it returns 900000. If either string fails to parse, the exception
     * is printed and 0 is returned.
     */
    public static long timeDifference(String date1, String date2) {
        String strPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strPattern);
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);

            // 毫秒ms
            long diff = d1.getTime() - d2.getTime();

            return diff;
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return 0;
    }

    @Override
    protected void onResume() {


        // The loop ends only when `onPause` interrupts it, which makes `sleep` throw.
        playThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (true) {
                        // The tick is sent before sleeping, so playback advances once immediately
                        // after resume if the play box is checked.
                        playHandler.sendEmptyMessage(0);

                        int val = speedSeekBar.getProgress();

                        // A higher speed setting shortens the delay between steps (1280 ms down to 40 ms)
                        double x2 = 5.0 * (100.0 - val) / 100.0;
                        // For example, a speed bar value of 50 gives an exponent of 2.5, so the
                        // delay is 40 × 2^2.5 ≈ 226 ms.
                        Thread.sleep((long) (40.0 * Math.pow(2.0, x2)));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        playThread.start();
        // The map must be obtained before history drawing or playback touch `map`.
        initMap();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unchecking first re-enables the progress bar, so the user can drag it while paused.
        playCheckBox.setChecked(false);
        if (playThread != null) {
            playThread.interrupt();
        }

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both times are sent unchanged to the server for the history and share requests.
        startTime = getIntent().getStringExtra("start");
        endTime = getIntent().getStringExtra("end");
        points = new LinkedList<LocationRecord>();
        setContentView(R.layout.page_device_history_g);
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        backButton = (ImageButton) findViewById(R.id.page_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The link's lifetime in hours, 0 for no expiry.
        final int[] terms = {1, 2, 3, 5, 10, 24, 48, 72, 0};
        // The dialog's nine labels line up one to one with `terms`, so the chosen row index
        // selects the hours passed to `saveShare`.
        findViewById(R.id.page_title_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DeviceHistoryViewG.this).setTitle(R.string.share_history_title)
                        .setItems(new String[] {"1h", "2h", "3h", "5h", "10h", "24h", "48h", "72h", getString(R.string.forever)},
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveShare(terms[which]);
                                    }
                                }).show();
            }
        });

        playCheckBox = (CheckBox) findViewById(R.id.cb_play);
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (playCheckBox.isChecked()) {
                    // Starting from the last index means the previous replay finished. The map is
                    // cleared and route and endpoints redrawn so markers from the old run
                    // disappear before rewinding to 0.
                    if (progressSeekBar.getProgress() >= progressSeekBar.getMax()) {
                        map.clear();
                        drawRoute();
                        updateEndMarkers();
                        progressSeekBar.setProgress(0);

                    }
                    // The bar is locked during playback so only the timer moves it.
                    progressSeekBar.setEnabled(false);

                } else {
                    progressSeekBar.setEnabled(true);

                }
            }
        });
        progressSeekBar = (SeekBar) findViewById(R.id.avl_progress_seekbar);
        speedSeekBar = (SeekBar) findViewById(R.id.seek_bar_speed);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Fires for both timer ticks and user drags, so each step redraws the moving
                // marker.
                showPoint(progress);

                // A stop marker is dropped each time playback reaches a stop index. Its title
                // carries the index so the info adapter can rebuild the stop text.
                if (stopIndexes != null && stopIndexes.contains(progress)) {

                    MarkerOptions option = new MarkerOptions()
                            .position(
                                    new LatLng(points.get(progress).latitude, points.get(progress).longitude))
                            .flat(true).title("Midd" + progress)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.running));
                    map.addMarker(option);

                }

            }

        });
        CheckBox toggleSatellite = (CheckBox) findViewById(R.id.toggleSatellite);
        toggleSatellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox satelliteCheckBox = (CheckBox) findViewById(R.id.toggleSatellite);
                if (satelliteCheckBox.isChecked()){
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else {

                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        loadHistory();
    }

    /**
     * Request code 0 identifies the history response in `onResponse`. The list is cleared so old
     * points never mix with the new range.
     */
    private void loadHistory() {
        points.clear();
        ApiRequest request = new ApiRequest(this, 0, true, "GetDevicesHistory2018");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        // Passed from the intent, defaulting to 0 when the extra is absent.
        params.put("ShowLBS", getIntent().getIntExtra("showlbs", 0));
        params.put("MapType", "Google");
        params.put("SelectCount", 10000);
        request.setResponseListener(this);
        request.execute(params);

    }

    /**
     * The response arrives in `onResponse` under `shareRequestCode`, which builds the message and
     * opens the share chooser.
     */
    private void saveShare(int hours) {
        ApiRequest request = new ApiRequest(this, shareRequestCode, true, "SaveShareURL");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppSettings.getInstance(this).getSelectedDevice());
        params.put("TypeID", 1);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("Term", hours);
        request.setResponseListener(this);
        request.execute(params);
    }

    /**
     * The previous line is hidden rather than removed, and a new line is drawn through every point
     * in list order.
     */
    public void drawRoute() {

        if (polyline != null) {
            polyline.setVisible(false);
        }
        int color = Color.rgb(42, 161, 248);
        PolylineOptions options = new PolylineOptions();
        for (int i = 0; i < points.size(); i++) {
            options.add(new LatLng(points.get(i).latitude, points.get(i).longitude));
        }
        polyline = map.addPolyline(options.color(color).width(8f));
    }

    /**
     * Requires at least one point. With a single point both markers sit at the same spot. The old
     * markers are removed first so only one pair exists.
     */
    private void updateEndMarkers() {

        LatLng pos1 = new LatLng(points.get(0).latitude, points.get(0).longitude);
        LatLng pos2 = new LatLng(points.get(points.size() - 1).latitude,
                points.get(points.size() - 1).longitude);

        MarkerOptions options = new MarkerOptions().position(pos1).flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
        if (startMarker != null) {
            startMarker.remove();
        }
        startMarker = map.addMarker(options);
        // The "##" prefix tells the info adapter to show the rest of the title as is.
        startMarker.setTitle("##" + buildPointDetail(0));
        options = new MarkerOptions().position(pos2).flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_finish));
        if (endMarker != null) {
            endMarker.remove();
        }
        endMarker = map.addMarker(options);
        endMarker.setTitle(
                "##" + buildPointDetail(points.size() - 1));

    }

    /**
     * Dispatches on request code: 0 is the history load, `shareRequestCode` the share link and
     * `errorRequestCode` a report confirmation. Any JSON error is printed and the response is
     * ignored.
     */
    @Override
    public void onResponse(String method, int requestCode, String response) {
        try {
            if (requestCode == 0) {
                // Snapshotting the range here keeps the share message text tied to the range whose
                // track was loaded.
                shareStartTime = startTime;
                shareEndTime = endTime;
                JSONObject ret = new JSONObject(response);
                points.clear();
                if (ret.getInt("state") == 0) {
                    JSONArray tracks = ret.getJSONArray("devices");
                    int size = tracks.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject track = tracks.getJSONObject(i);
                        LocationRecord point = new LocationRecord();
                        point.id = AppSettings.getInstance(this).getSelectedDevice();
                        point.name = AppSettings.getInstance(this).getSelectedDeviceName();
                        // "pt" is stored in `imei` and later parsed as a "yyyy-MM-dd HH:mm:ss"
                        // time by `timeDifference` and `buildPointText`.
                        point.imei = track.getString("pt");
                        point.longitude = Double.parseDouble(track.getString("lng"));
                        point.latitude = Double.parseDouble(track.getString("lat"));
                        // "c" is stored in `time` and later parsed as an int to pick the direction
                        // icon and name.
                        point.time = track.getString("c");
                        point.speed = Double.parseDouble(track.getString("s"));
                        // A "stop" value of 1 sets `valid`; `showPoint` and `buildPointDetail`
                        // then read `address` ("stm") as whole idle minutes.
                        point.valid = track.getInt("stop") == 1 ? true : false;
                        point.battery = track.getInt("g");
                        point.address = track.getString("stm");
                        if (point.valid) {
                            point.direction = 2;
                        } else {
                            point.direction = 1;
                        }
                        points.add(point);
                    }
                }
                // A non-zero state also leaves the list empty, so both failures show the empty
                // message and close the screen.
                if (points.size() == 0) {
                    Toast.makeText(this, R.string.page_history_empty, 3000).show();
                    finish();
                } else {
                    deviceName = points.get(0).name;

                    // Stops and distances are computed before the bar's max is set, so any
                    // progress callback finds `distances` and `stopIndexes` ready.
                    drawRoute();
                    updateEndMarkers();
                    findStops();
                    computeDistances();
                    progressSeekBar.setProgress(0);
                    progressSeekBar.setMax(points.size() - 1);
                }
            } else if (requestCode == shareRequestCode) {
                JSONObject ret = new JSONObject(response);
                if (ret.getInt("state") == 0) {
                    shareUrl = ret.getString("url");
                    String shareInfo = getString(R.string.share_info)
                            .replace("$$", AppSettings.getInstance(this).getSelectedDeviceName())
                            .replace("##", shareStartTime + "-" + shareEndTime);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareInfo + shareUrl);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
            } else if (requestCode == errorRequestCode) {
                // Only a success state shows the confirmation; other states are silent.
                JSONObject ret = new JSONObject(response);
                if (ret.getInt("state") == 0) {
                    Toast.makeText(this, R.string.error_info_sent, Toast.LENGTH_LONG).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares each consecutive pair of timestamps. With 10:00:00 then 10:11:30 the gap is 690000
     * ms, which is 11 minutes and counts as a stop. With 10:00:00 then 10:10:59 the gap truncates
     * to 10 minutes and does not count. An empty list returns with no stops.
     */
    private void findStops() {
        stopIndexes = new ArrayList<Integer>();

        if (points.size() < 1) {
            return;
        }
        for (int i = 0; i < points.size() - 1; i++) {
            long diff = timeDifference(points.get(i + 1).imei, points.get(i).imei);
            diff = diff / (60 * 1000);
            if (diff > 10) {

                stopIndexes.add(i);
            }
        }

    }

    /**
     * position must be a valid index into points and distances. A fresh view is inflated and
     * rendered to a bitmap each call; the previous moving marker is removed.
     */
    private void showPoint(int position) {

        // Does nothing while no points are loaded.
        if (points.size() > 0) {
            LatLng pos = new LatLng(points.get(position).latitude, points.get(position).longitude);
            // The icon depends on both the heading stored in `time` and whether the point is a
            // stop (`direction` 2) or moving (1).
            Drawable directionDrawable = getResources().getDrawable(
                    DirectionIcons.getDirectionIconForType(Integer.parseInt(points.get(position).time),
                            points.get(position).direction));

            infoView = getLayoutInflater().inflate(R.layout.item_info_window_history, null);
            TextView status = (TextView) infoView.findViewById(R.id.tv_curstatus);
            ImageView icon = (ImageView) infoView.findViewById(R.id.iv_direction);
            icon.setImageDrawable(directionDrawable);
            status.setText(points.get(position).name);
            infoView.setTag(position);


            // `battery` holds the positioning source: 0, 1 and 2 have labels and any other value
            // gives an empty label.
            int type = points.get(position).battery;
            String gpsType;
            switch (type) {
                case 0:
                    gpsType = getString(R.string.gps);
                    break;
                case 1:
                    gpsType = "GPS+北斗";
                    break;
                case 2:
                    gpsType = "WIFI";
                    break;
                default:
                    gpsType = "";
                    break;
            }
            String pointText = points.get(position).name + " " + gpsType + "\n" +
                    points.get(position).imei + "\n";
            DecimalFormat df = new DecimalFormat("0.00");
            String dis;
            // Distances above 1000 m are shown in km. 1534.2 gives "1.53km" and exactly 1000 gives
            // "1000.00m".
            if (distances[position] > 1000) {
                dis = df.format(distances[position] / 1000) + "km";

            } else {
                dis = df.format(distances[position]) + "m";

            }
            pointText = pointText +
                    (getString(R.string.total_mileage) + ":" + dis + "\n");

            pointText += (getResources().getString(R.string.speed) + ":" +
                    points.get(position).speed + "Km/h" + "  " +
                    getResources().getString(R.string.direction) + ":" +
                    getResources().getString(
                            DirectionIcons.getDirectionName(
                                    Integer.parseInt(points.get(position).time))));

            if (points.get(position).valid) {
                // Splits idle minutes into days, hours and minutes. For 1565 minutes: day 1, hour
                // (1565−1440)/60 = 2, minute 5. Hours appear whenever days do, so 1440 shows 1
                // day, 0 hours and 0 minutes, while 45 shows only 45 minutes.
                int day = Integer.parseInt(points.get(position).address) / 1440;
                int hour = (Integer.parseInt(points.get(position).address) - day * 24 * 60) / 60;
                int minute = Integer.parseInt(points.get(position).address) - day * 24 * 60
                        - hour * 60;
                pointText += ("\n" +
                        getResources().getString(R.string.idle_time) + ":" +
                        (day > 0 ? (day + getResources().getString(R.string.day)) : "") +
                        (((hour > 0) || (day > 0)) ? (hour + getResources().getString(R.string.hour)) : "") +
                        minute + getResources().getString(R.string.minute));

            }

            Bitmap image = DeviceHistoryViewG.viewToBitmap(infoView);
            if (infoMarker != null) {
                infoMarker.remove();
            }

            // The horizontal anchor is half the direction icon's width as a fraction of the whole
            // bitmap. This puts the map point under the icon's centre rather than the centre of
            // the wider label, and the info window opens above that same spot.
            infoMarker = map.addMarker(new MarkerOptions().position(pos).title(pointText)
                    .icon(BitmapDescriptorFactory.fromBitmap(image))
                    .anchor(directionDrawable.getIntrinsicWidth() / 2f / image.getWidth(), 0.5f)
                    .infoWindowAnchor(directionDrawable.getIntrinsicWidth() / 2f / image.getWidth(), 0));
            if (isFirstMove) {
                isFirstMove = false;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
            } else {

                // After the first move, the camera only recentres when the point leaves the
                // visible area, keeping the user's zoom.
                if (!isInBounds(pos.latitude, pos.longitude)) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(pos));
                }

            }
            // Opening the window here makes the adapter render the moving marker's title, which
            // sets the flag back to true.
            if(showInfoWindow){
                infoMarker.showInfoWindow();
            }
        }
    }

    /**
     * Builds a stop's window text from point `position` and the next point. It shows both clock
     * times and the gap between them, so `position` must be below the last index, as every stop
     * index is.
     */
    private String buildPointText(int position) {
        LocationRecord point = points.get(position);
        String text = point.name + "\n";
        int type = point.battery;
        String gpsType;
        switch (type) {
            case 0:
                gpsType = getString(R.string.gps);
                break;
            case 1:
                gpsType = "GPS+北斗";
                break;
            case 2:
                gpsType = "WIFI";
                break;
            default:
                gpsType = "";
                break;
        }
        text += (gpsType) + "\n";
        // Splitting on the space keeps only the HH:mm:ss part of the timestamp.
        text += ((getResources().getString(R.string.time)) + ":" + points.get(position).imei.split(
                " ")[1]).toString() + "\n";

        text += (getResources().getString(R.string.to)) + ":" + points.get(position + 1).imei
                .split(" ")[1] + "\n";
        long diff = timeDifference(points.get(position + 1).imei, points.get(position).imei);
        diff = diff / (60 * 1000);
        // The gap is split into days, hours and minutes. A 95 minute gap gives 0 days, 1 hour and
        // 35 minutes.
        long day = diff / (60 * 24);
        long hour = (diff - day * 24 * 60) / 60;
        diff = (diff - day * 24 * 60) % 60;

        String time = (day > 0 ? (day + getResources().getString(R.string.day)) : "") +
                (((hour > 0) || (day > 0)) ? (hour + getResources().getString(R.string.hour)) : "") +
                diff + getResources().getString(R.string.minute);

        text += (getResources().getString(R.string.idle_time)) + ":" + time;
        return text;
    }

    /**
     * Text for the start and end markers. It matches the moving marker's text but has no total
     * mileage line.
     */
    private String buildPointDetail(int position) {
        String text = "";
        int type = points.get(position).battery;
        String gpsType;
        switch (type) {
            case 0:
                gpsType = getString(R.string.gps);
                break;
            case 1:
                gpsType = "GPS+北斗";
                break;
            case 2:
                gpsType = "WIFI";
                break;
            default:
                gpsType = "";
                break;
        }
        text +=
                points.get(position).name + " " + gpsType + "\n" +
                        points.get(position).imei + "\n" +
                        (getResources().getString(R.string.speed) + ":" +
                                points.get(position).speed + "Km/h" + "  " +
                                getResources().getString(R.string.direction) + ":" +
                                getResources().getString(
                                        DirectionIcons.getDirectionName(
                                                Integer.parseInt(points.get(position).time))));

        if (points.get(position).valid) {
            int day = Integer.parseInt(points.get(position).address) / 1440;
            int hour = (Integer.parseInt(points.get(position).address) - day * 24 * 60) / 60;
            int minute = Integer.parseInt(points.get(position).address) - day * 24 * 60 - hour * 60;
            text += ("\n" +
                    getResources().getString(R.string.idle_time) + ":" +
                    (day > 0 ? (day + getResources().getString(R.string.day)) : "") +
                    (((hour > 0) || (day > 0)) ? (hour + getResources().getString(R.string.hour)) : "") +
                    minute + getResources().getString(R.string.minute));

        }

        return text;

    }

    /**
     * Each entry adds the segment from the previous point to the running total. Three points 100 m
     * and then 250 m apart give 0, 100 and 350.
     */
    private void computeDistances() {
        distances = new double[points.size()];
        if (points.size() > 0) {
            distances = new double[points.size()];
            distances[0] = 0;
            for (int i = 1; i < points.size(); i++) {
                double distance = GeoUtils.distanceMeters(points.get(i).latitude,
                        points.get(i).longitude,
                        points.get(i - 1).latitude, points.get(i - 1).longitude);
                distances[i] = distances[i - 1] + distance;
            }
        }
    }

    /**
     * Installs the shared info adapter, hides the my-location button, registers the camera
     * listener and shows zoom controls.
     */
    private void setupMap() {
        {
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setOnCameraChangeListener(this);
        }

        map.getUiSettings().setZoomControlsEnabled(true);
    }

    private void initMap() {
        // The map is fetched only once. If `getMap` returns null, nothing is set up and the next
        // `onResume` tries again.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (map != null) {
                setupMap();
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the map's default click handling, which opens the
                        // marker's window and centres on it.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Measures the view at its natural size with no limits, lays it out at the origin and returns
     * its drawing cache as the bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Projects the layout's top-left and bottom-right pixels to coordinates and tests the point
     * strictly inside them.
     */
    public boolean isInBounds(double lat, double lng) {

        LatLng lt = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng rb = map.getProjection().fromScreenLocation(
                new Point(mapLayout.getWidth(), mapLayout.getHeight()));

        if (lat > rb.latitude && lat < lt.latitude) {
            // When the left edge's longitude exceeds the right edge's, the view spans ±180. A
            // point then counts when it lies west of the right edge or east of the left edge. With
            // left 170 and right −170, longitude 175 is inside and 0 is not.
            if (lt.longitude > rb.longitude) {
                // `&&` binds tighter than `||`, so this reads as (lng < right and lng > −180) or
                // (lng < 180 and lng > left).
                if (lng < rb.longitude && lng > -180 || lng < 180 && lng > lt.longitude) {
                    return true;
                }
            } else {
                if (lng < rb.longitude && lng > lt.longitude) {
                    return true;
                }
            }
        }
        return false;
    }

}
