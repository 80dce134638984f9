// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, from a bitmap, a drawable resource or an asset.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptor {
    private Bitmap bitmap;
    private int resourceId;
    private String assetName;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String assetName) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    public void recycle() {
        // Only the references are dropped; Baidu's recycle also frees the bitmap itself, so a
        // bitmap given to fromBitmap stays usable here.
        bitmap = null;
        resourceId = 0;
        assetName = null;
    }

    // Resources and assets are read when the map first draws the image.
    Bitmap load(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } else if (bitmap == null && assetName != null) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                assetName = null;
            }
        }
        return bitmap;
    }
}
