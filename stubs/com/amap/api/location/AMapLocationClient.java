// Stand-in for AMap's AMapLocationClient: reports the phone's positions from Android's own LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::report;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Reports the last known position (GPS, else network) if there is one, then each new one. */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            Location known = last;
            handler.post(() -> report(known));
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                // The option's mode is never read: both providers are asked every 2000 ms, whereas
                // the real client uses only GPS in Device_Sensors mode and no GPS in
                // Battery_Saving mode.
                manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
    }

    private void report(Location location) {
        if (started && listener != null) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    }
}
