/*
 * Mutable holder for one position report of a device: coordinates, time, heading, speed, battery
 * and alarm data, with no behaviour of its own.
 */
package com.fw.gps.model;

public class LocationRecord {
    public double longitude;
    public double latitude;
    public int gpsSignal;
    public int id ;
    public String name;
    public String time;
    public String imei;
    public int state;
    public int direction;
    public String location;
    public String alarmType;
    public String address;
    public int battery;
    public double speed;
    public int signal;//网络强度
    public boolean valid;//是否定位

}
