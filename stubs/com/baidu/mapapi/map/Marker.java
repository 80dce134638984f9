// Stand-in for the Baidu map SDK's Marker: a point on the map with its icon, title and anchor.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private final float anchorX, anchorY;

    Marker(LatLng position, BitmapDescriptor icon, String title, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint, Context context) {
        Bitmap bitmap = icon == null || position == null ? null : icon.load(context);
        if (bitmap != null) {
            Point p = projection.toScreenLocation(position);
            canvas.drawBitmap(bitmap, p.x - anchorX * bitmap.getWidth(), p.y - anchorY * bitmap.getHeight(), null);
        }
    }
}
