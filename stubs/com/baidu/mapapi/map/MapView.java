// Stand-in for the Baidu map SDK's MapView: an ordinary view holding a BaiduMap; draws its markers, lines and location dot on a plain background, and lays out shown info windows.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * No touch input is handled, so the user cannot pan or zoom the map as on Baidu's MapView; only
 * the app's calls move it.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The scale bar, zoom buttons and the lifecycle calls concern the drawn map only, which this view does not draw.
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void changed() {
        invalidate();
        requestLayout();
    }

    void addInfoWindowView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    map.onSizeKnown();
                }
            });
        }
    }

    // An info window stands centred above its point, raised or lowered by its y offset.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (InfoWindow infoWindow : map.infoWindows) {
            Point p = map.getProjection().toScreenLocation(infoWindow.position);
            View v = infoWindow.view;
            int x = p.x - v.getMeasuredWidth() / 2;
            int y = p.y + infoWindow.yOffset - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3A5A40 : 0xFFF2EFE9);
        Projection projection = map.getProjection();
        List<Overlay> overlays = new ArrayList<Overlay>(map.overlays);
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        for (Overlay overlay : overlays) {
            if (overlay.visible) {
                overlay.draw(canvas, projection, paint, getContext());
            }
        }
        // Only a fixed-size dot is drawn, and the data's accuracy is ignored, while Baidu's map
        // also draws the accuracy circle around the dot.
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
