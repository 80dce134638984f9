/*
 * Android Application subclass that stores itself in a static field during onCreate, so other code
 * reaches its context and the settings through getInstance. It keeps static device collections, a
 * cached JSON device list backed by AppSettings, and the list of registered activities. Map SDK
 * setup runs only once the privacy flag is set. logout and exitApp tear the app down by clearing
 * device data, stopping the Alert service and finishing every registered activity.
 */
package com.fw.gps.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.fw.gps.model.DeviceEntry;
import com.fw.xc.xkhl.activity.Loading;
import com.fw.xc.xkhl.service.Alert;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {

    /**
     * These are static, so the collections outlive individual activities; only exitApp empties
     * them.
     */
    public static Map<Integer, DeviceEntry> devicesById = new HashMap<Integer, DeviceEntry>();
    public static List<DeviceEntry>         deviceList  = new ArrayList<DeviceEntry>();
    public boolean enabled = true;

    /**
     * Cache loaded lazily from settings by getDeviceListJson and replaced by saveDeviceList.
     */
    private static JSONArray deviceListJson;
    public static JSONArray getDeviceListJson() {
        if (deviceListJson == null) {
            try {
                // This uses the static instance, so onCreate must have run first. If the stored
                // text is not an object holding an "arr" array, the exception is logged, null is
                // returned, and parsing is tried again on the next call.
                deviceListJson = new JSONObject(AppSettings.getInstance(instance).getDeviceListArray())
                .getJSONArray("arr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceListJson;
    }

    private Context context;

    private List<Activity> activities = new ArrayList<Activity>();

    public BMapManager mapManager = null;
    private static Application instance;
    public static boolean debuggable;

    @Override
    public void onCreate(){
        super.onCreate();
        // Set before anything else, so getInstance, getDeviceListJson and FileStore work from this
        // point on.
        instance = this;

        context = getApplicationContext();
        debuggable = isDebuggable(context);

        initBaiduMap();
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            // Any failure while reading the flags leaves the result false.
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return debuggable;
    }

    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void saveDeviceList(JSONArray j, String s){
        // The cache and the stored string are set separately, so s must be the text of an object
        // whose "arr" is j. Otherwise a later cold start would load a different list.
        deviceListJson = j;
        AppSettings.getInstance(instance).setDeviceListArray(s);
    }

    public static Application getInstance(){
        return instance;
    }

    public Context getContext(){
        return context;
    }

    public void removeActivity(Activity activity){
        activities.remove(activity);
    }

    public void finishActivities(){
        try {
            for (Activity activity : activities) {
                if (!activity.isFinishing()){
                    activity.finish();
                }
            }
        } catch (ConcurrentModificationException e) {
            // Restarts the whole loop if the list changes during iteration; activities already
            // finishing are skipped on the retry.
            finishActivities();
        }
    }

    public void initMapManager(Context c) {
        if (mapManager == null) {
            mapManager = new BMapManager(c);
        }

        // init runs on every call, even when the manager already existed.
        mapManager.init(new PermissionListener());
        Log.d("ljx", "initEngineManager");
    }

    public void initBaiduMap() {
        // Nothing map-related starts here until the privacy flag is true.
        if (AppSettings.getInstance(context).isPrivacy()) {
            SDKInitializer.initialize(getApplicationContext());
            initMapManager(this);
        }
    }


    static class PermissionListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int iError) {




        }
    }

    public void logout(){
        // exitApp runs first, so activities and the Alert service are gone before the settings are
        // cleared.
        exitApp();
        AppSettings.getInstance(this).setKey2018("");
        AppSettings.getInstance(this).setPrivacy(false);
        Intent intent = new Intent(this, Loading.class);
        // NEW_TASK is required because startActivity is called from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void exitApp(){
        if (devicesById != null)
            devicesById.clear();
        if (deviceList != null)
            deviceList.clear();
        stopService(new Intent(this, Alert.class));
        finishActivities();
    }
}
