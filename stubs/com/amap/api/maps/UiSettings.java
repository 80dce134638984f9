// Stand-in for AMap's UiSettings: takes the switches of the built-in map controls, which this map does not draw.
package com.amap.api.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
