// Stand-in for the Baidu panorama SDK's PanoramaView: an ordinary view that records the place and heading it is asked to show and tells its listener the panorama loaded; draws no imagery.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private PanoramaViewListener listener;
    private double longitude, latitude;
    private float heading;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    // Links between panoramas and image detail only concern the drawn imagery.
    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanorama(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // Both load callbacks fire at once on the caller's thread, before setPanorama returns, and
        // onLoadPanoramaError never fires; Baidu's view fetches the panorama over the network and
        // reports afterwards.
        if (listener != null) {
            listener.onLoadPanoramaBegin();
            listener.onLoadPanoramaEnd("{\"lng\":" + longitude + ",\"lat\":" + latitude + "}");
        }
    }

    public void setPanoramaHeading(float heading) {
        this.heading = heading;
    }

    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public float getPanoramaHeading() {
        return heading;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
