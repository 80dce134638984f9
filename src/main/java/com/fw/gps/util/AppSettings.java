/*
 * Reads and writes the app's settings in the private "config" SharedPreferences file, through one
 * shared instance. Each setter commits synchronously on its own editor, and each getter supplies
 * the default used when the key was never written. The monitor phone is stored per device: its key
 * is built from the currently selected device id, so its reads and writes depend on
 * setSelectedDevice having been called first.
 */
package com.fw.gps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every edit ends in commit(), so the lint warning about uncommitted editors does not apply.
 */
@SuppressLint("CommitPrefEdits")
public class AppSettings {

    public static String appCode = "XCHL";

    private SharedPreferences   preferences;

    private static AppSettings instance;
    private static Lock        lock = new ReentrantLock();

    public AppSettings(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call builds the singleton, and later contexts are ignored. Locking
     * stops two threads from each building their own instance.
     */
    public static AppSettings getInstance(Context context) {
        lock.lock();
        if (instance == null) {
            instance = new AppSettings(context);
        }
        lock.unlock();
        return instance;
    }

    public void setAlertSound(boolean alertSound){
        // commit() writes to disk on the calling thread and returns only after the write; its
        // boolean result is dropped here.
        preferences.edit().putBoolean("AlertSound", alertSound).commit();
    }

    public void setAlertVibration(boolean alertVibration){
        preferences.edit().putBoolean("AlertVibration", alertVibration).commit();
    }

    public void setCommand(String command){
        preferences.edit().putString("command", command).commit();
    }

    public void setDeviceListArray(String deviceListArray){
        preferences.edit().putString("deviceListArray", deviceListArray).commit();
    }

    public void setLoginRemember(boolean loginRemember){
        preferences.edit().putBoolean("loginRemember", loginRemember).commit();
    }

    public void setLoginType(int loginType){
        preferences.edit().putInt("loginType", loginType).commit();
    }

    public void setMapType(int mapType){
        preferences.edit().putInt("mapType", mapType).commit();
    }

    public void setMonitorPhone(String monitorPhone){
        // Key example: with selectedDevice 12, the number is stored under "MonitorPhone12", so
        // each device keeps its own value.
        preferences.edit().putString("MonitorPhone"+getSelectedDevice(), monitorPhone).commit();
    }

    public void setOuserId(int ouserId){
        preferences.edit().putInt("OuserId", ouserId).commit();
    }

    public void setPrivacy(boolean privacy){
        // Application.initBaiduMap initializes the map SDK only when this flag is true, and
        // Application.logout resets it to false.
        preferences.edit().putBoolean("Privacy", privacy).commit();
    }

    public void setSelectedDevice(int selectedDevice){
        // Changing this switches which MonitorPhone key getMonitorPhone and setMonitorPhone use.
        preferences.edit().putInt("selectedDevice", selectedDevice).commit();
    }

    public void setSelectedDeviceModel(int selectedDeviceModel){
        preferences.edit().putInt("SelectedDeviceModel", selectedDeviceModel).commit();
    }

    public void setSelectedDeviceName(String selectedDeviceName){
        preferences.edit().putString("selectedDeviceName", selectedDeviceName).commit();
    }

    public void setTimeZone(String timeZone){
        preferences.edit().putString("timeZone", timeZone).commit();
    }

    public void setUserId(int userId){
        preferences.edit().putInt("userId", userId).commit();
    }

    public void setUserName(String userName){
        preferences.edit().putString("userName", userName).commit();
    }

    public void setUserPass(String userPass){
        preferences.edit().putString("userPass", userPass).commit();
    }

    public void setAlarmAlert(boolean alarmAlert) {
        preferences.edit().putBoolean("AlarmAlert", alarmAlert).commit();
    }
    /**
     * The value is stored verbatim; getAlarmset and getAlarmset2 return fixed default strings when
     * nothing is stored.
     */
    public void setAlarmset(String str){
        preferences.edit().putString("alarmset", str).commit();
    }
    public void setAlarmset2(String str){
        preferences.edit().putString("alarmset2", str).commit();
    }

    public void setKey2018(String key2018) {
        // Application.logout clears this value through this setter.
        preferences.edit().putString("key2018", key2018).commit();
    }

    public boolean isAlarmAlert() {
        return preferences.getBoolean("AlarmAlert", false);
    }

    public String getAlarmset(){
        return preferences.getString("alarmset", "0000");
    }
    public String getAlarmset2(){
        return preferences.getString("alarmset2", "0-0-0-1-1-1-1-1-1-1-1");
    }

    public boolean isAlertSound(){
        return preferences.getBoolean("AlertSound", false);
    }

    public boolean isAlertVibration(){
        return preferences.getBoolean("AlertVibration", false);
    }

    public String getCommand(){
        return preferences.getString("command", "");
    }

    public String getDeviceListArray(){
        // The default "0000" is not JSON, so Application.getDeviceListJson fails to parse it and
        // returns null until a real list is saved.
        return preferences.getString("deviceListArray", "0000");
    }

    public boolean isLoginRemember(){
        return preferences.getBoolean("loginRemember", false);
    }

    public int getLoginType(){
        return preferences.getInt("loginType", 0);
    }

    public int getMapType(){
        return preferences.getInt("mapType", 0);
    }

    public String getMonitorPhone(){
        // Falls back to the default when the current device's key is absent, for example after
        // switching to a device that has no number stored.
        return preferences.getString("MonitorPhone"+getSelectedDevice(), "");
    }

    public int getOuserId(){
        return preferences.getInt("OuserId", 0);
    }

    public boolean isPrivacy(){
        return preferences.getBoolean("Privacy", false);
    }

    public String getSmsPass(){
        return preferences.getString("smsPass", "");
    }


    public int getSelectedDevice(){
        // Returns 0 before any device has been selected.
        return preferences.getInt("selectedDevice", 0);
    }
    public int getSelectedDeviceModel(){
        return preferences.getInt("SelectedDeviceModel", 0);
    }

    public String getSelectedDeviceName(){
        return preferences.getString("selectedDeviceName", "");
    }

    public String getTimeZone(){
        return preferences.getString("timeZone", "");
    }

    public int getUserId(){
        return preferences.getInt("userId", 0);
    }

    public String getUserName(){
        return preferences.getString("userName", "");
    }

    public String getUserPass(){
        return preferences.getString("userPass", "");
    }

    public String getKey2018() {
        return preferences.getString("key2018", "");
    }

    public static String wechatAppId="YOUR_WECHAT_APP_ID";
}
