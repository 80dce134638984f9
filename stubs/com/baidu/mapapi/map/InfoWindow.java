// Stand-in for the Baidu map SDK's InfoWindow: the app's own view shown above a map point; its view takes taps like any view.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    LatLng position;
    final int yOffset;
    BaiduMap map;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.view.requestLayout();
        }
    }
}
