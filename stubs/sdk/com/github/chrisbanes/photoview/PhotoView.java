// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView), which no served
// registry has: an ImageView that zooms with two fingers or a double tap, and pans when zoomed.
// A single tap goes to the click listener, as in the library.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = MIN_SCALE;
    private float lastRawX;
    private float lastRawY;

    public PhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setZoom(scale * detector.getScaleFactor());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(scale < MID_SCALE ? MID_SCALE : MIN_SCALE);
                return true;
            }

        });
    }

    private void setZoom(float newScale) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        if (scale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Panning uses screen coordinates: the view's own ones move with its translation.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && scale > MIN_SCALE) {
            float maxX = getWidth() * (scale - 1) / 2;
            float maxY = getHeight() * (scale - 1) / 2;
            setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + event.getRawX() - lastRawX)));
            setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + event.getRawY() - lastRawY)));
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        if (scale > MIN_SCALE && getParent() != null) {
            // While zoomed, the pager must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
