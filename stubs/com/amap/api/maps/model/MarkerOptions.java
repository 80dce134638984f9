// Stand-in for AMap's MarkerOptions: what a new marker gets.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    float anchorU = 0.5f, anchorV = 1f;
    int infoWindowOffsetX, infoWindowOffsetY;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The icon is dropped, whereas AMap's MarkerOptions.icon sets the marker's image.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions setInfoWindowOffset(int x, int y) {
        infoWindowOffsetX = x;
        infoWindowOffsetY = y;
        return this;
    }
}
