// Stand-in for Google Maps' Projection: Web Mercator between the map view's pixels and LatLng, for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        scale = worldSize(camera.zoom, density);
    }

    /**
     * Only bearing turns the result here and camera tilt is ignored; Google Maps' projection also
     * accounts for tilt.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx = (dx - Math.rint(dx)) * scale;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * scale;
        double r = Math.toRadians(camera.bearing);
        return new Point((int) Math.round(width / 2.0 + dx * Math.cos(r) + dy * Math.sin(r)),
                (int) Math.round(height / 2.0 - dx * Math.sin(r) + dy * Math.cos(r)));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - width / 2.0;
        double sy = point.y - height / 2.0;
        double r = Math.toRadians(camera.bearing);
        return new LatLng(latitude(y(camera.target.latitude) + (sx * Math.sin(r) + sy * Math.cos(r)) / scale),
                longitude(x(camera.target.longitude) + (sx * Math.cos(r) - sy * Math.sin(r)) / scale));
    }

    /** Pixels across the whole world at a zoom: 256 dp tiles, doubling per level. */
    static double worldSize(double zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
