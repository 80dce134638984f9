// Stand-in for AMap's AMapLocation: a position from Android's LocationManager, with error code 0 (a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        // Always 0 in this stub; the real AMapLocation carries a nonzero error code when a fix
        // fails.
        return 0;
    }
}
