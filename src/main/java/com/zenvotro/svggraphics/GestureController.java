package com.zenvotro.svggraphics;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

// Turns the touch events of a view into taps, double taps, pans and pinch zooms.
public class GestureController {

    public interface GestureListener {
        void onSingleTap(float x, float y);
        void onDown(float x, float y);
        void onPan(float dx, float dy);
        void onScale(ScaleGestureDetector detector);
        void onUp(float x, float y);
        void onDoubleTap(float x, float y);
    }

    private final GestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector.SimpleOnGestureListener tapListener;
    private boolean doubleTapEnabled = true;

    public GestureController(View view, final GestureListener listener) {
        this.listener = listener;
        tapListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                listener.onDown(e.getX(), e.getY());
                // Returning true here is what makes the detector go on to report scrolls and taps.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With double taps on, single taps wait for onSingleTapConfirmed
                if (!doubleTapEnabled) {
                    listener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning while a pinch is under way, so two fingers zoom without moving the
                // picture.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to follow the finger.
                listener.onPan(-distanceX, -distanceY);
                return true;
            }
        };
        gestureDetector = new GestureDetector(view.getContext(), tapListener);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        listener.onScale(detector);
                        return true;
                    }
                });
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
        // Without the double-tap listener onSingleTapConfirmed never fires, which is why
        // onSingleTapUp reports taps when disabled.
        gestureDetector.setOnDoubleTapListener(enabled ? tapListener : null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The call comes before ||, so the gesture detector sees every event even when the scale
        // detector handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // onUp fires on every final lift, whatever gesture it ended.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onUp(event.getX(), event.getY());
        }
        return handled;
    }
}
