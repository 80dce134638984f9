// Stand-in for the Baidu map SDK's Polyline: a line through the points the app gave, with its width.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;

    Polyline(List<LatLng> points, int width) {
        this.points = new ArrayList<LatLng>(points);
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint, Context context) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Every line gets this fixed colour here; the Baidu SDK draws a polyline in the colour set
        // on its options.
        paint.setColor(0xFF00A040);
        canvas.drawPath(path, paint);
    }
}
