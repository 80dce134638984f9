// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, info windows, status, map type, location dot and listeners the app sets; draws no tiles.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;

    final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    final List<InfoWindow> infoWindows = new ArrayList<InfoWindow>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;
    private LatLngBounds pendingBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng newTarget = update.target != null ? update.target : target;
        float newZoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
        pendingBounds = null;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            if (b.northeast == null) {
                return;
            }
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                // Bounds can only be fitted once the view has its size.
                pendingBounds = b;
                return;
            }
            newTarget = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
                    (b.northeast.longitude + b.southwest.longitude) / 2);
            double width = Projection.worldX(b.northeast.longitude, 0) - Projection.worldX(b.southwest.longitude, 0);
            double height = Projection.worldY(b.southwest.latitude, 0) - Projection.worldY(b.northeast.latitude, 0);
            newZoom = (float) (Math.log(Math.min(view.getWidth() / width, view.getHeight() / height)) / Math.log(2));
        }
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        if (newTarget.latitude == target.latitude && newTarget.longitude == target.longitude && newZoom == zoom) {
            return;
        }
        target = newTarget;
        zoom = newZoom;
        view.changed();
        // The listener hears only changes the app asks for, with all three calls made at once;
        // this map handles no gestures, whereas Baidu's map also reports pans and zooms made by
        // the user.
        if (statusChangeListener != null) {
            MapStatus status = getMapStatus();
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public MapStatus getMapStatus() {
        Projection projection = getProjection();
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(new Point(view.getWidth(), 0)))
                .include(projection.fromScreenLocation(new Point(0, view.getHeight())))
                .build();
        return new MapStatus(target, zoom, bound);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.changed();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.changed();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        view.changed();
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.remove();
        }
        for (InfoWindow infoWindow : new ArrayList<InfoWindow>(infoWindows)) {
            hideInfoWindow(infoWindow);
        }
    }

    // One info window is shown at a time: showing one hides the others.
    public void showInfoWindow(InfoWindow infoWindow) {
        for (InfoWindow other : new ArrayList<InfoWindow>(infoWindows)) {
            if (other != infoWindow) {
                hideInfoWindow(other);
            }
        }
        if (!infoWindows.contains(infoWindow)) {
            infoWindows.add(infoWindow);
            infoWindow.map = this;
            view.addInfoWindowView(infoWindow.view);
        }
        view.changed();
    }

    public void hideInfoWindow(InfoWindow infoWindow) {
        if (infoWindow != null && infoWindows.remove(infoWindow)) {
            infoWindow.map = null;
            view.removeView(infoWindow.view);
        }
    }

    public List<InfoWindow> getAllInfoWindows() {
        return new ArrayList<InfoWindow>(infoWindows);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // Kept but never called here, so no tap reaches onMapClick, unlike Baidu's map, which
        // reports each tap on the map.
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    // A user's tap on a marker: tests call this to play it.
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    // The view has its size: the map counts as loaded, and bounds asked for earlier are fitted.
    void onSizeKnown() {
        if (pendingBounds != null) {
            setMapStatus(MapStatusUpdateFactory.newLatLngBounds(pendingBounds));
        }
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }
}
