// Stand-in for Google Play services' GooglePlayServicesUtil: these stand-ins are the Play services the app needs.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // This always returns SUCCESS here, unlike Play services, which checks the device.
        return ConnectionResult.SUCCESS;
    }
}
