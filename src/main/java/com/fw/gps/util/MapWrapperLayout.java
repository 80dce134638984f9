/*
 * The activity calls init with the map and the pixel offset, then setMarkerInfoView each time the
 * map asks for the window's content. dispatchTouchEvent reads both: while the window is open it
 * translates each touch from screen coordinates into the window view's coordinates and offers it
 * to that view first, and passes the untouched event on to the map and other children only when
 * the window view does not consume it.
 */
package com.fw.gps.util;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map so that the buttons in a marker's info window receive taps. The map shows the
 * info window only as a picture, so each touch is also handed, moved into the window's own
 * coordinates, to the view the window was drawn from, whose buttons carry MarkerTouchListeners.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    // Pixels from the marker's point up to the bottom edge of its info window.
    private int bottomOffsetPixels;
    /**
     * The marker and view of the last drawn window; they stay set after the window closes, so
     * isInfoWindowShown decides whether they apply.
     */
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called map is null and every touch goes straight to the children.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called each time the window is drawn, with the marker and the view returned for it.
     */
    public void setMarkerInfoView(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // With no open window, touches reach the map unchanged.
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // The window hangs centred above the marker's point.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // A copy is shifted so the original event still reaches the map with its own
            // coordinates.
            MotionEvent copy = MotionEvent.obtain(ev);
            // E.g. marker point at (300, 800), window 200 by 100, offset 40: the window's top-left
            // is at (200, 660), and the shift (-200, -660) turns a tap at (250, 700) into (50, 40)
            // inside the window.
            copy.offsetLocation(-point.x + infoWindow.getWidth() / 2,
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            // When a window button consumes the touch, the map does not also receive it, so it
            // neither pans nor closes the window.
            handled = infoWindow.dispatchTouchEvent(copy);
            // Returned to the pool that obtain took it from.
            copy.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
