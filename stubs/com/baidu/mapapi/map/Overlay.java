// Stand-in for the Baidu map SDK's Overlay: something the app put on a map (marker or line), kept until removed.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    boolean visible = true;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map.view.changed();
            map = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    void changed() {
        if (map != null) {
            map.view.changed();
        }
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint, Context context);
}
