// Stand-in for the Baidu map SDK's Projection: converts between map points and view pixels (Web Mercator, 256 px world at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    /**
     * Only the centre and zoom enter this conversion; Baidu's own projection also follows the
     * map's rotation and overlook.
     */
    public Point toScreenLocation(LatLng point) {
        double x = worldX(point.longitude, map.zoom) - worldX(map.target.longitude, map.zoom) + map.view.getWidth() / 2.0;
        double y = worldY(point.latitude, map.zoom) - worldY(map.target.latitude, map.zoom) + map.view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = 256 * Math.pow(2, map.zoom);
        double x = worldX(map.target.longitude, map.zoom) + point.x - map.view.getWidth() / 2.0;
        double y = worldY(map.target.latitude, map.zoom) + point.y - map.view.getHeight() / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, x / size * 360 - 180);
    }
}
