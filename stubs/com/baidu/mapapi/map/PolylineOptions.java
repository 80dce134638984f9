// Stand-in for the Baidu map SDK's PolylineOptions: points, width, z-index and texture of a line to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();
    private int width = 5;
    private int zIndex;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    // The dash and texture only decorate the drawn line; this map draws it solid, in one plain colour.
    public PolylineOptions dottedLine(boolean dottedLine) {
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor texture) {
        return this;
    }

    @Override
    Overlay create() {
        Polyline line = new Polyline(points, width);
        line.zIndex = zIndex;
        return line;
    }
}
