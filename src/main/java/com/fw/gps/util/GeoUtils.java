/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees.
 */
package com.fw.gps.util;

public class GeoUtils {

    /**
     * This is the equatorial radius of the WGS-84 ellipsoid in km, used here as the radius of a
     * sphere.
     */
    private static double earthRadiusKm = 6378.137;

    /**
     * Example: two points 1 degree of latitude apart give 2 * asin(sin(0.5°)) = 0.017453 rad,
     * which times 6378137 m is about 111,319 m.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // haversine distance in meters
        return Math.asin(Math.sqrt(Math.pow(Math.sin((toRadians(lat1) - toRadians(lat2)) / 2.0d), 2.0d) + (Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.pow(Math.sin((toRadians(lng1) - toRadians(lng2)) / 2.0d), 2.0d)))) * 2.0d * earthRadiusKm * 1000.0d;
    }

    private static double toRadians(double number) {
        return number * Math.PI / 180.0d;
    }
}
