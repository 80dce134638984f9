/*
 * Mutable data holder for one device entry; it has no behaviour.
 */
package com.fw.gps.model;

public class DeviceEntry {

    public int    id;
    public String imei;
    public String name;
    public int parentId;
    public int    state;
    public int  count;
}
