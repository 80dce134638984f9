/*
 * Touch listener that gives a view pressed feedback and reports a tap to the subclass through
 * onMarkerTap. A down inside the view switches to the pressed background, and an up inside posts a
 * delayed click that fires only if the view is still pressed. A cancel, or any event outside the
 * view, resets the state and drops a pending click. Events are never consumed.
 */
package com.fw.gps.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;

public abstract class MarkerTouchListener implements View.OnTouchListener {
    private final View view;
    private final int normalBackground;
    private final int pressedBackground;
    /**
     * Built with the constructing thread's looper, which must exist; clickRunnable runs on that
     * thread.
     */
    private final Handler handler = new Handler();

    private boolean pressed = false;
    private Marker marker;

    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // resetState returns true only while still pressed, so a click posted earlier does
            // nothing once the state has been reset.
            if (resetState()) {
                onMarkerTap(view, marker);
            }
        }
    };

    public MarkerTouchListener(View view, int normalBackground,
            int pressedBackground) {
        this.view = view;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
    }

    private boolean resetState() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(clickRunnable);
            view.setBackgroundResource(normalBackground);
            // marker may be null; onMarkerTap then receives null.
            if (marker != null)
                marker.showInfoWindow();
            return true;
        }

        return false;
    }

    private void setPressedState() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(clickRunnable);
            view.setBackgroundResource(pressedBackground);

            if (marker != null)
                marker.showInfoWindow();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // x and y come from the event, relative to the view it was delivered to, and are compared
        // with this.view's size.
        boolean isInside = (0 <= x) && (x <= view.getWidth()) && (0 <= y)
        && (y <= view.getHeight());

        if (isInside) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedState();
                break;

            case MotionEvent.ACTION_UP:
                // The tap fires after the system tap timeout, so the pressed background stays
                // visible that long before it is reset.
                handler.postDelayed(clickRunnable, ViewConfiguration.getTapTimeout());
                break;

            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            }
        } else {
            resetState();
        }

        // Returning false leaves the event for other handlers.
        return false;
    }

    protected abstract void onMarkerTap(View v, Marker marker);
}
