/*
 * Draws a translucent filled circle with a solid outline, centred in the view, sized from the
 * public radius field that the owner sets before the view is laid out.
 */
package com.fw.gps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The geofence circle drawn over the map, centred in the view. radius is in pixels; the owner
 * sizes the view to twice the radius.
 */
public class RingView extends View {
    public double radius;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingView(Context context) {
        super(context);
        fillPaint.setColor(Color.argb(48, 255, 117, 0));
        strokePaint.setColor(Color.rgb(255, 117, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels converted to real pixels, so the outline looks equally
        // thick on every screen.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles the circle's edge, so pulling in by half its width keeps the whole
        // outline inside a view sized to twice the radius; e.g. radius 100 at density 2 gives a 4
        // px stroke and r = 98.
        float r = (float) radius - strokePaint.getStrokeWidth() / 2;
        // A radius no larger than half the stroke width draws nothing at all.
        if (r > 0) {
            // Fill first, then stroke, so the outline sits on top of the tint.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fillPaint);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, strokePaint);
        }
    }
}
