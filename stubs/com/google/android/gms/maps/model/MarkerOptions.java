// Stand-in for Google Maps' MarkerOptions: what a new marker gets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    float anchorU = 0.5f, anchorV = 1f;
    float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }

    /**
     * This is ignored here; in Google Maps a flat marker lies on the map and turns with it.
     */
    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
