// Stand-in for AMap's AMapLocationListener: hears each position an AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
