// Stand-in for the Baidu location SDK's LocationClientOption: whether GPS is used and how often a position is reported.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // Positions are reported as Android gives them; no datum conversion is made.
    public void setCoorType(String coorType) {
    }

    // Milliseconds between reports; below 1000 a single position is reported.
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
