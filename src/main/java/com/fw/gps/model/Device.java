/*
 * Serializable record of one tracked device, so it can be passed in Bundles or Intent extras.
 */
package com.fw.gps.model;

import java.io.Serializable;

public class Device implements Serializable {

    /**
     * A fixed value stops Java serialization from deriving the id from the class shape.
     */
    private static final long serialVersionUID = 879791L;
    public int _id;
    public String name;
    public String imei;
    public String mobile;
    public int deviceId;
    public int devicetype;
    public int sendtype;
    public String model;

    public Device() {
    }

    /**
     * Leaves _id, deviceId, sendtype and model at their defaults, 0 or null.
     */
    public Device(String name, String imei, String mobile, int devicetype) {
        this.name = name;
        this.imei = imei;
        this.mobile = mobile;
        this.devicetype = devicetype;
    }
}
