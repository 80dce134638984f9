/*
 * A plain holder of one geofence record, filled and read by other code.
 */
package com.fw.gps.model;

/**
 * One geofence of a device. The centre and radius stay the text the server sent.
 */
public class Geofence {
    public int id;
    public String name;
    public String lat;
    public String lng;
    public String radius;
    public String createTime;
}
