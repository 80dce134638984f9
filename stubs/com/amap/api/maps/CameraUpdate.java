// Stand-in for AMap's CameraUpdate: a camera move, worked out against the map's current camera and size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    /** A position whose NaN zoom, tilt or bearing keeps the current one. */
    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition now, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(position.target, Float.isNaN(position.zoom) ? now.zoom : position.zoom,
                    Float.isNaN(position.tilt) ? now.tilt : position.tilt,
                    Float.isNaN(position.bearing) ? now.bearing : position.bearing);
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        float zoom = now.zoom;
        if (width > 0 && height > 0) {
            double fit = Math.min(Math.max(width - 2 * padding, 1) / (east - west),
                    Math.max(height - 2 * padding, 1) / (south - north)) / Projection.worldSize(0, density);
            // The fitted zoom is not held to any zoom range here, unlike AMap, which keeps the
            // camera's zoom between its minimum and maximum levels.
            zoom = (float) (Math.log(fit) / Math.log(2));
        }
        return new CameraPosition(centre, zoom, 0, 0);
    }
}
